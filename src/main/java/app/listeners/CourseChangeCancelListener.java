/*
 * Click handler that cancels the activity's pending dialog and then calls showEditNameDialog,
 * passing the activity's currently selected name.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseChangeActivity;

public final class CourseChangeCancelListener implements View.OnClickListener {
    public final CourseChangeActivity activity;

    public CourseChangeCancelListener(CourseChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.pendingDialog.cancel();
        CourseChangeActivity.showEditNameDialog(this.activity, this.activity.selectedName);
    }
}
