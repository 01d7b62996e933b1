/*
 * Handles the brush-management reply for BrushCheckResultActivity, and every callback first
 * dismisses the loading dialog. Errors and server failures put a message dialog in
 * activity.alertDialog, which clears itself from that field on dismiss. Success checks whether
 * activity.jalviVoType is among the returned brush numbers and calls showResultDialog with code 1
 * when it is absent or 2 when it is present.
 */
package app.listeners;

import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetBrushManagement;
import retrofit2.Response;
import app.input.DialogFactory;
import ui.notification.ProgressDialogFragment;

public final class BrushManagementCallback implements WebApiManager.ResponseCallback<GetBrushManagement> {
    public final BrushCheckResultActivity activity;
    public final ProgressDialogFragment loadingController;

    @Override
    public void onError(Throwable e) {
        loadingController.dismiss();
        // SSL handshake failures get popupError8, UsageRecordNotPermittedException gets no dialog,
        // and any other throwable gets popupError3.
        if (e instanceof SSLHandshakeException) {
            activity.alertDialog = DialogFactory.createWebApiErrorDialog(activity, activity.getString(R.string.popupError8));
        } else if (e instanceof UsageRecordNotPermittedException) {
            activity.alertDialog = null;
        } else {
            activity.alertDialog = DialogFactory.createWebApiErrorDialog(activity, activity.getString(R.string.popupError3));
        }
        if (activity.alertDialog != null) {
            // Clearing the field on dismiss lets other code test alertDialog for null to learn
            // that no error dialog is open.
            activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    activity.alertDialog = null;
                }
            });
            activity.alertDialog.show();
        }
    }

    @Override
    public void onFailure(CommonErrorRes error) {
        loadingController.dismiss();
        // Every server error response maps to popupError5, whatever it contains.
        activity.alertDialog = DialogFactory.createWebApiErrorDialog(activity, activity.getString(R.string.popupError5));
        activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                activity.alertDialog = null;
            }
        });
        activity.alertDialog.show();
    }

    @Override
    public void onSuccess(Response<GetBrushManagement> res) {
        loadingController.dismiss();
        // A null body shows no dialog; the loading dialog is already gone, so the screen just
        // stays as it is.
        if (res.body() != null) {
            boolean isFound = false;
            if (res.body().getBrushes() != null) {
                // A null brush list counts as not found, and jalviVoType must be non-null because
                // equals is called on it. Example: brush numbers [X, Y] with jalviVoType Y set
                // isFound and lead to code 2.
                for (Brush brush : res.body().getBrushes()) {
                    if (activity.jalviVoType.equals(brush.getBrushNumber())) {
                        isFound = true;
                    }
                }
            }
            if (!isFound) {
                activity.showResultDialog(activity.getString(R.string.btnOK), activity.getString(R.string.btnCancel), activity.getString(R.string.brush_checker_to_jalvivo_induction), 1);
            } else {
                activity.showResultDialog(activity.getString(R.string.btnOK), activity.getString(R.string.btnCancel), activity.getString(R.string.brush_checker_to_jalvivo_induction_already), 2);
            }
        }
    }

    public BrushManagementCallback(BrushCheckResultActivity brushCheckResultActivity, ProgressDialogFragment progressDialogFragment) {
        this.activity = brushCheckResultActivity;
        this.loadingController = progressDialogFragment;
    }
}
