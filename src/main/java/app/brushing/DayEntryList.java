package app.brushing;

import java.util.ArrayList;

/**
 * One day of a calendar month file: its brushing entries, the day of month, and whether brushing
 * was done and the brush changed that day (CalendarStorage.loadDayRecord fills it).
 */
public final class DayEntryList {
    public final ArrayList<SleepRingData> entries = new ArrayList<>();
    public int day;
    public boolean implementation;
    public boolean brushChange;

    public ArrayList<SleepRingData> getEntries() {
        return entries;
    }

    public int getDay() {
        return day;
    }
}
