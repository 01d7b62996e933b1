/*
 * Runnable that auto-selects today's cell on the calendar screen. It takes the fragment shown at
 * the pager's current page and stores that fragment's adapter as the activity's current month
 * data. It then makes the fragment selectable. Only while the activity's isIdle flag is set, it
 * clicks each grid cell whose date is today and whose adapter view is enabled, and sets
 * isSuspended.
 */
package app.brushing;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.jalvivo.JalviVoPagerAdapter;
import jp.zennolor.teeth.doltz.CalendarActivity;
import ui.notification.CalendarFragment;

public final class CalendarAutoSelectTask implements Runnable {
  public final CalendarActivity activity;

  @Override
  public final void run() {
    JalviVoPagerAdapter pagerAdapter = activity.calendarStateAdapter;
    ViewPager viewPager = activity.viewPager;
    CalendarFragment fragment = (CalendarFragment)pagerAdapter.getFragment(
      viewPager,
      viewPager.getCurrentItem());
    activity.currentMonthInfo = fragment.calendarAdapter;
    // If the current page's fragment has no adapter yet, currentMonthInfo is left null and the
    // fragment's selectable flag is not changed.
    if (activity.currentMonthInfo == null) return;

    GridView gridView = fragment.gridView;
    fragment.selectable = true;
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    Date currentDate = new Date();
    if (!activity.isIdle) return;

    for (int i = 0; i < activity.currentMonthInfo.getCount(); i++) {
      Date itemDate = (Date)activity.currentMonthInfo.getItem(i);
      String itemDateStr = dateFormat.format(itemDate);
      String currentDateStr = dateFormat.format(currentDate);
      // Dates are compared as dd/MM/yyyy strings, so the time of day is ignored: an item dated 5
      // March 09:00 matches a current time of 5 March 23:59.
      if (itemDateStr.equals(currentDateStr)) {
        View view = gridView.getChildAt(i);
        // A cell with no child view at index i is skipped rather than clicked.
        if (view != null) {
          View adapterView = activity.currentMonthInfo.getView(i, view, gridView);
          if (adapterView.isEnabled()) {
            gridView.performItemClick(gridView.getChildAt(i), i, 0L);
            activity.isSuspended = true;
          }
        }
      }
    }
  }

  public CalendarAutoSelectTask(CalendarActivity activity) {
    this.activity = activity;
  }
}
