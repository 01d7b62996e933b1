/*
 * Dismisses the activity's dialog field on click, but only when it exists and is currently
 * showing, so a dialog that is absent or already closed is left alone.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.AppSettingActivity;

public final class AppSettingDismissListener implements View.OnClickListener {
    public final AppSettingActivity activity;

    public AppSettingDismissListener(AppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = this.activity.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.activity.dialog.dismiss();
        }
    }
}
