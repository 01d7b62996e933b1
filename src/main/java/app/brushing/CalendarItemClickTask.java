/*
 * Deferred click on one calendar grid cell. When run, it asks the activity's current month adapter
 * to render the cell at the stored position, and goes on only if that view is enabled.
 */
package app.brushing;

import android.view.View;
import android.widget.GridView;

import jp.zennolor.teeth.doltz.CalendarActivity;

public final class CalendarItemClickTask implements Runnable {
    public final CalendarActivity activity;
    public final GridView gridView;
    public final int position;
    public final View view;

    public CalendarItemClickTask(CalendarActivity activity, int pos, View view, GridView gridView) {
        this.activity = activity;
        this.position = pos;
        this.view = view;
        this.gridView = gridView;
    }

    @Override
    public final void run() {
        // Needs currentMonthInfo to be set, as CalendarAutoSelectTask does; a null adapter throws
        // here.
        if(!this.activity.currentMonthInfo.getView(this.position, this.view, this.gridView).isEnabled()) {
            return;
        }

        // The old selected date is cleared before loadDayDetails runs. The click is then forwarded
        // to the grid so its item-click listener sees the same position.
        this.activity.selectedDate = null;
        this.activity.loadDayDetails(this.position);
        this.gridView.performItemClick(this.view, this.position, 0L);
    }
}
