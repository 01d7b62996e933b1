/*
 * Click handler that cancels the detail activity's dialog and then calls showNameDialog again,
 * passing the activity's current course name.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDetailActivity;

public final class CourseDetailCancelListener implements View.OnClickListener {
    public final CourseDetailActivity activity;

    public CourseDetailCancelListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.dialog.cancel();
        CourseDetailActivity.showNameDialog(this.activity, this.activity.courseName);
    }
}
