/*
 * Replaces the point dialog on BrushSuggestionActivity with one built for a completed operation.
 * Nothing happens once the activity is finishing or destroyed. Otherwise, a dialog still showing
 * is dismissed. A new one is created through DialogFactory, with hostActivity as context and the
 * response's point, award point and exchange point; it is then stored in pointDialog and shown.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.activity.BrushSuggestionActivity;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.OnOperationCompletedRes;

/** Shows the point dialog for a completed operation. */
public final class ShowAwardDialogTask implements Runnable {
    public final Activity hostActivity;
    public final OnOperationCompletedRes response;
    public final BrushSuggestionActivity activity;

    public ShowAwardDialogTask(BrushSuggestionActivity activity, Activity hostActivity, OnOperationCompletedRes response) {
        this.activity = activity;
        this.hostActivity = hostActivity;
        this.response = response;
    }

    @Override
    public void run() {
        BrushSuggestionActivity host = this.activity;

        // Showing a dialog for a finishing or destroyed activity can fail with
        // WindowManager.BadTokenException, so this check comes first.
        if (host.isFinishing() || host.isDestroyed()) {
            return;
        }

        // Close existing dialog if present
        Dialog dialog = host.pointDialog;
        if (dialog != null && dialog.isShowing()) {
            host.pointDialog.dismiss();
        }
        // The field always ends up holding the newest dialog.
        host.pointDialog = DialogFactory.createPointGetDialog(hostActivity, this.response.getPoint(), this.response.getAwardPoint(), this.response.getExchangePoint());

        {
            host.pointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            host.pointDialog.show();
        }
    }
}
