/*
 * Posted to the UI thread by BrushResultPostCallback with a positive award, it replaces any dialog
 * tracked in activity.currentDialog with a point dialog built from WebApiManager's cached point
 * and exchange-point values plus the awarded points.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import app.input.DialogFactory;

/**
 * Shows the point-award dialog. Dismissing it finishes the result screen and opens
 * JalviVoActivity.
 */
public final class BrushResultDialogRunnable implements Runnable {
    public final BrushCheckResultActivity activity;
    public final int points;

    @Override
    public void run() {
        // Closing a dialog that is still on screen first keeps currentDialog tracking a single
        // dialog.
        if (activity.currentDialog != null && activity.currentDialog.isShowing()) {
            activity.currentDialog.dismiss();
            activity.currentDialog = null;
        }

        activity.currentDialog = DialogFactory.createPointGetDialog(activity, WebApiManager.INSTANCE.getCacheData().getPoint(), points, WebApiManager.INSTANCE.getCacheData().getExchangePoint());
        activity.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check ignores dismissals of a dialog that has since been replaced,
                // so only the current one finishes the screen and opens JalviVoActivity.
                if (activity.currentDialog != dialog) {
                    return;
                }
                activity.currentDialog.dismiss();
                activity.currentDialog = null;
                activity.finish();
                Intent intent = new Intent(activity.getApplicationContext(), JalviVoActivity.class);
                activity.startActivity(intent);
            }
        });
        activity.currentDialog.show();
    }

    public BrushResultDialogRunnable(BrushCheckResultActivity brushCheckResultActivity, int points) {
        this.activity = brushCheckResultActivity;
        this.points = points;
    }
}
