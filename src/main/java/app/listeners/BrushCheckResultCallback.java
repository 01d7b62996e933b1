/*
 * Handles the result of a web API call made from the brush check result screen. The response
 * carries an awarded point count. Each of the three outcome methods first dismisses the progress
 * dialog it was given. It then shows either a point-award dialog or an error dialog built by
 * DialogFactory. Error dialogs are stored in the activity's alertDialog field, and a dismiss
 * listener sets that field back to null, so the field holds an error dialog only while one is
 * open.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Response;
import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;
import ui.notification.ProgressDialogFragment;

public final class BrushCheckResultCallback implements WebApiManager.ResponseCallback<PostEventRes> {
    /**
     * Progress dialog shown while the request runs. Every outcome path dismisses it first,
     * including a success with no body.
     */
    public final ProgressDialogFragment dialogFragment;
    public final BrushCheckResultActivity activity;

    @Override
    public final void onSuccess(Response<PostEventRes> response) {
        this.dialogFragment.dismiss();
        // A success without a body shows nothing more, because the progress dialog is already gone
        // by this point.
        if (response.body() == null) {
            return;
        }

        // Only a positive award opens the dialog, so zero or a negative value leaves the screen as
        // it is. The dialog gets the cached point and exchange point from WebApiManager along with
        // the award taken from this response.
        if (response.body().getAwardPoint() > 0) {
            WebApiManager instance = WebApiManager.INSTANCE;
            Dialog dialog = DialogFactory.createPointGetDialog(this.activity, instance.getCacheData().getPoint(), response.body().getAwardPoint(), instance.getCacheData().getExchangePoint());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    activity.alertDialog = null;
                }
            });
            dialog.show();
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

    @Override
    public final void onError(Throwable error) {
        this.dialogFragment.dismiss();
        // SSL handshake failures show popupError8. UsageRecordNotPermittedException shows no
        // dialog at all. Any other throwable shows popupError3.
        if (error instanceof SSLHandshakeException) {
            this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError8));
        } else {
            if (error instanceof UsageRecordNotPermittedException) {
                this.activity.alertDialog = null;
            } else {
                this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError3));
            }
        }

        // Null here means the usage-record case, so nothing is shown and no listener is attached.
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

    public BrushCheckResultCallback(BrushCheckResultActivity activity,ProgressDialogFragment dialogFragment) {
        this.activity = activity;
        this.dialogFragment = dialogFragment;
    }
}
