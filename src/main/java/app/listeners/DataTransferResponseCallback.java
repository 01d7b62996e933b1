/*
 * Receives the reply to the data-transfer request. On success it reads the uuid, password,
 * creation time and download URL from the body. It then starts the archive download into
 * destination, handing over a DataTransferDownloadCallback that completes the import. onError
 * closes the progress dialog and shows a popup, while onFailure closes the dialog and only shows
 * the inline error text.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.panasonic.oraldoltz.R;

import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

import analytics.AnalyticsTracker;
import app.input.DialogFactory;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferRes;
import jp.zennolor.teeth.doltz.network.webapi.s3.AwsS3ApiManager;

public final class DataTransferResponseCallback implements WebApiManager.ResponseCallback<PostDataTransferRes> {
   public final DataTransferActivity activity;
   /**
    * Location passed to getDataTransferFile as the download target.
    */
   public final String destination;
   public final AnalyticsTracker listener;

   public DataTransferResponseCallback(DataTransferActivity activity, String destination, AnalyticsTracker listener) {
      this.activity = activity;
      this.destination = destination;
      this.listener = listener;
   }

   @Override
   public void onError(Throwable error) {
      View errorText = this.activity.errorText;
      // 4 is View.INVISIBLE. A connection error is reported by popup, so any inline error left
      // from an earlier attempt is hidden.
      errorText.setVisibility(4);
      DialogFragment dialogFragment = this.activity.dialogFragment;
      if (dialogFragment != null) {
         dialogFragment.dismiss();
      }

      DataTransferActivity dialogHost = this.activity;
      int messageId;
      if (error instanceof SSLHandshakeException) {
         // The message is chosen the same way as in the download callback: SSL handshake failures
         // get their own text, and anything else reads as network unavailable.
         messageId = R.string.popupError8;
      } else {
         messageId = R.string.pointNetworkUnavailable;
      }

      dialogHost.dialog = DialogFactory.createWebApiErrorDialog(dialogHost, dialogHost.getString(messageId));
      DataTransferActivity dismissHost = this.activity;
      Dialog dialog = dismissHost.dialog;
      if (dialog != null) {
         dialog.setOnDismissListener(new DialogDismissCleaner(dismissHost, 0));
      }

      dialog = this.activity.dialog;
      if (dialog != null) {
         dialog.show();
      }
   }

   @Override
   public void onFailure(CommonErrorRes res) {
      View errorText = this.activity.errorText;
      // 0 is View.VISIBLE. A server failure shows only the inline error text, with no popup.
      errorText.setVisibility(0);
      DialogFragment dialogFragment = this.activity.dialogFragment;
      if (dialogFragment != null) {
         dialogFragment.dismiss();
      }
   }

   @Override
   public void onSuccess(Response<PostDataTransferRes> response) {
      View errorText = this.activity.errorText;
      // The progress dialog is left open on success; the download callback is the one that
      // dismisses it.
      errorText.setVisibility(4);
      // Nothing is downloaded when response.body() is null. createdAt stays 0 unless the result
      // supplies it.
      if (response.body() != null) {
         long createdAt = 0L;
         Object body = response.body();
         Objects.requireNonNull(body);
         String uuid = ((PostDataTransferRes)body).getUuid();
         body = response.body();
         Objects.requireNonNull(body);
         String password = ((PostDataTransferRes)body).getPassword();
         PostDataTransferRes result = response.body();
         if (result != null) {
            createdAt = result.getCreatedAt();
         }

         AwsS3ApiManager manager = AwsS3ApiManager.INSTANCE;
         body = response.body();
         Objects.requireNonNull(body);
         // The values read above travel with the callback, which saves them only if the downloaded
         // archive parses.
         manager.getDataTransferFile(((PostDataTransferRes)body).getUrl(), this.destination, new DataTransferDownloadCallback(this.activity, uuid, password, createdAt, this.listener));
      }
   }
}
