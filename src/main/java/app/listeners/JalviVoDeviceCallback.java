/*
 * Receives the reply to a device registration post made from the JalviVo screen. Every outcome
 * first closes the progress dialog. Transport errors and server-reported failures put an error
 * dialog into the activity's alertDialog field, which is cleared again when that dialog is
 * dismissed. A success with a body records that the first device was registered and refreshes the
 * screen's brush data.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import app.brushing.NotificationStore;
import app.input.DialogFactory;
import retrofit2.Response;
import profile.UserProfileKey;
import preference.PreferenceStore;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes;
import ui.notification.ProgressDialogFragment;

public final class JalviVoDeviceCallback implements WebApiManager.ResponseCallback<PostDeviceRes> {
    /**
     * Screen whose alertDialog field this callback fills and clears, and whose brush data it
     * refreshes.
     */
    public final JalviVoActivity activity;
    /**
     * Progress indicator dismissed at the start of each callback method.
     */
    public final ProgressDialogFragment dialogController;

    public JalviVoDeviceCallback(JalviVoActivity jalviVoActivity, ProgressDialogFragment progressDialogFragment) {
        this.activity = jalviVoActivity;
        this.dialogController = progressDialogFragment;
    }

    @Override
    public void onError(Throwable e) {
        this.dialogController.dismiss();
        JalviVoActivity jalviVoActivity = this.activity;
        AlertDialog errorDialog;
        // An SSL handshake failure gets popupError8, UsageRecordNotPermittedException gets no
        // dialog at all, and any other throwable gets popupError3.
        if (e instanceof SSLHandshakeException) {
            errorDialog = DialogFactory.createWebApiErrorDialog(jalviVoActivity, jalviVoActivity.getString(R.string.popupError8));
        } else if (e instanceof UsageRecordNotPermittedException) {
            errorDialog = null;
        } else {
            errorDialog = DialogFactory.createWebApiErrorDialog(jalviVoActivity, jalviVoActivity.getString(R.string.popupError3));
        }
        jalviVoActivity.alertDialog = errorDialog;
        Dialog dialog = this.activity.alertDialog;
        // With no dialog nothing is shown, and the field stays null.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    JalviVoDeviceCallback.this.activity.alertDialog = null;
                }
            });
            this.activity.alertDialog.show();
        }
    }

    @Override
    public void onFailure(CommonErrorRes res) {
        this.dialogController.dismiss();
        JalviVoActivity jalviVoActivity = this.activity;
        // Server-reported failures always get the popupError5 dialog, which is cleared from the
        // field on dismiss like the others.
        jalviVoActivity.alertDialog = DialogFactory.createWebApiErrorDialog(jalviVoActivity, jalviVoActivity.getString(R.string.popupError5));
        this.activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                JalviVoDeviceCallback.this.activity.alertDialog = null;
            }
        });
        this.activity.alertDialog.show();
    }

    @Override
    public void onSuccess(Response<PostDeviceRes> body) {
        this.dialogController.dismiss();
        // A response without a body only closes the progress dialog; no flag is stored and no
        // refresh happens.
        if (body.body() != null) {
            PreferenceStore.put(this.activity.getApplicationContext(), UserProfileKey.YOUR_DOLTZ_FIRST_DOLTZ_DEVICE_REGIST, Boolean.TRUE);
            JalviVoActivity jalviVoActivity = this.activity;
            NotificationStore notificationStore = JalviVoActivity.notificationStore;
            // The brush data is reloaded only after the registration flag has been stored.
            jalviVoActivity.refreshBrushData();
        }
    }
}
