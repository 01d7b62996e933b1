/*
 * Runs when a brush deletion is confirmed. It clears three per-brush flags in the PrefsFile
 * preferences and resets four alarms whose IDs derive from the brush's position in a fixed
 * brush-number map. It then logs an analytics event, shows a progress dialog and posts the delete
 * request through WebApiManager. The brush comes from the adapter, so selectedPosition must point
 * at the brush to delete and adapter.activity must be set before the click.
 */
package app.jalvivo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;
import app.brushing.AlarmScheduler;
import app.listeners.BrushDeleteCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

import ui.notification.ProgressDialogFragment;

public final class BrushDeleteClickListener implements View.OnClickListener {
    public final BrushCardAdapter adapter;
    public final AlertDialog dialog;

    public BrushDeleteClickListener(BrushCardAdapter adapter, AlertDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // ブラシカードマップ
        Map<String, List<String>> brushCards = new LinkedHashMap<>();
        brushCards.put("EW0810", new ArrayList<>(Arrays.asList("EW0810-W,-K", "トータルケアブラシ")));
        brushCards.put("EW0800", new ArrayList<>(Arrays.asList("EW0800-W,-K", "極細毛ブラシ(コンパクト)")));
        brushCards.put("EW0801", new ArrayList<>(Arrays.asList("EW0801-W,-K", "極細毛ブラシ(ラージ)")));
        brushCards.put("EW0820", new ArrayList<>(Arrays.asList("EW0820-W,-K", "クリーン&ホワイトブラシ")));
        brushCards.put("EW0861", new ArrayList<>(Arrays.asList("EW0861-W", "極細毛ポイント磨きブラシ")));
        brushCards.put("EW0860", new ArrayList<>(Arrays.asList("EW0860-W", "ポイント磨きブラシ")));
        brushCards.put("EW0941", new ArrayList<>(Arrays.asList("EW0941-W", "舌クリーニングブラシ")));
        brushCards.put("EW09104C", new ArrayList<>(Arrays.asList("EW09104C-W", "山切りブラシVヘッド")));
        brushCards.put("", new ArrayList<>(Arrays.asList("", "その他")));

        Context context = adapter.context;
        SharedPreferences prefs = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Keys are the brush number plus a suffix, e.g. "EW0810_CHANGE-FLAG"; getSelectedBrush
        // must not return null here or these calls throw.
        editor.putBoolean(adapter.getSelectedBrush().getBrushNumber()+"_CHANGE-FLAG",false);
        editor.putBoolean(adapter.getSelectedBrush().getBrushNumber() + "_CHANGE-FLAG2", false);
        editor.putBoolean(adapter.getSelectedBrush().getBrushNumber() + "_CHECKER-FLAG", false);
        editor.apply();

        int brushID = 0;
        int index = 0;
        // Example: "EW0801" matches at index 2; a number not among the keys, such as "EW-OTHER",
        // leaves brushID at 0 and so gets the same IDs as "EW0810".
        for (String key : brushCards.keySet()) {   //マップのキー順から対象ブラシのインデックスを算出する
            if (key.equals(adapter.getSelectedBrush().getBrushNumber())) {
                brushID = index;
                break;  // 対象データを見つけたらループを抜ける
            }
            index++;
        }

        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        //アラームID:インデックス＋固定値
        int alarmKeyId = brushID + 200;
        alarmScheduler.resetAlarm(alarmKeyId, true);

        int alarmKeyIdPeriodNear = brushID + 300;
        alarmScheduler.resetAlarm(alarmKeyIdPeriodNear, true);

        int alarmKeyIdPeriodLimit = brushID + 500;
        alarmScheduler.resetAlarm(alarmKeyIdPeriodLimit, true);

        int alarmKeyIdUseCount = brushID + 600;
        alarmScheduler.resetAlarm(alarmKeyIdUseCount, true);

        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
        analyticsTracker.logEvent("TRANS_BRUSH_DELETE", "");

        JalviVoActivity activity = adapter.activity;
        Brush selectedBrush = adapter.getSelectedBrush();
        // Throws before the progress dialog appears when the adapter's activity was never set.
        Objects.requireNonNull(activity);
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(activity.getSupportFragmentManager(), "JalviVoActivityDialog");
        WebApiManager webApiManager = WebApiManager.INSTANCE;
        // The activity is set as the listener of the shared WebApiManager instance before the
        // request; BrushDeleteCallback receives the progress dialog and the brush.
        webApiManager.setListener(activity);
        String brushNumber = selectedBrush.getBrushNumber();
        webApiManager.postBrushDelete(brushNumber, new BrushDeleteCallback(activity, progressDialogFragment, selectedBrush));
        // The confirmation dialog closes right away, without waiting for the server's reply.
        dialog.dismiss();
    }
}
