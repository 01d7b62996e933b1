/*
 * Handles the result of uploading the compressed data file for one transfer code. Every outcome
 * first dismisses the activity's progress dialog fragment if one is present. On an error or a
 * failure, a web-API error dialog is stored in the activity's dialog field and shown, with a
 * dismiss listener attached. On success, the screen switches to its issued state, shows the code
 * and logs an analytics event, and the collector and compressed cache directories are deleted.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.panasonic.oraldoltz.R;

import java.io.File;
import java.nio.file.Path;

import javax.net.ssl.SSLHandshakeException;

import analytics.AnalyticsTracker;
import app.input.DialogFactory;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.s3.AwsS3ApiManager;
import kotlin.Unit;

public final class DataTransferCodeCallback implements AwsS3ApiManager.ResponseCallback<Unit> {
    public final DataTransferIssuanceActivity activity;
    public final String transferCode;

    public DataTransferCodeCallback(DataTransferIssuanceActivity activity, String transferCode) {
        this.activity = activity;
        this.transferCode = transferCode;
    }

    @Override
    public void onError(Throwable e) {
        DialogFragment fragment = this.activity.dialogFragment;
        if (fragment != null) {
            fragment.dismiss();
        }
        DataTransferIssuanceActivity owner = this.activity;
        // A TLS handshake failure gets popupError8; every other error gets popupError4, the same
        // message the failure path shows.
        int message = e instanceof SSLHandshakeException ? R.string.popupError8 : R.string.popupError4;
        owner.dialog = DialogFactory.createWebApiErrorDialog(owner, owner.getString(message));
        Dialog dialog = this.activity.dialog;
        if (dialog != null) {
            // When this dialog is dismissed, this listener sets the activity's dialog field back
            // to null.
            dialog.setOnDismissListener(new DataTransferDismissListener(this.activity));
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
        String message = activity.getString(R.string.popupError4);
        activity.dialog = DialogFactory.createWebApiErrorDialog(activity, message);
        Dialog dialog = this.activity.dialog;
        if (dialog != null) {
            // The failure path attaches a DialogDismissCleaner built with 1 instead of the
            // listener used for errors.
            dialog.setOnDismissListener(new DialogDismissCleaner(this.activity, 1));
        }
        Dialog dialog2 = this.activity.dialog;
        if (dialog2 != null) {
            dialog2.show();
        }
        return;
    }

    @Override
    public void onSuccess(Response<Unit> response) {
        DialogFragment fragment = this.activity.dialogFragment;
        if (fragment != null) {
            fragment.dismiss();
        }
        // Step 2 marks the issued state. The title, the selectable code text, the extra text and
        // the button label are switched whether or not the response has a body.
        this.activity.currentStep = 2;
        DataTransferIssuanceActivity activity = this.activity;
        TextView title = activity.titleText;
        title.setText(activity.getString(R.string.dataTransferIssuanceTitleIssued));
        TextView codeText = activity.codeText;
        codeText.setTextIsSelectable(true);
        View addText = activity.addText;
        // A visibility of 0 is View.VISIBLE.
        addText.setVisibility(0);
        TextView submitButton = activity.submitButton;
        submitButton.setText(activity.getString(R.string.dataTransferButtonIssued));
        // The code is coloured and shown, and the event logged, only when the response has a body;
        // the cache cleanup below runs either way.
        if (response.body() != null) {
            DataTransferIssuanceActivity owner = this.activity;
            String code = this.transferCode;
            TextView codeLabel = owner.codeLabel;
            codeLabel.setTextColor(owner.getResources().getColor(R.color.main1, owner.getTheme()));
            TextView textView3 = owner.codeText;
            textView3.setTextColor(textView3.getResources().getColor(R.color.main1, owner.getTheme()));
            textView3.setText(code);
            AnalyticsTracker.getInstance(owner.getApplicationContext()).logEvent("SET_DATA_TRANSFER_CODE", "");
        }
        AwsS3ApiManager manager = AwsS3ApiManager.INSTANCE;
        // The collector and compressed folders under the cache directory are removed after every
        // successful response.
        Path path = new File(this.activity.getCacheDir(), "collector").toPath();
        manager.deleteDirectory(path);
        Path path2 = new File(this.activity.getCacheDir(), "compressed").toPath();
        manager.deleteDirectory(path2);
        return;
    }
}
