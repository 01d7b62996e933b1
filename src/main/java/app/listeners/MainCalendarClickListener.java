/*
 * Opens the calendar screen from the main screen, ignoring taps that come less than two seconds
 * after the last accepted one.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.CalendarActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainCalendarClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Time of the last accepted tap in milliseconds; -1 means no tap has been accepted yet.
     */
    public long lastClickTime;

    public MainCalendarClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.lastClickTime = -1;
    }

    @Override
    public void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        long lastClick = this.lastClickTime;
        // Ignore repeated taps within two seconds
        if (lastClick <= 0 || currentTimeMillis - lastClick >= 2000) {
            this.lastClickTime = currentTimeMillis;
            Intent intent = new Intent(this.activity.getApplicationContext(), CalendarActivity.class);
            this.activity.startActivity(intent);
        }
    }
}
