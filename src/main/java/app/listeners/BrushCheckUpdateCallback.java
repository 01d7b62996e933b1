/*
 * Receives the reply to a brush update request made from the brush check result screen. Each
 * outcome first closes the progress dialog. Errors and failures then put an error dialog into the
 * activity's alertDialog field, and that dialog's dismiss listener clears the field again. A
 * success with check result 1 and replacement notifications enabled takes the brush type's
 * position in a fixed ordered list and derives alarm values from it. It then sets preference
 * flags, schedules two alarms, resets a third, and drops the stored notification and induction
 * entries for that type. Every success then marks the check result as done and closes the screen.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.net.ssl.SSLHandshakeException;

import app.brushing.AlarmScheduler;
import app.brushing.InductionStore;
import app.brushing.NotificationStore;
import app.input.DialogFactory;
import retrofit2.Response;
import util.PreferenceUtils;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushRes;
import ui.notification.ProgressDialogFragment;

/**
 * Handles the brush update reply from the check result screen. A returnMode of 2 opens the
 * JalviVo screen after this one finishes.
 */
public final class BrushCheckUpdateCallback implements WebApiManager.ResponseCallback<PutBrushRes> {
    /**
     * Screen whose dialog field, brush type and check result this callback reads and writes.
     */
    public final BrushCheckResultActivity activity;
    /**
     * Progress indicator shown while the request runs; it is dismissed first in every callback
     * method.
     */
    public final ProgressDialogFragment dialogController;
    /**
     * Any value other than 2 just closes the screen on success.
     */
    public final int returnMode;

    public BrushCheckUpdateCallback(BrushCheckResultActivity brushCheckResultActivity, ProgressDialogFragment progressDialogFragment, int i) {
        this.activity = brushCheckResultActivity;
        this.dialogController = progressDialogFragment;
        this.returnMode = i;
    }

