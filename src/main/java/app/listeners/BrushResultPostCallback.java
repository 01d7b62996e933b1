/*
 * All three callbacks start by dismissing the loading dialog, and onError and onFailure show the
 * same error dialogs through activity.alertDialog as BrushManagementCallback. onSuccess first
 * handles alarms when brushCheckResult is 1 and the BrushReplaceTimeNotify preference is on, which
 * it is by default. It then sets CHECK_RESULT and either posts BrushResultDialogRunnable for a
 * positive award or finishes and opens JalviVoActivity itself.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Response;
import app.brushing.AlarmScheduler;
import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushRes;
import ui.notification.ProgressDialogFragment;
import util.PreferenceUtils;

/**
 * Handles the reply to posting a brush-check result. Success may schedule replacement alarms, then
 * leads to the point dialog or to JalviVoActivity. Errors show a message dialog.
 */
public final class BrushResultPostCallback implements WebApiManager.ResponseCallback<PostBrushRes> {
    public final BrushCheckResultActivity activity;
    public final ProgressDialogFragment loadingController;

    @Override
    public void onError(Throwable e) {
        loadingController.dismiss();
        // SSL handshake failures show popupError8, UsageRecordNotPermittedException shows nothing,
        // and everything else shows popupError3.
        if (e instanceof SSLHandshakeException) {
            activity.alertDialog = DialogFactory.createWebApiErrorDialog(activity, activity.getString(R.string.popupError8));
        } else if (e instanceof UsageRecordNotPermittedException) {
            activity.alertDialog = null;
        } else {
            activity.alertDialog = DialogFactory.createWebApiErrorDialog(activity, activity.getString(R.string.popupError3));
        }
        if (activity.alertDialog != null) {
            // The field is cleared on dismiss, so a null alertDialog means no error dialog is
            // showing.
            activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    activity.alertDialog = null;
                }
            });
            activity.alertDialog.show();
        }
    }

    @Override
    public void onFailure(CommonErrorRes error) {
        loadingController.dismiss();
        // Any server error response maps to popupError5.
        activity.alertDialog = DialogFactory.createWebApiErrorDialog(activity, activity.getString(R.string.popupError5));
        activity.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                activity.alertDialog = null;
            }
        });
        activity.alertDialog.show();
    }

    @Override
    public void onSuccess(Response<PostBrushRes> res) {
        loadingController.dismiss();
        // Only a brushCheckResult of exactly 1 reaches the alarm block; other values go straight
        // to the flag and navigation below.
        if (activity.brushCheckResult == 1) {
            if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)) {
                AlarmScheduler scheduler = new AlarmScheduler(activity);
                String cTitle = activity.getString(R.string.jalvivo_notification_change_title);

                // Insertion order matters here: the loop below uses each key's position, so
                // reordering these puts changes the values handed to the scheduler.
                LinkedHashMap<String, ArrayList<String>> brushIntervalMap = new LinkedHashMap<String, ArrayList<String>>();
                brushIntervalMap.put("EW0810", new ArrayList<String>(Arrays.asList("EW0810-W,-K", "トータルケアブラシ")));
                brushIntervalMap.put("EW0800", new ArrayList<String>(Arrays.asList("EW0800-W,-K", "極細毛ブラシ(コンパクト)")));
                brushIntervalMap.put("EW0801", new ArrayList<String>(Arrays.asList("EW0801-W,-K", "極細毛ブラシ(ラージ)")));
                brushIntervalMap.put("EW0820", new ArrayList<String>(Arrays.asList("EW0820-W,-K", "クリーン&ホワイトブラシ")));
                brushIntervalMap.put("EW0861", new ArrayList<String>(Arrays.asList("EW0861-W", "極細毛ポイント磨きブラシ")));
                brushIntervalMap.put("EW0860", new ArrayList<String>(Arrays.asList("EW0860-W", "ポイント磨きブラシ")));
                brushIntervalMap.put("EW0941", new ArrayList<String>(Arrays.asList("EW0941-W", "舌クリーニングブラシ")));
                brushIntervalMap.put("EW09104C", new ArrayList<String>(Arrays.asList("EW09104C-W", "山切りブラシVヘッド")));
                brushIntervalMap.put("", new ArrayList<String>(Arrays.asList("", "その他")));

                // Position of the brush in the table; 0 when it is not listed
                int headIndex = 0;
                boolean found = false;
                // headIndex counts the keys passed before the match. Example: jalviVoType EW0801
                // skips EW0810 and EW0800, so headIndex is 2 and the calls below get 602, 302 and
                // 202.
                for (String key : brushIntervalMap.keySet()) {
                    if (key.equals(activity.jalviVoType)) {
                        found = true;
                        break;
                    } else {
                        headIndex++;
                    }
                }
                // Without this reset an unmatched type would leave headIndex at 9, the table size.
                // After the reset such a type shares 0 with EW0810.
                if (!found) {
                    headIndex = 0;
                }
                // Both flags are written only on this alarm path, before any scheduling.
                PreferenceUtils.putBoolean(ApplicationCustom.prefs, "INDUCTION", true);
                ApplicationCustom.prefs.edit().putBoolean("INSTANT_NOTIFICATION_NG", true).apply();
                // Alarm ids are offset by the brush position
                scheduler.rescheduleAlarm(0, headIndex + 600, cTitle, activity.jalviVoType);
                scheduler.rescheduleAlarm(7, headIndex + 300, cTitle, activity.jalviVoType);
                scheduler.resetAlarm(headIndex + 200, true);
            }
        }
        // Written on every success, whether or not the alarm block ran.
        PreferenceUtils.putBoolean(ApplicationCustom.prefs, "CHECK_RESULT", true);
        Intent intent;
        // A null body is treated like zero points: finish and go straight to JalviVoActivity.
        if (res.body() != null) {
            // Only a strictly positive award shows the point dialog; zero or less finishes at
            // once.
            if (res.body().getAwardPoint() > 0) {
                BrushCheckResultActivity brushCheckResultActivity = activity;
                int awardPoint = res.body().getAwardPoint();
                Objects.requireNonNull(brushCheckResultActivity);
                // Finishing and opening JalviVoActivity wait until the point dialog is dismissed,
                // which BrushResultDialogRunnable handles.
                brushCheckResultActivity.runOnUiThread(new BrushResultDialogRunnable(brushCheckResultActivity, awardPoint));
            } else {
                activity.finish();
                intent = new Intent(activity.getApplicationContext(), JalviVoActivity.class);
                activity.startActivity(intent);
            }
        } else {
            activity.finish();
            intent = new Intent(activity.getApplicationContext(), JalviVoActivity.class);
            activity.startActivity(intent);
        }
    }

    public BrushResultPostCallback(BrushCheckResultActivity brushCheckResultActivity, ProgressDialogFragment progressDialogFragment) {
        this.activity = brushCheckResultActivity;
        this.loadingController = progressDialogFragment;
    }
}
