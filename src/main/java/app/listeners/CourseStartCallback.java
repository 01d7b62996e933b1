/*
 * Completion callback for a BleSyncTask started from CourseDescription4Activity. It first sets
 * pendingProceed. It then ends the flow through finishFlow when the device manager isn't ready or
 * the task's writeOk is false; otherwise it saves the three course selections. Each slot gets
 * fresh copies of its course in two courseStore fields, is saved with saveBox for slots 1 to 3 in
 * order, and has its draft cleared. After that the three sync flags on ApplicationCustom are set
 * and proceedNext runs.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.CourseDescription4Activity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import notify.settings.BleSyncTask;

public final class CourseStartCallback implements BleSyncTask.DismissCallback {
    public final CourseDescription4Activity activity;
    public final BleSyncTask callback;

    public CourseStartCallback(CourseDescription4Activity activity, BleSyncTask callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        this.activity.pendingProceed = true;

        // Either failure check sends the activity to finishFlow, and nothing is saved.
        if (!this.activity.deviceManager.isReady()) {
            this.activity.finishFlow();
        } else if (!this.callback.writeOk) {
            this.activity.finishFlow();
        } else {
            // Save each of the three course slots.

            //slot1
            this.activity.courseStore.modeWClean = this.activity.modeOneCourse.copyWithModes(this.activity.getApplicationContext());
            this.activity.courseStore.modeSensitive = this.activity.modeOneCourse.copyWithModes(this.activity.getApplicationContext());
            // saveBox runs only after both fields for the slot are filled, and the slot's draft is
            // cleared afterwards.
            this.activity.courseStore.saveBox(1);
            this.activity.courseStore.draftCourse1 = null;

            //slot2
            if (this.activity.modeTwoCourse.customModeNum == 6) {
                CourseDescription4Activity.applyCourseSlot(this.activity, 2);
            }
            this.activity.courseStore.modeNormal = this.activity.modeTwoCourse.copyWithModes(this.activity.getApplicationContext());
            this.activity.courseStore.modeGumCare = this.activity.modeTwoCourse.copyWithModes(this.activity.getApplicationContext());
            this.activity.courseStore.saveBox(2);
            this.activity.courseStore.draftCourse2 = null;

            //slot3
            if (this.activity.modeThreeCourse.customModeNum == 6) {
                CourseDescription4Activity.applyCourseSlot(this.activity, 3);
            }
            this.activity.courseStore.modeSoft = this.activity.modeThreeCourse.copyWithModes(this.activity.getApplicationContext());
            this.activity.courseStore.modeCustom = this.activity.modeThreeCourse.copyWithModes(this.activity.getApplicationContext());
            this.activity.courseStore.saveBox(3);
            this.activity.courseStore.draftCourse3 = null;

            //Update flags
            ApplicationCustom.course1InSync = true;
            ApplicationCustom.course2InSync = true;
            ApplicationCustom.course3InSync = true;

            // The flags above are set only after all three slots are saved. pendingProceed was set
            // at the top, so proceedNext runs after every saved write.
            if (this.activity.pendingProceed) {
                this.activity.proceedNext();
            }

        }
    }
}
