/*
 * Shows one alert with a single OK button on MainActivity, unless its dialog field already holds a
 * dialog that is showing. Before that it sets MainActivity.isAdvancing and, when routineList has
 * entries, puts the measure fragment into state 3 with that playlist. The message is chosen from
 * the pointType of the setting that matches currentMode. The close button gets a
 * MenuClickListener, a MainDismissListener is attached, and a ResponseTimeoutTask is scheduled on
 * a fresh Timer while holding the activity's lock.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import app.listeners.MainDismissListener;
import ui.notification.VideoPlayerFragment;

import com.panasonic.oraldoltz.R;

import java.util.Timer;

public final class MainActivityShowDialogRunnable implements Runnable {
    public final MainActivity mainActivity;

    @Override
    public final void run() {
        MainActivity mainAct = this.mainActivity;
        // The dialog field is shared with other MainActivity code; building a new alert only when
        // it is null or hidden keeps a second alert from stacking on the first.
        if (mainAct.dialog == null || !mainAct.dialog.isShowing()) {
            MainActivity.isAdvancing = true;

            if (!this.mainActivity.routineList.isEmpty() && this.mainActivity.routineList != null) {
                VideoPlayerFragment fragment = this.mainActivity.getMeasureFragment();
                if (fragment != null) {
                    fragment.state = 3;
                    fragment.videoPlaying = false;
                    fragment.setPlaylist(this.mainActivity.routineList);
                }
            }
            LayoutInflater inflater = (LayoutInflater) this.mainActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View layout = inflater.inflate(R.layout.alert_dialog_layout, null);
                Button btnPositive = layout.findViewById(R.id.btn_positive);
                Button btnNegative = layout.findViewById(R.id.btn_negative);
                Button btnClose = layout.findViewById(R.id.btn_close);

                TextView txtDialogMsg = layout.findViewById(R.id.txt_dialog_message);
                // 現在のコースの設定からブラシの種類を取得する
                int duty;
                // Modes 1, 2 and 3 read pointType from their own setting, and any other mode gives
                // 0; e.g. currentMode 5 yields duty 0 and so ChgPointBrushMsg. Only duty 1 picks
                // ChgPointExtraFineBrushMsg.
                if (1 == mainActivity.currentMode) {
                    duty = mainActivity.modeOneSetting.modeSource.pointType;
                } else if (2 == mainActivity.currentMode) {
                    duty = mainActivity.modeTwoSetting.modeSource.pointType;
                } else if (3 != mainActivity.currentMode) {
                    duty = 0;
                } else {
                    duty = mainActivity.modeThreeSetting.modeSource.pointType;
                }
                txtDialogMsg.setText(1 == duty ? R.string.ChgPointExtraFineBrushMsg : R.string.ChgPointBrushMsg);
                // Only the close button is shown, labelled with the buttonOk string, and
                // setCancelable(false) below means back or an outside tap cannot close the alert.
                btnPositive.setVisibility(View.GONE);
                btnNegative.setVisibility(View.GONE);
                btnClose.setVisibility(View.VISIBLE);
                btnClose.setText(mainActivity.getString(R.string.buttonOk));
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
                builder.setView(layout);
                builder.setCancelable(false);

                mainActivity.dialog = builder.create();

                btnClose.setOnClickListener(new MenuClickListener(this.mainActivity));
                mainActivity.dialog.show();
                // The dismiss listener is set after show(); it still fires when the dialog is
                // later dismissed.
                mainActivity.dialog.setOnDismissListener(new MainDismissListener(mainActivity));

                // Existing session timers are cancelled before a new Timer is stored in
                // timeoutTimer. The delay is 0x14 * 3 * 1000 = 20 * 3 * 1000 = 60000 ms, one
                // minute after the alert appears.
                synchronized (this.mainActivity) {
                    mainActivity.cancelSessionTimers();
                    mainActivity.timeoutTimer = new Timer();
                    mainActivity.timeoutTask = this.mainActivity.new ResponseTimeoutTask();
                    mainActivity.timeoutTimer.schedule(mainActivity.timeoutTask, 0x14 * 3 * 1000);
                }

            }
        }
    }

    public MainActivityShowDialogRunnable(MainActivity mainActivityCtx, int i) {
        mainActivity = mainActivityCtx;
    }
}
