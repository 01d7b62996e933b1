/*
 * Opens the system screen for requesting the exact-alarm permission when a dialog button is
 * clicked, then dismisses that dialog.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

public final class ExactAlarmPermissionListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public ExactAlarmPermissionListener(Activity deviceQuestionActivity, AlertDialog alertDialog) {
        this.activity = deviceQuestionActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        this.activity.startActivity(intent);
        // The dialog is dismissed right after the settings screen is started, so it is already
        // gone when the user returns.
        this.dialog.dismiss();
    }
}
