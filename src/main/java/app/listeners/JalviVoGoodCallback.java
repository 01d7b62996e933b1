/*
 * Handles a response whose body is never read, for the JalviVo screen. On success, it dismisses
 * the progress dialog, logs the TRANS_BRUSH_GOOD analytics event and reloads the brush data. There
 * is no null-body check because the body is never read. Errors and failure responses show an error
 * dialog stored in the activity's alertDialog, and that field is cleared when the dialog is
 * dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import analytics.AnalyticsTracker;
import retrofit2.Response;
import okhttp3.ResponseBody;
import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import ui.notification.ProgressDialogFragment;

public final class JalviVoGoodCallback implements WebApiManager.ResponseCallback<ResponseBody> {
    public final JalviVoActivity activity;
    public final ProgressDialogFragment dialogFragment;

    @Override
    public final void onSuccess(Response<ResponseBody> response) {
        this.dialogFragment.dismiss();
        // The event is logged for every success response, and the refresh follows the log.
        AnalyticsTracker.getInstance(this.activity.getApplicationContext()).logEvent("TRANS_BRUSH_GOOD", "");
        this.activity.refreshBrushData();
    }

    @Override
    public final void onError(Throwable error) {
        this.dialogFragment.dismiss();
        // SSL handshake failures show popupError8 and other throwables show popupError3.
        // UsageRecordNotPermittedException leaves alertDialog null, so nothing is shown.
        if (error instanceof SSLHandshakeException) {
            this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError8));
        } else if (!(error instanceof UsageRecordNotPermittedException)) {
            this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError3));
        }else {
            this.activity.alertDialog = null;
        }
        if (this.activity.alertDialog != null) {
            this.activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    activity.alertDialog = null;
                }
            });
            this.activity.alertDialog.show();
        }
    }

    @Override
    public final void onFailure(CommonErrorRes failureResponse) {
        this.dialogFragment.dismiss();
        // エラーダイアログを表示
        this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError5));
        this.activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                activity.alertDialog = null;
            }
        });
        this.activity.alertDialog.show();
    }

    public JalviVoGoodCallback(JalviVoActivity activity, ProgressDialogFragment dialogFragment) {
        this.activity = activity;
        this.dialogFragment = dialogFragment;
    }
}
