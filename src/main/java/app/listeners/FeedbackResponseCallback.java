/*
 * Handles the web API result for the feedback screen and dismisses the activity's waitDialog first
 * on every path. A success whose body has a positive award point opens a point dialog built from
 * cached point totals. A failure response shows popupError4. Thrown errors show popupError8 for
 * SSL handshake and popupError3 for anything else, except UsageRecordNotPermittedException, which
 * shows nothing. Each dialog shown stays in the activity's alertDialog field until its dismiss
 * listener sets the field to null.
 */
package app.listeners;

import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Response;
import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.activity.FeedbackActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;

public final class FeedbackResponseCallback implements WebApiManager.ResponseCallback<PostEventRes> {
    public final FeedbackActivity activity;

    @Override
    public final void onSuccess(Response<PostEventRes> response) {
        this.activity.waitDialog.dismiss();
        // A success with no body ends here with nothing shown.
        if (response.body() == null) {
            return;
        }

        // ポイントを獲得した場合は獲得ダイアログを表示する
        if (response.body().getAwardPoint() > 0) {
            WebApiManager instance = WebApiManager.INSTANCE;
            // The dialog takes the cached point and exchange point from WebApiManager's cache,
            // plus the award from this response.
            this.activity.alertDialog = DialogFactory.createPointGetDialog(this.activity, instance.getCacheData().getPoint(),response.body().getAwardPoint(), instance.getCacheData().getExchangePoint());
            this.activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    activity.alertDialog = null;
                }
            });
            this.activity.alertDialog.show();
        }
    }

    @Override
    public final void onFailure(CommonErrorRes failureResponse) {
        this.activity.waitDialog.dismiss();
        // エラーダイアログを表示
        this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError4));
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
        this.activity.waitDialog.dismiss();
        // Each branch sets alertDialog, including the null case for
        // UsageRecordNotPermittedException, so no dialog from an earlier call is reshown below.
        if (error instanceof SSLHandshakeException) {
            this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError8));
        } else if (!(error instanceof UsageRecordNotPermittedException)) {
            this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError3));
        }else {
            this.activity.alertDialog=null;
        }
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

    public FeedbackResponseCallback(FeedbackActivity activity) {
        this.activity = activity;
    }
}
