/*
 * Reports the device registration result on the fragment it holds. onError separates SSL handshake
 * failures from other throwables, while onFailure and a bodiless onSuccess share one message and
 * listener. A body logs an event, refreshes the adapter, stores the first-registration flag and
 * clears the saved product number. It then shows a notice, and two 3000 ms timers pass it to
 * DismissDialogRunnable2 and call closeAndAnimateIn.
 */
package ui.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import analytics.AnalyticsTracker;
import retrofit2.Response;
import preference.PreferenceStore;
import profile.UserProfileKey;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes;

/**
 * Handles the device registration response for JalviVoFragment2. Errors show a message dialog,
 * and success refreshes the product list and shows a three-second notice.
 */
public class DeviceRegisterCallback implements WebApiManager.ResponseCallback<PostDeviceRes> {
    /**
     * Every path of this callback writes back to this fragment, through its progress indicator,
     * its dialogs or its product adapter.
     */
    public final JalviVoFragment2 fragment;

    public DeviceRegisterCallback(JalviVoFragment2 jalviVoFragment2) {

        this.fragment = jalviVoFragment2;
    }

    public void onError(Throwable paramThrowable) {
        this.fragment.showProgress(false);
        // SSL handshake failures get their own message string; any other throwable is reported as
        // the network being unavailable.
        if (paramThrowable instanceof SSLHandshakeException) {
            this.fragment.showMessageDialog(R.string.popupError8, new RegisterSslDismissListener());
        } else {
            this.fragment.showMessageDialog(R.string.pointNetworkUnavailable, new RegisterNetworkDismissListener());
        }
    }

    public void onFailure(CommonErrorRes paramCommonErrorRes) {
        this.fragment.showProgress(false);
        this.fragment.showMessageDialog(R.string.popupError4, new RegisterFailureDismissListener());
    }

    public void onSuccess(Response<PostDeviceRes> paramApiResponse) {
        final PostDeviceRes data = paramApiResponse.body();
        // With a null body, progress is hidden and the same error dialog as onFailure is shown.
        if (data != null) {
            // The event is logged before any UI work, so it is still recorded if a later step
            // throws.
            AnalyticsTracker.getInstance(fragment.getContext()).logEvent("SET_DOLTZ_REGIST", "");
            fragment.productListAdapter.notifyDataSetChanged();
            fragment.showProgress(false);
            // The first-registration flag (read by JalviVoActivity) goes into the PreferenceStore,
            // while the product selection below is cleared in the separate "PrefsFile" preferences.
            PreferenceStore.put(fragment.getContext(), UserProfileKey.YOUR_DOLTZ_FIRST_DOLTZ_DEVICE_REGIST, Boolean.TRUE);
            // The view is inflated with a null parent because it is handed to the dialog builder
            // rather than attached to a layout.
            final View dlgmessageView = fragment.getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
            Button btn_dialog_positive = (Button) dlgmessageView.findViewById(R.id.btn_positive);
            Button btn_dialog_negative = (Button) dlgmessageView.findViewById(R.id.btn_negative);
            Button btn_dialog_close = (Button) dlgmessageView.findViewById(R.id.btn_close);
            TextView txt_dialog_title = (TextView) dlgmessageView.findViewById(R.id.txt_dialog_message);
            txt_dialog_title.setText(fragment.getString(R.string.register_text));
            // All three buttons are hidden, so only the bold message remains, and
            // setCancelable(false) below leaves the user no way to close it.
            btn_dialog_positive.setVisibility(View.GONE);
            btn_dialog_negative.setVisibility(View.GONE);
            btn_dialog_close.setVisibility(View.GONE);
            txt_dialog_title.setTypeface(null, Typeface.BOLD);

            SharedPreferences settings = fragment.getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // For SharedPreferences.Editor a null value removes the key, so the stored product
            // number is cleared rather than set.
            editor.putString("SELECT_PRODUCT_NUMBER", null);
            // apply() changes the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            builder.setView(dlgmessageView);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Both runnables go to the current thread's looper with the same 3000 ms delay, and
            // the dialog runnable is queued first, so it runs first.
            new Handler().postDelayed(new DismissDialogRunnable2(dialog), 3000L);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    fragment.closeAndAnimateIn();
                }
            }, 3000L);
        } else {
            this.fragment.showProgress(false);
            this.fragment.showMessageDialog(R.string.popupError4, new RegisterFailureDismissListener());
        }
    }
}
