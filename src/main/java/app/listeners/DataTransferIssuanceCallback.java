/*
 * Handles the server reply to a data-transfer code request and starts the upload that follows. On
 * success, the reply's transfer code is used to compress a file, which is put to the reply's URL
 * along with a DataTransferCodeCallback that carries the code. The progress dialog is left open
 * until that callback runs. Errors and failures dismiss the progress dialog and show a web-API
 * error dialog stored in the activity's dialog field.
 */
package app.listeners;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import com.panasonic.oraldoltz.R;

import java.io.File;

import javax.net.ssl.SSLHandshakeException;

import app.input.DialogFactory;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetDataTransferCodeRes;
import jp.zennolor.teeth.doltz.network.webapi.s3.AwsS3ApiManager;

public final class DataTransferIssuanceCallback implements WebApiManager.ResponseCallback<GetDataTransferCodeRes> {
    public final DataTransferIssuanceActivity activity;

    public DataTransferIssuanceCallback(DataTransferIssuanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        DialogFragment fragment = this.activity.dialogFragment;
        if (fragment != null) {
            fragment.dismiss();
        }
        DataTransferIssuanceActivity activity = this.activity;
        // The message is chosen in order: popupError8 for a TLS handshake failure, message_error2
        // for a usage-record-not-permitted error, and the network-error text for anything else.
        String message = e instanceof SSLHandshakeException ? activity.getString(R.string.popupError8)
        : e instanceof UsageRecordNotPermittedException ? activity.getString(R.string.message_error2)
        : activity.getString(R.string.dataTransferIssuanceNetworkError);
        activity.dialog = DialogFactory.createWebApiErrorDialog(activity, message);
        Dialog dialog = this.activity.dialog;
        if (dialog != null) {
            // The error path attaches a DialogDismissDispatcher built with 2.
            dialog.setOnDismissListener(new DialogDismissDispatcher(this.activity, 2));
        }
        Dialog dialog2 = this.activity.dialog;
        if (dialog2 != null) {
            dialog2.show();
        }
        return;
    }

    @Override
    public void onFailure(CommonErrorRes data) {
        DialogFragment fragment = this.activity.dialogFragment;
        if (fragment != null) {
            fragment.dismiss();
        }
        DataTransferIssuanceActivity activity = this.activity;
        String message = activity.getString(R.string.popupError5);
        activity.dialog = DialogFactory.createWebApiErrorDialog(activity, message);
        Dialog dialog = this.activity.dialog;
        if (dialog != null) {
            // The failure path uses a different dismiss listener class, also built with 2, and
            // always shows popupError5.
            dialog.setOnDismissListener(new ClearDialogRefDismissListener(this.activity, 2));
        }
        Dialog dialog2 = this.activity.dialog;
        if (dialog2 != null) {
            dialog2.show();
        }
        return;
    }

    @Override
    public void onSuccess(Response<GetDataTransferCodeRes> response) {
        GetDataTransferCodeRes body = response.body();
        // A reply without a body ends the flow after dismissing only the progress dialog; no error
        // dialog is shown.
        if (body == null) {
            DialogFragment fragment = this.activity.dialogFragment;
            if (fragment != null) {
                fragment.dismiss();
            }
            return;
        }
        GetDataTransferCodeRes data = body;
        if (data != null) {
            DataTransferIssuanceActivity activity1 = this.activity;
            String url = data.getUrl();
            String transferCode = data.getTransferCode();
            DataTransferIssuanceActivity activity = activity1;
            int mode = DataTransferIssuanceActivity.DEFAULT_VALUE;
            AwsS3ApiManager manager = AwsS3ApiManager.INSTANCE;
            // The compressed file is made from the transfer code; if it comes back null, the
            // upload is dropped in the same quiet way as a missing body.
            File stateFile = manager.compress(transferCode);
            if (stateFile == null) {
                DialogFragment fragment = activity.dialogFragment;
                if (fragment != null) {
                    fragment.dismiss();
                }
                return;
            }
            String url1 = url;
            File file = stateFile;
            // The callback keeps the transfer code so its success handler can display it once the
            // upload finishes.
            DataTransferCodeCallback callback = new DataTransferCodeCallback(activity, transferCode);
            manager.putDataTransferFile(url1, file, callback);
        }
        return;
    }
}
