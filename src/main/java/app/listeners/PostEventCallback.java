/*
 * Handles the reply to an event post from the follow-up question screen; each callback method
 * first dismisses that screen's progress dialog. Errors and awarded points are shown through the
 * activity's dialog field, and the follow-up comment opens either directly or when that dialog is
 * dismissed. On success, a positive award produces a point dialog built from the cached point
 * totals; otherwise the comment opens at once. A success without a body stops after closing the
 * progress dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import app.input.DialogFactory;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.FollowUpQuestionActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;

public final class PostEventCallback implements WebApiManager.ResponseCallback<PostEventRes> {
    /**
     * Screen whose progress dialog and dialog field this callback uses, and whose follow-up
     * comment it opens.
     */
    public final FollowUpQuestionActivity activity;

    public PostEventCallback(FollowUpQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        this.activity.progressDialog.dismiss();
        FollowUpQuestionActivity followUpQuestionActivity = this.activity;
        // An SSL handshake failure uses popupError8 and any other throwable uses popupError3; both
        // open the comment once dismissed.
        if (e instanceof SSLHandshakeException) {
            followUpQuestionActivity.dialog = DialogFactory.createWebApiErrorDialog(followUpQuestionActivity, followUpQuestionActivity.getString(R.string.popupError8));
        } else if (e instanceof UsageRecordNotPermittedException) {
            // No dialog: go straight on to the follow-up comment
            followUpQuestionActivity.dialog = null;
            FollowUpQuestionActivity.openFollowUpComment(followUpQuestionActivity);
        } else {
            followUpQuestionActivity.dialog = DialogFactory.createWebApiErrorDialog(followUpQuestionActivity, followUpQuestionActivity.getString(R.string.popupError3));
        }
        Dialog dialog = this.activity.dialog;
        // The dialog is null only in the UsageRecordNotPermittedException branch, which has
        // already opened the comment.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    FollowUpQuestionActivity.openFollowUpComment(PostEventCallback.this.activity);
                }
            });
            this.activity.dialog.show();
        }
    }

    @Override
    public void onFailure(CommonErrorRes res) {
        this.activity.progressDialog.dismiss();
        FollowUpQuestionActivity followUpQuestionActivity = this.activity;
        // Server-reported failures get the popupError5 dialog; its dismissal is handled by a
        // DialogDismissDispatcher built from this callback and 3.
        followUpQuestionActivity.dialog = DialogFactory.createWebApiErrorDialog(followUpQuestionActivity, followUpQuestionActivity.getString(R.string.popupError5));
        Dialog dialog = this.activity.dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogDismissDispatcher(this, 3));
            this.activity.dialog.show();
        }
    }

    @Override
    public void onSuccess(Response<PostEventRes> body) {
        this.activity.progressDialog.dismiss();
        if (body.body() != null) {
            if (((PostEventRes) body.body()).getAwardPoint() > 0) {
                FollowUpQuestionActivity followUpQuestionActivity = this.activity;
                WebApiManager instance = WebApiManager.INSTANCE;
                // The point dialog gets the cached current point, the award from the reply and the
                // cached exchange point, all read from the WebApiManager singleton.
                followUpQuestionActivity.dialog = DialogFactory.createPointGetDialog(followUpQuestionActivity, instance.getCacheData().getPoint(), ((PostEventRes) body.body()).getAwardPoint(), instance.getCacheData().getExchangePoint());
                this.activity.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FollowUpQuestionActivity.openFollowUpComment(PostEventCallback.this.activity);
                    }
                });
                this.activity.dialog.show();
                return;
            }
            // With an award of zero or less, the comment opens without any dialog.
            FollowUpQuestionActivity.openFollowUpComment(this.activity);
        }
    }
}
