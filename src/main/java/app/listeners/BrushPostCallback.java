/*
 * Receives the result of posting a brush record from the JalviVo screen. On a success with a body,
 * it resets the alarms for that brush number and schedules the check and change notifications from
 * the brush and date captured at construction. It then reloads the brush data on the activity.
 * Failure and error follow the shared dialog pattern: dismiss the progress dialog, show an error
 * dialog held in the activity's alertDialog, and clear that field on dismiss.
 */
package app.listeners;

import android.content.DialogInterface;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Response;
import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushRes;
import ui.notification.ProgressDialogFragment;

public final class BrushPostCallback implements WebApiManager.ResponseCallback<PostBrushRes> {
    public final JalviVoActivity activity;
    public final ProgressDialogFragment dialogFragment;
    /**
     * The brush and date come from when the request was made. After success they drive the
     * notification scheduling; nothing is read from the response body except the null check.
     */
    public final Brush brush;
    public final long brushDate;

    @Override
    public final void onSuccess(Response<PostBrushRes> response) {
        this.dialogFragment.dismiss();
        if (response.body() == null) {
            return;
        }

        // The existing alarms for this brush number are reset first. Then the check and change
        // notifications are scheduled from brushDate, with both calls passing true as their last
        // argument.
        this.activity.resetBrushAlarms(brush.getBrushNumber());
        this.activity.scheduleCheckNotification(brush.getBrushNumber(), this.brushDate, this.brush.getBrushCheck(), true);
        this.activity.scheduleChangeNotification(this.brush.getBrushNumber(), this.brushDate, true);

        // The refresh comes last, after the alarm and notification calls have run.
        this.activity.refreshBrushData();
    }
    @Override
    public final void onFailure(CommonErrorRes failureResponse) {
        this.dialogFragment.dismiss();
        // エラーダイアログを表示
        this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError5));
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
        this.dialogFragment.dismiss();
        // SSL handshake failures show popupError8 and other errors show popupError3.
        // UsageRecordNotPermittedException leaves alertDialog null, so the check below shows
        // nothing.
        if (error instanceof SSLHandshakeException) {
            this.activity.alertDialog = DialogFactory.createWebApiErrorDialog(this.activity,this.activity.getString(R.string.popupError8));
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

    public BrushPostCallback(JalviVoActivity activity, ProgressDialogFragment dialogFragment, Brush brush, long brushDate) {
        this.activity = activity;
        this.dialogFragment = dialogFragment;
        this.brush = brush;
        this.brushDate = brushDate;
    }
}
