/*
 * Handles the outcome of downloading a data-transfer archive. onError and onFailure close the
 * progress dialog and show an error popup with a dismiss listener tied to the activity. onSuccess
 * parses the archive, stores the transfer uuid, password and creation time, and clears the
 * download and unzip cache folders whatever happens. After a successful parse it resets a ready
 * BLE connection, settles the user-profile registration state and opens
 * DataTransferFinishActivity. The uuid, password and createdAt come from the transfer request's
 * response and are held here until onSuccess.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.panasonic.oraldoltz.R;

import java.io.File;
import java.nio.file.Path;

import javax.net.ssl.SSLHandshakeException;

import analytics.AnalyticsTracker;
import app.ble.BleManager;
import app.input.DialogFactory;
import okhttp3.ResponseBody;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.DoltzZipParseException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.s3.AwsS3ApiManager;
import preference.PreferenceStore;
import profile.UserProfileKey;

public final class DataTransferDownloadCallback implements AwsS3ApiManager.ResponseCallback<ResponseBody> {
   public final DataTransferActivity activity;
   /**
    * Creation time of the transferred data, stored as the firstTimeMillis preference on success.
    * It is 0 when the transfer response did not supply one.
    */
   public final long createdAt;
   public final AnalyticsTracker listener;
   public final String password;
   public final String uuid;

   public DataTransferDownloadCallback(DataTransferActivity activity, String uuid, String password, long createdAt, AnalyticsTracker listener) {
      this.activity = activity;
      this.uuid = uuid;
      this.password = password;
      this.createdAt = createdAt;
      this.listener = listener;
   }

   @Override
   public void onError(Throwable error) {
      DialogFragment dialogFragment = this.activity.dialogFragment;
      // Passed to the dismiss listener; both error paths pass 0.
      int dismissType = 0;
      if (dialogFragment != null) {
         dialogFragment.dismiss();
      }

      DataTransferActivity dialogHost = this.activity;
      int messageId;
      // An SSL handshake failure gets its own message. Every other error is reported as the
      // network being unavailable.
      if (error instanceof SSLHandshakeException) {
         messageId = R.string.popupError8;
      } else {
         messageId = R.string.pointNetworkUnavailable;
      }

      dialogHost.dialog = DialogFactory.createWebApiErrorDialog(dialogHost, dialogHost.getString(messageId));
      DataTransferActivity dismissHost = this.activity;
      Dialog dialog = dismissHost.dialog;
      if (dialog != null) {
         // The dismiss listener is attached before show, so it is in place for any dismissal.
         dialog.setOnDismissListener(new ClearDialogRefDismissListener(dismissHost, dismissType));
      }

      dialog = this.activity.dialog;
      if (dialog != null) {
         dialog.show();
      }

   }

   @Override
   public void onFailure(CommonErrorRes res) {
      DialogFragment dialogFragment = this.activity.dialogFragment;
      int dismissType = 0;
      if (dialogFragment != null) {
         dialogFragment.dismiss();
      }

      DataTransferActivity dialogHost = this.activity;
      // A server-side failure always shows the same message, whatever res contains.
      dialogHost.dialog = DialogFactory.createWebApiErrorDialog(dialogHost, dialogHost.getString(R.string.popupError4));
      DataTransferActivity dismissHost = this.activity;
      Dialog dialog = dismissHost.dialog;
      if (dialog != null) {
         // Unlike onError, this path uses DialogDismissDispatcher as the dismiss listener.
         dialog.setOnDismissListener(new DialogDismissDispatcher(dismissHost, dismissType));
      }

      dialog = this.activity.dialog;
      if (dialog != null) {
         dialog.show();
      }

   }

   @Override
   public void onSuccess(Response<ResponseBody> response) {
      boolean imported;
      try {
         try {
            AwsS3ApiManager manager = AwsS3ApiManager.INSTANCE;
            manager.parse();
            WebApiManager webApiManager = WebApiManager.INSTANCE;
            // Credentials and createdAt are saved only after parse returns, so a
            // DoltzZipParseException leaves them untouched.
            webApiManager.saveUuid(this.uuid);
            webApiManager.savePass(this.password);
            ApplicationCustom.prefs.edit().putLong("firstTimeMillis", this.createdAt).apply();
            imported = true;
         } catch (DoltzZipParseException parseError) {
            parseError.printStackTrace();
            DialogFragment dialogFragment = this.activity.dialogFragment;
            if (dialogFragment != null) {
               dialogFragment.dismiss();
            }

            View errorText = this.activity.errorText;
            // 0 is View.VISIBLE. A bad archive is reported by the inline error text rather than a
            // popup, and the user stays on this screen.
            errorText.setVisibility(0);
            // Only DoltzZipParseException is caught here. Any other exception still runs the
            // cleanup below and then propagates.
            imported = false;
         }
      } finally {
         // The downloaded archive and its extracted files are removed whatever the outcome
         AwsS3ApiManager manager = AwsS3ApiManager.INSTANCE;
         // Both folders are resolved under the app cache directory, as "download" and "unzip".
         Path downloadDir = (new File(this.activity.getCacheDir(), "download")).toPath();
         manager.deleteDirectory(downloadDir);
         Path unzipDir = (new File(this.activity.getCacheDir(), "unzip")).toPath();
         manager.deleteDirectory(unzipDir);
      }

      if (imported) {
         DialogFragment dialogFragment = this.activity.dialogFragment;
         if (dialogFragment != null) {
            dialogFragment.dismiss();
         }

         BleManager bleManager = BleManager.getInstance(this.activity.getApplicationContext());
         // A BLE connection that reports ready is reset after the import; one that is not ready is
         // left alone.
         if (bleManager.isReady()) {
            bleManager.resetConnection();
         }

         Context context = this.activity;
         boolean nicknameEmpty;
         // An empty nickname means the imported data holds no finished profile, so registration is
         // marked pending and every profile key is removed. With a nickname, registration is
         // marked done and the profile is flagged complete.
         if (PreferenceStore.getString(context, UserProfileKey.USER_PROFILE_NICKNAME).length() == 0) {
            nicknameEmpty = true;
         } else {
            nicknameEmpty = false;
         }

         if (nicknameEmpty) {
            PreferenceStore.setUserRegistrationPending(context, true);
            PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_NICKNAME);
            PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_BIRTH_DATE);
            PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_SEX);
            PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_USE_PERIOD);
            PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_TROUBLES);
            PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_WORST_TROUBLE);
            PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_ATTEND_DENTIST);
         } else {
            PreferenceStore.setUserRegistrationPending(context, false);
            PreferenceStore.put(context, UserProfileKey.USER_PROFILE_IS_COMPLETED, Boolean.TRUE);
         }

         // The transfer screen is not finished here; DataTransferFinishActivity is started on top
         // of it.
         this.listener.logEvent("SET_DATA_TRANSFER_INPUT", "");
         Intent intent = new Intent(this.activity, DataTransferFinishActivity.class);
         this.activity.startActivity(intent);
      }

   }
}
