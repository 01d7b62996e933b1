/*
 * Click listener that closes the calendar screen by finishing the activity it was given.
 */
package app.brushing;

import android.view.View;

import jp.zennolor.teeth.doltz.CalendarActivity;

public final class CalendarCloseListener implements View.OnClickListener {
    public final CalendarActivity activity;

    public CalendarCloseListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
