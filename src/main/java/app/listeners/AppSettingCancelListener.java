/*
 * Cancels the activity's confirmation dialog when the bound view is clicked. A null dialog is
 * skipped, so a click before the dialog exists does nothing.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.AppSettingActivity;

public final class AppSettingCancelListener implements View.OnClickListener {
    public final AppSettingActivity activity;

    public AppSettingCancelListener(AppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = this.activity.confirmDialog;
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
