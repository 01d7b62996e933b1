/*
 * TimerTask that runs on the Timer's thread, so it hands a DisconnectedRunnable for the view, with
 * argument 9, to the activity's UI thread instead of touching the view itself.
 */
package app.listeners;

import android.view.View;

import app.core.DisconnectedRunnable;

import java.util.TimerTask;

/**
 * 指定ビューに対する処理をUIスレッドで実行するタイマータスク。
 */
public final class ClickDelayTimerTask extends TimerTask {

    public static final int ZERO = 0;

    public final DialogBaseActivity activity;
    public final View view;

    public ClickDelayTimerTask(DialogBaseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new DisconnectedRunnable(view, 9));
    }
}