    @Override
    public void onError(Throwable e) {
        this.dialogController.dismiss();
        BrushCheckResultActivity brushCheckResultActivity = this.activity;
        AlertDialog errorDialog;
        // An SSL handshake failure gets popupError8, UsageRecordNotPermittedException gets no
        // dialog, and any other throwable gets popupError3.
        if (e instanceof SSLHandshakeException) {
            errorDialog = DialogFactory.createWebApiErrorDialog(brushCheckResultActivity, brushCheckResultActivity.getString(R.string.popupError8));
        } else if (e instanceof UsageRecordNotPermittedException) {
            // A null here also overwrites any earlier alertDialog reference, and the show step
            // below is skipped.
            errorDialog = null;
        } else {
            errorDialog = DialogFactory.createWebApiErrorDialog(brushCheckResultActivity, brushCheckResultActivity.getString(R.string.popupError3));
        }
        brushCheckResultActivity.alertDialog = errorDialog;
        Dialog dialog = this.activity.alertDialog;
        if (dialog != null) {
            // Clearing the field on dismiss lets the activity treat a null alertDialog as no error
            // dialog being open.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    BrushCheckUpdateCallback.this.activity.alertDialog = null;
                }
            });
            this.activity.alertDialog.show();
        }
    }

    @Override
    public void onFailure(CommonErrorRes res) {
        // A server-reported error always produces the popupError5 dialog, with the same clearing
        // on dismiss.
        this.dialogController.dismiss();
        BrushCheckResultActivity brushCheckResultActivity = this.activity;
        brushCheckResultActivity.alertDialog = DialogFactory.createWebApiErrorDialog(brushCheckResultActivity, brushCheckResultActivity.getString(R.string.popupError5));
        this.activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BrushCheckUpdateCallback.this.activity.alertDialog = null;
            }
        });
        this.activity.alertDialog.show();
    }

    @Override
    public void onSuccess(Response<PutBrushRes> body) {
        this.dialogController.dismiss();
        // The update work runs only for check result 1 with the BrushReplaceTimeNotify preference
        // on; the preference counts as on when it was never set.
        if (this.activity.brushCheckResult == 1 && ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)) {
            AlarmScheduler servieceAlarm = new AlarmScheduler(this.activity);
            String title = this.activity.getString(R.string.jalvivo_notification_change_title);
            // LinkedHashMap keeps insertion order, so each key's position, and every number
            // derived from it below, stays fixed.
            LinkedHashMap brushMap = new LinkedHashMap<>();
            brushMap.put("EW0810", new ArrayList<>(Arrays.asList(new String[]{"EW0810-W,-K", "\u30c8\u30fc\u30bf\u30eb\u30b1\u30a2\u30d6\u30e9\u30b7"})));
            brushMap.put("EW0800", new ArrayList<>(Arrays.asList(new String[]{"EW0800-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30b3\u30f3\u30d1\u30af\u30c8)"})));
            brushMap.put("EW0801", new ArrayList<>(Arrays.asList(new String[]{"EW0801-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30e9\u30fc\u30b8)"})));
            brushMap.put("EW0820", new ArrayList<>(Arrays.asList(new String[]{"EW0820-W,-K", "\u30af\u30ea\u30fc\u30f3&\u30db\u30ef\u30a4\u30c8\u30d6\u30e9\u30b7"})));
            brushMap.put("EW0861", new ArrayList<>(Arrays.asList(new String[]{"EW0861-W", "\u6975\u7d30\u6bdb\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7"})));
            brushMap.put("EW0860", new ArrayList<>(Arrays.asList(new String[]{"EW0860-W", "\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7"})));
            brushMap.put("EW0941", new ArrayList<>(Arrays.asList(new String[]{"EW0941-W", "\u820c\u30af\u30ea\u30fc\u30cb\u30f3\u30b0\u30d6\u30e9\u30b7"})));
            brushMap.put("EW09104C", new ArrayList<>(Arrays.asList(new String[]{"EW09104C-W", "\u5c71\u5207\u308a\u30d6\u30e9\u30b7V\u30d8\u30c3\u30c9"})));
            brushMap.put("", new ArrayList<>(Arrays.asList(new String[]{"", "\u305d\u306e\u4ed6"})));
            // Position of the selected brush in the list; 0 when it is not listed
            Iterator it = brushMap.keySet().iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = 0;
                    break;
                }
                // Example: for jalviVoType EW0801 the loop stops at the third key, with i = 2.
                if (((String) it.next()).equals(this.activity.jalviVoType)) {
                    break;
                }
                i++;
            }
            PreferenceUtils.putBoolean(ApplicationCustom.prefs, "INDUCTION", true);
            ApplicationCustom.prefs.edit().putBoolean("INSTANT_NOTIFICATION_NG", true).apply();
            // The position is offset by 600 and by 300 for the two alarms, with first arguments 0
            // and 7. With i = 2 the second arguments are 602 and 302.
            servieceAlarm.scheduleAlarm(0, i + 600, title, this.activity.jalviVoType);
            servieceAlarm.scheduleAlarm(7, i + 300, title, this.activity.jalviVoType);
            (BrushCheckResultActivity.notificationStore = NotificationStore.getInstance(this.activity.getApplicationContext())).load(this.activity.getApplicationContext());
            BrushCheckResultActivity.notificationStore.removeById(this.activity.jalviVoType + "_brush_check");
            (BrushCheckResultActivity.inductionStore = InductionStore.getInstance(this.activity.getApplicationContext())).load(this.activity.getApplicationContext());
            BrushCheckResultActivity.inductionStore.removeItemsFor(this.activity.jalviVoType);
            // The reset uses the position plus 200, so i = 2 resets 202.
            i += 200;
            servieceAlarm.resetAlarm(i, true);
        }
        // Set on every success, whether or not the brush update branch ran.
        PreferenceUtils.putBoolean(ApplicationCustom.prefs, "CHECK_RESULT", true);
        // finish() only marks the screen to close, so the next screen can still be started from
        // here afterwards.
        this.activity.finish();
        if (this.returnMode == 2) {
            Intent intent = new Intent(this.activity.getApplicationContext(), JalviVoActivity.class);
            this.activity.startActivity(intent);
        }
    }
}
