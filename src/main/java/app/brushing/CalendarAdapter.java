/*
 * Draws a calendar month as a grid of day cells, one per Date in CalendarModel's day list. Each
 * refresh through notifyDataSetChanged first rereads the displayed month's JSON file through
 * CalendarStorage to gather the days flagged as brush changes, and recomputes the next change date
 * 90 days after the saved change time; getView then paints every cell from that shared state.
 * Cells the model reports as unavailable are greyed and disabled, and only enabled cells can show
 * the check icon or the start tag. One selected cell view is tracked, so selecting a cell
 * deselects the one before it.
 */
package app.brushing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import model.CalendarModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public final class CalendarAdapter extends BaseAdapter {

    /**
     * Month and year label patterns, plus fileNameFormat, whose yyyy_MM stem with .json appended
     * names the month file that CalendarStorage reads and writes; SimpleDateFormat instances are
     * not thread-safe, so these shared ones suit one thread at a time.
     */
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("M\u6708", Locale.JAPAN);
    public static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy\u5e74", Locale.JAPAN);
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy_MM", Locale.JAPAN);

    /**
     * Replaced in the constructor by the model's own list, which then drives getCount, getItem and
     * getView.
     */
    public ArrayList<Date> days;
    public Context context;
    public CalendarModel model;
    /**
     * The single cell currently drawn as selected, or null; maintained by setCellSelected and
     * clearSelection.
     */
    public View selectedView;
    public CalendarStorage storage;
    public LayoutInflater inflater;
    /**
     * After updateBrushCycle, holds the next brush change date at midnight, and year and month
     * mirror its fields (month 0-based).
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * Day-of-month numbers that get the check icon in getView; while null, the icon loop is
     * skipped entirely.
     */
    public ArrayList<Integer> implementationDays = null;
    /**
     * Day-of-month numbers of the displayed month whose stored entry has brushChange true;
     * updateBrushCycle replaces it with a new list on every call, empty when the file is missing
     * or unreadable.
     */
    public ArrayList<Integer> brushChangeDays = null;
    public int year=0;
    public int month=0;
    /**
     * Selected date, compared in getView with the model's current month and year; month is 0-based
     * like Calendar.MONTH, and day 0 matches no cell.
     */
    public int selectedYear = 0;
    public int selectedMonth = 0;
    public int selectedDay = 0;
    /** Year, month (0-based) and day of the first use, set by CalendarFragment.setDate. */
    public int firstYear = 0;
    public int firstMonth = 0;
    public int firstDate = 0;


    /**
     * Building the storage also writes the current month's file when it is missing.
     */
    public CalendarAdapter(Context context) {
        this.days = new ArrayList<Date>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        model = new CalendarModel(5);
        // From here on days refers to the model's list, so the cell count follows the model.
        days = (ArrayList) model.getDays();

        storage = new CalendarStorage(this.context);
    }

    /**
     * Restores the previous cell's normal look and forgets it; with nothing selected it only
     * resets the field.
     */
    public void clearSelection() {
        if (selectedView != null) {
            setCellSelected(selectedView, false);
        }
        selectedView = null;
    }

    /**
     * Selecting first clears any earlier selection, so at most one cell carries the border and
     * bold text. Deselecting resets the text to the default typeface and the background to white
     * but leaves selectedView as it is; clearSelection does that part.
     */
    public void setCellSelected(View view, boolean isSelected) {
        if (isSelected) {
            clearSelection();
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.calender_border));
            TextView textView = view.findViewById(R.id.dateText);
            Typeface typeface = textView.getTypeface();
            // Keeps the cell's current font family and only adds bold.
            textView.setTypeface(typeface, Typeface.BOLD);
            selectedView = view;
        } else {
            TextView textView = view.findViewById(R.id.dateText);
            textView.setTypeface(null, Typeface.NORMAL);
            view.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Formats the model's displayed month, not today, so paging the calendar changes which file is
     * read; a single-digit month is padded, so month 3 gives an _03 suffix.
     */
    public String currentFileName() {
        return fileNameFormat.format(model.currentCalendar.getTime());
    }

    /**
     * Does two jobs: rebuilds brushChangeDays from the displayed month's file, then sets calendar
     * to the next brush change date. The start point is the brush change time saved by
     * CalendarStorage.markBrushChange, else the first-use time, else now; 90 days are added and
     * the time of day is zeroed.
     */
    public void updateBrushCycle() {
        String path = currentFileName();
        // ブラシ交換日を読み取る
        String filename = path + ".json";
        ArrayList<Integer> implementationDays = new ArrayList<>();

        try {
            JSONArray jsonArray = storage.readMonthFile(filename);
            // Caps the scan at 31 entries so an oversized file adds no days beyond a month's
            // length; a missing file reads as an empty array and yields no days.
            int length = Math.min(jsonArray.length(), 31);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                boolean implementation = jsonObject.getBoolean("brushChange");
                if (implementation) {
                    // Uses the stored day number, falling back to position i + 1 when it is
                    // missing or zero.
                    int dayNumber = storage.getDayNumber(jsonObject, i + 1);
                    implementationDays.add(dayNumber);
                }
            }
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        brushChangeDays = implementationDays;

        long brushChangeTime = ApplicationCustom.prefs.getLong("brushChangeTimeMillis", 0);

        // With neither preference saved, calendar starts from the current time before the
        // 90 days are added.
        if (brushChangeTime == 0) {
            long firstTime = ApplicationCustom.prefs.getLong("firstTimeMillis", 0);
            if (firstTime != 0) {
                calendar.setTimeInMillis(firstTime);
            } else {
                calendar.setTimeInMillis(System.currentTimeMillis());
            }
        } else {
            calendar.setTimeInMillis(brushChangeTime);
        }

        //交換時期を90日後に
        calendar.add(Calendar.DATE, 90);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // Rebuilding from the three date fields sets hour, minute and second to zero so the result
        // stands for a whole day.
        calendar.set(year, month, day,0,0,0);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        currentFileName();
        updateBrushCycle();
        super.notifyDataSetChanged();
    }

    /**
     * Reused by each getView call to read a cell's day of month.
     */
    public Calendar cellCalendar = Calendar.getInstance();

    //セルの中身はここで実装
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CellHolder holder;
        // Cells are sized from the parent: seven columns and six rows, with one density-scaled
        // pixel taken from each column's width and six from the total height. For a 700 by 600
        // pixel parent at density 2, width is 700/7 - 2 = 98 and height is (600 - 12)/6 = 98.
        float density = context.getResources().getDisplayMetrics().density;
        int cellWidth = parent.getWidth() / 7;
        float cellHeight = (parent.getHeight() - density * 6) / 6;

        //セルサイズ縦横対応
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; the holder
            // caches the child views so a recycled cell needs no further lookups.
            view = inflater.inflate(R.layout.calendar_cell, parent, false);
            holder = new CellHolder();
            holder.dateText = view.findViewById(R.id.dateText);
            holder.dateIcon = view.findViewById(R.id.dateIcon);
            holder.startTag = view.findViewById(R.id.tag_start);
            ImageView brushTag = view.findViewById(R.id.tag_brushcheck);

            view.setTag(holder);
            int viewWidth = (parent.getWidth() / 7) - (int) density;
            int viewHeight = (parent.getHeight() - (int) density * 6) / 6;
            view.setLayoutParams(new AbsListView.LayoutParams(viewWidth, viewHeight));
        } else {
            // A recycled view may still show markers from another day, so both are hidden before
            // this day's state is applied.
            holder = (CellHolder) view.getTag();
            holder.dateIcon.setVisibility(View.INVISIBLE);
            holder.startTag.setVisibility(View.INVISIBLE);
            if (view.getLayoutParams() != null) {
                // Resizes only when the stored height differs from the computed one, as happens
                // after the parent changes size between portrait and landscape.
                if (view.getLayoutParams().height != cellHeight) {
                    int viewWidth = (parent.getWidth() / 7) - (int) density;
                    int viewHeight = (parent.getHeight() - (int) density * 6) / 6;
                    view.setLayoutParams(new AbsListView.LayoutParams(viewWidth, viewHeight));
                }
            }
        }

        cellCalendar.setTime(days.get(position));
        int day = cellCalendar.get(Calendar.DAY_OF_MONTH);

        holder.dateText.setText(String.valueOf(day));

        //日曜を赤文字に、土曜を青文字に
        Calendar weekCalendar = Calendar.getInstance();
        weekCalendar.setTime(days.get(position));
        int dayOfWeek = weekCalendar.get(Calendar.DAY_OF_WEEK);
        // Sunday red, Saturday blue, other days black; a day outside the range gets a grey colour
        // below instead.
        int holidayColor = dayOfWeek != Calendar.SUNDAY ? dayOfWeek != Calendar.SATURDAY ? Color.BLACK : Color.BLUE : Color.RED;
        holder.dateText.setTextColor(holidayColor);

        // The model's isAvailable decides the range; out-of-range cells get the calendar1 colour
        // and are disabled, and that enabled state gates every marker below.
        boolean isWithinRange = model.isAvailable(days.get(position));
        view.setBackgroundColor(Color.WHITE);
        if (!isWithinRange) {
            holder.dateText.setTextColor(context.getColor(R.color.calendar1));
            view.setEnabled(false);
        } else {
            //表示期間内
            view.setEnabled(true);
        }
        boolean isEnabledCell = view.isEnabled();

        // Matches on the day-of-month number only; a disabled cell never shows the icon even when
        // its number matches.
        if (implementationDays != null) {
            for (int i = 0; i < implementationDays.size(); i++) {
                if (implementationDays.get(i).equals(day)) {
                    if (isEnabledCell) {//有効セルにのみ表示
                        holder.dateIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        // Reset on every bind because holders travel with recycled views across positions.
        holder.isBrushCheck = false;
        holder.isSelected = false;

        // Brush change days and the selection share the startTag view, so either can make it
        // visible; isBrushCheck and isSelected record which one did.
        if (brushChangeDays != null && !brushChangeDays.isEmpty()) {

            for (int i = 0; i < brushChangeDays.size(); i++) {
                if (brushChangeDays.get(i).equals(day)) {
                    if (isEnabledCell) {//有効セルにのみ表示
                        holder.startTag.setVisibility(View.VISIBLE);
                        holder.isBrushCheck = true;
                    }
                }
            }
        }

        // The selection is stored as a full date, so the tag appears only while the model shows
        // the selected month and year.
        if (day == selectedDay && model.currentCalendar.get(Calendar.MONTH) == selectedMonth && model.currentCalendar.get(Calendar.YEAR) == selectedYear) {
            if (isEnabledCell) {//有効セルにのみ表示
                holder.startTag.setVisibility(View.VISIBLE);
                holder.isSelected = true;

            } else {
                holder.startTag.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Per-cell cache kept in the view's tag; the two flags record why the start tag is showing.
     */
    public static final class CellHolder {
        public ImageView startTag;
        public ImageView dateIcon;//Check of brushing icon
        public TextView dateText;//Date number
        public boolean isBrushCheck = false;//check tag visible
        public boolean isSelected = false;//selected day tag visible
    }
}
