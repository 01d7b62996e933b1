/*
 * Handles the three outcomes of a brush delete request, and each one dismisses the progress dialog
 * first. Success resets reminders for the deleted brush's number, then reloads the brush data. An
 * error or a failure response picks an error text and hands the dialog to show, which keeps it in
 * activity.alertDialog until it is dismissed.
 */
package app.listeners;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes;
import retrofit2.Response;
import ui.notification.ProgressDialogFragment;

/**
 * Result handler for deleting a brush. Success drops the brush's reminders and reloads the list;
 * problems open an error dialog kept in activity.alertDialog, as the other brush requests do.
 */
public final class BrushDeleteCallback implements WebApiManager.ResponseCallback<PostBrushDeleteRes> {
    public final JalviVoActivity activity;
    public final ProgressDialogFragment dialogFragment;
    public final Brush brush;

    public BrushDeleteCallback(JalviVoActivity activity, ProgressDialogFragment dialogFragment, Brush brush) {
        this.activity = activity;
        this.dialogFragment = dialogFragment;
        this.brush = brush;
    }

    @Override
    public final void onSuccess(Response<PostBrushDeleteRes> response) {
        // Every path dismisses the progress dialog before anything else, so it never stays over
        // the result or an error dialog.
        this.dialogFragment.dismiss();
        // Reminders are reset by the number of the Brush captured at construction, since the
        // response body is not read.
        this.activity.resetBrushAlarms(this.brush.getBrushNumber());
        this.activity.refreshBrushData();
    }

    @Override
    public final void onError(Throwable error) {
        this.dialogFragment.dismiss();
        // Errors map to texts: an SSL handshake failure gives popupError8,
        // UsageRecordNotPermittedException gives no dialog at all, and any other throwable gives
        // popupError3.
        if (error instanceof SSLHandshakeException) {
            show(DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError8)));
        } else if (!(error instanceof UsageRecordNotPermittedException)) {
            show(DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError3)));
        }
    }

    @Override
    public final void onFailure(CommonErrorRes failureResponse) {
        this.dialogFragment.dismiss();
        // The server answered with an error body; its content is not read, and popupError5 is
        // always shown.
        show(DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError5)));
    }

    private void show(AlertDialog dialog) {
        // The dismiss listener clears the field again, so activity.alertDialog points only at a
        // dialog that is still open. The listener is set before show, so no dismissal is missed.
        this.activity.alertDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.alertDialog = null;
            }
        });
        dialog.show();
    }
}
