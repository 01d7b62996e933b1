/*
 * Handles the save button of the app setting confirmation. With a connected device it sends key
 * "01" and closes the confirmation; otherwise it shows the activity's not-connected dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.AppSettingActivity;

public final class AppSettingSaveListener implements View.OnClickListener {
    public final AppSettingActivity activity;

    public AppSettingSaveListener(AppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both the manager and its device must be present; if either is null, the click is treated
        // as not connected.
        if (this.activity.deviceManager != null && this.activity.deviceManager.getDevice() != null) {
            AppSettingActivity appSettingActivity = this.activity;
            // The flag is raised before the key is sent, so it is already in place for any reply.
            appSettingActivity.waitingForResponse = true;
            appSettingActivity.deviceManager.sendKey("01");
            this.activity.confirmDialog.dismiss();
            return;
        }
        // The supplied listener also closes the confirmation dialog, but only while it is still
        // showing.
        this.activity.showNotConnectedDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog confirmDialog = AppSettingSaveListener.this.activity.confirmDialog;
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    AppSettingSaveListener.this.activity.confirmDialog.dismiss();
                }
            }
        });
    }
}
