/*
 * Click listener that opens JalviVoActivity from the calendar screen, ignoring repeat taps that
 * come within 200 ms of the last accepted one.
 */
package app.brushing;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.CalendarActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;

public final class JalviVoClickListener implements View.OnClickListener {
    public final CalendarActivity activity;
    public long lastClickTime;

    public JalviVoClickListener(CalendarActivity activity) {
        this.activity = activity;
        this.lastClickTime = -1L;
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at -1, so the first tap always passes. If a tap is accepted at 1000
        // ms, a tap at 1150 is dropped and one at 1200 opens the activity again. Dropped taps do
        // not move lastClickTime.
        if ((this.lastClickTime <= 0L || now - this.lastClickTime >= 200L)) {
            this.lastClickTime = now;
            Intent intent = new Intent(this.activity.getApplicationContext(), JalviVoActivity.class);
            this.activity.startActivity(intent);
        }
    }
}
