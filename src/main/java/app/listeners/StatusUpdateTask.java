/*
 * Updates the measuring screen from one AngleState reading. It shows a pressure or movement
 * warning text, sets a matching card border, and schedules the warning text to hide when no alert
 * is active. Whether text and border appear is gated by the notificationSettingPress and
 * notificationSettingMove preferences, which count as on when absent. A minLevel of 1 takes
 * priority over movement; minLevel 2 changes only the border. For example, minLevel 2 with
 * maxLevel 3 shows the movement text but the warning border.
 */
package app.listeners;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.panasonic.oraldoltz.R;

import app.timer.TimerEngine;
import app.trend.AngleState;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import ui.notification.HideTagRunnable;
import ui.notification.VideoPlayerFragment;

public final class StatusUpdateTask implements Runnable {
    public StatusUpdateTask(final MainActivity activity, final AngleState state) {
        this.activity = activity;
        this.state = state;
    }

    /** MainActivity */
    public final MainActivity activity;
    /** 角度状態 */
    public final AngleState state;

    @Override
    public void run() {
        // 測定画面の取得に失敗する場合は何もしない
        final VideoPlayerFragment fragment = this.activity.getMeasureFragment();
        // Without a measuring fragment nothing is updated, not even the border.
        if (fragment == null) {
            return;
        }

        final AngleState angleState = this.state;
        if (TimerEngine.instance == null) {
            // Creates the shared timer engine on first use.
            TimerEngine.instance = new TimerEngine();
        }
        final int counter = TimerEngine.instance.counter;

        boolean isEnabled = false;
        if (fragment.angleErrorView.getVisibility() == View.VISIBLE) {
            fragment.angleErrorView.setVisibility(View.INVISIBLE);
        }
        // Pressure wins: when minLevel is 1, movement is not checked for the text.
        if (angleState.minLevel == 1) {
            // 押し付けを表示する場合
            if (ApplicationCustom.prefs.getInt("notificationSettingPress", 1) == 1) {
                // 通知文言装飾の設定
                fragment.pressedStateText.setBackgroundColor(fragment.getResources().getColor(R.color.stronger, null));
                fragment.pressedStateText.setTextColor(fragment.getResources().getColor(R.color.base2, null));
                fragment.pressedStateText.setText(R.string.textPressedStateError);
                fragment.pressedStateText.setVisibility(View.VISIBLE);
            }
            // Counts as an alert even when the setting hides the text, so no hide is scheduled for
            // this reading.
            isEnabled = true;
        } else {
            // 移動を表示する場合
            if (angleState.maxLevel == 1
                    || angleState.maxLevel == 2
                    || angleState.maxLevel == 3) {
                if (ApplicationCustom.prefs.getInt("notificationSettingMove", 1) == 1) {
                    // 通知文言装飾の設定
                    fragment.pressedStateText.setBackgroundColor(fragment.getResources().getColor(R.color.moveError, null));
                    fragment.pressedStateText.setTextColor(fragment.getResources().getColor(R.color.base2, null));
                    fragment.pressedStateText.setText(R.string.textMoveStateError);
                    fragment.pressedStateText.setVisibility(View.VISIBLE);
                }
                isEnabled = true;
            }
        }

        // PressedStateViewおよびフォントの表示設定
        if (!isEnabled) {
            if (fragment.angleErrorView.getVisibility() == View.VISIBLE) {
                fragment.angleErrorView.setVisibility(View.INVISIBLE);
            }
            // Hiding is scheduled only for text that is not already invisible.
            if (fragment.pressedStateText.getVisibility() != View.INVISIBLE) {
                // The background thread is created once per fragment and reused afterwards.
                if (fragment.workerThread == null) {
                    fragment.workerThread = new HandlerThread("background-thread");
                    fragment.workerThread.start();
                }
                // A delayed hide is posted only when no handler exists yet; with a handler already
                // set, no new hide is queued here.
                if (fragment.delayHandler == null) {
                    fragment.delayHandler = new Handler(fragment.workerThread.getLooper());
                    fragment.delayedTask = new HideTagRunnable(fragment);
                    // After 2000 ms HideTagRunnable runs on the background looper.
                    fragment.delayHandler.postDelayed(fragment.delayedTask, 2000L);
                }
            }
        }
        final int bgID;
        // The border follows a separate order: minLevel 1 gives the error border, minLevel 2 the
        // warning border, then maxLevel 1 to 3 the move border.
        if (this.state.minLevel == 1) {
            // エラー枠線描画 or 枠線なしの設定
            if (ApplicationCustom.prefs.getInt("notificationSettingPress", 1) == 1) {
                bgID = R.drawable.card_border_err;
                // With the setting off, the current background is left unchanged.
                fragment.setBackgroundRes(bgID);
            }
        } else {
            if (this.state.minLevel == 2) {
                // 警告枠線描画 or 枠線なしの設定
                if (ApplicationCustom.prefs.getInt("notificationSettingPress", 1) == 1) {
                    bgID = R.drawable.card_border_warn;
                    // minLevel 2 sets a border even though it shows no text above.
                    fragment.setBackgroundRes(bgID);
                }
            } else if (this.state.maxLevel == 1
                    || this.state.maxLevel == 2
                    || this.state.maxLevel == 3) {
                // 移動枠線描画 or 枠線なしの設定
                if (ApplicationCustom.prefs.getInt("notificationSettingMove", 1) == 1) {
                    bgID = R.drawable.card_move_border_err;
                    fragment.setBackgroundRes(bgID);
                }
            } else {
                // 枠線なしの設定
                fragment.pressedStateView.setBackground(null);
            }
        }
    }
}
