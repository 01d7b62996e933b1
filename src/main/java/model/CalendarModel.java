package model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month window of the calendar screen. currentCalendar is the month shown (the centre of a window
 * of pageCount months); getDays gives its 6-week grid, starting on the Sunday on or before the 1st.
 */
public final class CalendarModel {
    public final int pageCount;
    public Calendar currentCalendar = Calendar.getInstance();

    public CalendarModel(int pageCount) {
        this.pageCount = pageCount;
    }

    /** The first day (00:00) of the month offset months away from the current one. */
    public Calendar getCalendarAt(int offset) {
        Calendar month = (Calendar) currentCalendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, offset);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        return month;
    }

    /** The 42 days (6 weeks) of the grid of the current month. */
    public List<Date> getDays() {
        Calendar day = getCalendarAt(0);
        day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        ArrayList<Date> days = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            days.add(day.getTime());
            day.add(Calendar.DATE, 1);
        }
        return days;
    }

    /** Whether the date lies in the current month. */
    public boolean isAvailable(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && cal.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH);
    }
}
