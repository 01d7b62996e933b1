/*
 * Handles the reply to the event posted from InitializeQuestion2Activity, and every callback
 * dismisses progressDialog. Apart from a success with an empty body, each path re-enables
 * nextButton and ends in navigateNext. That happens either at once or when the point or error
 * dialog held in activity.popupDialog is dismissed, which also clears that field.
 */
package app.listeners;

import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.InitializeQuestion2Activity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;
import app.input.DialogFactory;
import profile.UserProfileKey;
import preference.PreferenceStore;

public final class InitializeQuestionCallback implements WebApiManager.ResponseCallback<PostEventRes> {

    public InitializeQuestionCallback(InitializeQuestion2Activity a) {
        activity = a;
    }

    @Override
    public void onSuccess(Response<PostEventRes> res) {
        // Marked completed before the body is checked, so even an empty success response sets it.
        PreferenceStore.put(activity, UserProfileKey.USER_PROFILE_IS_COMPLETED, Boolean.TRUE);
        activity.progressDialog.dismiss();

        // An empty body returns before navigateNext and without re-enabling nextButton.
        if (res.body() == null) {
            return;
        }

        // Example: an award of 10 shows the point dialog and defers navigateNext to its dismissal,
        // while an award of 0 navigates at once.
        if (res.body().getAwardPoint() > 0) {
            activity.popupDialog = DialogFactory.createPointGetDialog(activity,
                    WebApiManager.INSTANCE.getCacheData().getPoint(),
                    res.body().getAwardPoint(),
                    WebApiManager.INSTANCE.getCacheData().getExchangePoint());
            activity.popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InitializeQuestion2Activity.navigateNext(activity);
                    activity.popupDialog = null;
                }
            });
            activity.popupDialog.show();
        } else {
            InitializeQuestion2Activity.navigateNext(activity);
            activity.popupDialog = null;
        }
        // Re-enabled once the dialog is shown, not when it closes.
        activity.nextButton.setClickable(true);
    }

    @Override
    public void onError(final Throwable e) {
        activity.progressDialog.dismiss();

        if (e instanceof SSLHandshakeException) {
            activity.popupDialog = DialogFactory.createWebApiErrorDialog(activity,
                    activity.getString(R.string.popupError8));
        } else if (e instanceof UsageRecordNotPermittedException) {
            // A UsageRecordNotPermittedException moves on at once with no dialog, leaving
            // popupDialog null so the block below is skipped.
            InitializeQuestion2Activity.navigateNext(activity);
            activity.popupDialog = null;
        } else {
            activity.popupDialog = DialogFactory.createWebApiErrorDialog(activity,
                    activity.getString(R.string.popupError3));
        }
        if (activity.popupDialog != null) {
            activity.popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Error dialogs also continue to navigateNext on dismissal, so a failed post
                    // still leads on once the message is closed.
                    InitializeQuestion2Activity.navigateNext(activity);
                    activity.popupDialog = null;
                }
            });
            activity.popupDialog.show();
        }
        activity.nextButton.setClickable(true);
    }

    @Override
    public void onFailure(CommonErrorRes e) {
        activity.progressDialog.dismiss();
        // Server error responses show popupError5 and likewise continue on dismissal.
        activity.popupDialog = DialogFactory.createWebApiErrorDialog(activity,
                activity.getString(R.string.popupError5));
        activity.popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InitializeQuestion2Activity.navigateNext(activity);
                activity.popupDialog = null;
            }
        });
        activity.popupDialog.show();
        activity.nextButton.setClickable(true);
    }

    public final InitializeQuestion2Activity activity;

}
