/*
 * Click handler bound to one AlertDialog. It dismisses that dialog and then opens the activity's
 * edit-name dialog, passing null where the cancel listener passes the selected name.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseChangeActivity;

public final class CourseChangeConfirmListener2 implements View.OnClickListener {
    public final CourseChangeActivity activity;
    public final AlertDialog dialog;

    public CourseChangeConfirmListener2(CourseChangeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        CourseChangeActivity.showEditNameDialog(this.activity, null);
    }
}
