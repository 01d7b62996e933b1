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
        // Set before any check, so it is true on every outcome, including a lost connection or a
        // failed write.
        this.activity.modeIdOf = true;

        // A lost connection or a failed write ends the flow without saving any slot.
        if (!this.activity.deviceManager.isReady()) {
            this.activity.finishFlow();
        } else if (!this.callback.writeOk) {
            this.activity.finishFlow();
        } else {
            // Save each of the three course slots.

            //slot1
            this.activity.courseStore.slot1Course = this.activity.modeOneCourse.getCourse(this.activity.getApplicationContext());
            this.activity.courseStore.slot1SavedCourse = this.activity.modeOneCourse.getCourse(this.activity.getApplicationContext());
            // Both fields are set before saving, and the pending value is cleared only after the
            // save.
            this.activity.courseStore.save(1);
            this.activity.courseStore.slot1Pending = null;

            //slot2
            if (this.activity.modeTwoCourse.courseType == 6) {
                CourseDescription4Activity.applyCourseSlot(this.activity, 2);
            }
            this.activity.courseStore.slot2Course = this.activity.modeTwoCourse.getCourse(this.activity.getApplicationContext());
            this.activity.courseStore.slot2SavedCourse = this.activity.modeTwoCourse.getCourse(this.activity.getApplicationContext());
            this.activity.courseStore.save(2);
            this.activity.courseStore.slot2Pending = null;

            //slot3
            if (this.activity.modeThreeCourse.courseType == 6) {
                CourseDescription4Activity.applyCourseSlot(this.activity, 3);
            }
            this.activity.courseStore.slot3Course = this.activity.modeThreeCourse.getCourse(this.activity.getApplicationContext());
            this.activity.courseStore.slot3SavedCourse = this.activity.modeThreeCourse.getCourse(this.activity.getApplicationContext());
            this.activity.courseStore.save(3);
            this.activity.courseStore.slot3Pending = null;

            //Update flags
            ApplicationCustom.connectedFlag = true;
            ApplicationCustom.pairedFlag = true;
            ApplicationCustom.syncedFlag = true;

            // The flags above are set only after all three slots are saved. proceedNext runs only
            // if a proceed was requested; otherwise the screen stays.
            if (this.activity.pendingProceed) {
                this.activity.proceedNext();
            }

        }
    }
}
