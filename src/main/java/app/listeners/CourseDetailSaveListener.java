/*
 * Click handler that closes the detail screen. Unless the activity's calledActivity is 1, it first
 * stores the teeth state as the editing course's mode source.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDetailActivity;

public final class CourseDetailSaveListener implements View.OnClickListener {
    public final CourseDetailActivity activity;

    public CourseDetailSaveListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.calledActivity != 1) {
            activity.soundSettings.editingCourse.modeSource = activity.teethState;
        }
        activity.finish();
    }
}
