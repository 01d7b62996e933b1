/*
 * Shows one month of a brushing calendar as a 42-cell grid with month and year titles, and pops a
 * balloon over tapped days. The month comes from the host CalendarActivity's calendarWindow at
 * index position - 2 and is loaded into a CalendarAdapter through setDate(). A host that
 * implements CalendarListener is told once when every cell is laid out, and again each time a day
 * is selected. One PopupWindow is reused for every balloon.
 */
package ui.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.brushing.CalendarAdapter;
import com.panasonic.oraldoltz.R;
import jp.zennolor.teeth.doltz.CalendarActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public class CalendarFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener {

    /**
     * Screen density, used to turn the balloon's dp size into pixels.
     */
    public float density;
    public GridView gridView;
    /**
     * Stays -1 until onCreate reads the "position" argument.
     */
    public int position = -1;
    public TextView monthTitleView;
    public TextView yearTitleView;
    public CalendarAdapter calendarAdapter;
    /**
     * Set only when the attached context implements CalendarListener, and cleared on detach, so
     * every use checks for null.
     */
    public CalendarFragment.CalendarListener listener;
    public PopupWindow popup = null;
    /**
     * While false, onItemClick returns before selecting anything; this class never sets it to
     * true.
     */
    public boolean selectable = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.density = this.getResources().getDisplayMetrics().density;
        // getInt gives 0 when the key is missing, which would make onCreateView ask for the
        // calendar at index -2.
        this.position = getArguments().getInt("position");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.toString();
        Objects.toString(container);
        Objects.toString(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_card_calender, container, false);
        // The views are looked up before setDate runs because setDate writes to the titles and the
        // grid.
        this.monthTitleView = view.findViewById(R.id.titleText1);
        this.yearTitleView = view.findViewById(R.id.titleText2);
        this.gridView = view.findViewById(R.id.calendarGridView);
        this.calendarAdapter = new CalendarAdapter(this.getActivity());
        // The host must be a CalendarActivity. Position 5, for example, loads the calendar at
        // index 3.
        this.setDate(((CalendarActivity) this.getActivity()).calendarWindow.getCalendarAt(this.position - 2));
        this.monthTitleView.setText(CalendarAdapter.monthFormat.format(this.calendarAdapter.model.currentCalendar.getTime()));
        this.yearTitleView.setText(CalendarAdapter.yearFormat.format(this.calendarAdapter.model.currentCalendar.getTime()));
        this.gridView.setAdapter(this.calendarAdapter);
        this.gridView.setOnItemClickListener(this);
        this.popup = new PopupWindow(this.getActivity());
        // onGlobalLayout runs after every layout pass, so this listener stays registered until its
        // checks pass.
        this.gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Waits until all 42 day cells of the grid are laid out
                if (gridView.getWidth() > 0 && gridView.getHeight() > 0 && gridView.getCount() == 42) {
                    for (int i = 0; i < gridView.getCount(); ++i) {
                        // getChildAt gives null for a cell without a view yet. Returning here
                        // leaves the listener in place for the next pass.
                        if (gridView.getChildAt(i) == null) {
                            return;
                        }
                    }
                    if (listener != null) {
                        listener.onLayoutReady(CalendarFragment.this);
                    }
                    // Removing the listener stops onLayoutReady from firing again on later
                    // layouts.
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.listener != null) {
            this.listener = null;
        }
    }

    public final CalendarAdapter getCalendarAdapter() {
        return this.calendarAdapter;
    }

    /**
     * Reloads the adapter only when the new calendar's time in milliseconds differs from the
     * current one; otherwise it just refreshes the titles and reattaches the adapter. The passed
     * Calendar itself is stored, not a copy.
     */
    public final void setDate(Calendar calendar) {
        CalendarAdapter adapter = this.calendarAdapter;
        Objects.requireNonNull(adapter);
        if (calendar.getTime().getTime() != adapter.model.currentCalendar.getTime().getTime()) {
            adapter.model.currentCalendar = calendar;
            String monthKey = adapter.currentFileName();
            // Loads the month's day data from the file named by currentFileName() with ".json"
            // appended.
            adapter.implementationDays = adapter.storage.loadImplementationDays(monthKey + ".json");
            adapter.updateBrushCycle();
            Calendar firstUse = Calendar.getInstance();
            // With no stored first-use time, the default 0 stands for the epoch.
            firstUse.setTimeInMillis(ApplicationCustom.prefs.getLong("firstTimeMillis", 0L));
            adapter.firstYear = firstUse.get(Calendar.YEAR);
            adapter.firstMonth = firstUse.get(Calendar.MONTH);
            adapter.firstDate = firstUse.get(Calendar.DAY_OF_MONTH);
            Calendar today = Calendar.getInstance();
            if (adapter.model.isAvailable(today.getTime())) {
                today.get(Calendar.DAY_OF_MONTH);
            }
            // Days are replaced before notifyDataSetChanged so the grid redraws with the new
            // month's cells.
            adapter.days = (ArrayList) adapter.model.getDays();
            adapter.notifyDataSetChanged();
        }
        this.monthTitleView.setText(CalendarAdapter.monthFormat.format(this.calendarAdapter.model.currentCalendar.getTime()));
        this.yearTitleView.setText(CalendarAdapter.yearFormat.format(this.calendarAdapter.model.currentCalendar.getTime()));
        // Setting the adapter again makes the grid rebuild its cells even when the month is
        // unchanged.
        this.gridView.setAdapter(this.calendarAdapter);
    }

    public final void dismissPopup() {
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CalendarFragment.CalendarListener) {
            this.listener = (CalendarFragment.CalendarListener) context;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        // The balloon is dismissed first so it does not stay on screen without its grid.
        this.dismissPopup();
        super.onDestroyView();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String.valueOf(position);
        this.calendarAdapter.getItem(position).toString();
        // While selectable is false, taps do nothing, and disabled cells are skipped below.
        if (!this.selectable) {
            return;
        }
        if (view.isEnabled()) {
            // The cell is marked selected and the host is told its position before any balloon is
            // chosen.
            this.calendarAdapter.setCellSelected(view, true);
            if (this.listener != null) {
                CalendarFragment.CalendarListener listener = this.listener;
                listener.onDaySelected(position);
            }

            try {
                String s = this.calendarAdapter.getItem(position).toString();
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                Date date = dateFormat.parse(s);
                DateFormat yearFormat = new SimpleDateFormat("yyyy");
                DateFormat monthFormat = new SimpleDateFormat("MM");
                DateFormat dayFormat = new SimpleDateFormat("dd");
                Integer.parseInt(yearFormat.format(date));
                Integer.parseInt(monthFormat.format(date));
                Integer.parseInt(dayFormat.format(date));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            boolean result = false;
            boolean isSelected;

            // A view without a CellHolder tag counts as neither selected nor brush-checked, so it
            // falls through to the tag visibility check.
            if (view.getTag() instanceof CalendarAdapter.CellHolder) {
                CalendarAdapter.CellHolder holder = (CalendarAdapter.CellHolder) view.getTag();
                result = holder.isBrushCheck;
                isSelected = holder.isSelected;
            } else {
                isSelected = false;
            }

            // Balloon order: a selected cell gets the start balloon, then a brush-check cell, then
            // a cell whose brush-check tag is visible. Any other cell closes the open balloon. The
            // cell layout must contain tag_brushcheck for the last check to work.
            if (isSelected) {
                this.showTagPopup(parent, view, R.drawable.balloon_start);
            } else if (result) {
                this.showTagPopup(parent, view, R.drawable.balloon_brushchange2);
            } else if (view.findViewById(R.id.tag_brushcheck).getVisibility() == View.VISIBLE) {
                this.showTagPopup(parent, view, R.drawable.balloon_brushchange);
            } else {
                this.dismissPopup();
            }
        }
    }

    public final void showTagPopup(final AdapterView<?> parent, View view, int drawable) {
        int[] location = new int[2];

        try {
            ((TextView) view.findViewById(R.id.dateText)).getText().toString();
            // If the view is detached, the parent's position is used instead. Errors are swallowed
            // and leave whatever location was last written, or zeros.
            view.getLocationOnScreen(location);
            view.isAttachedToWindow();
            if (!view.isAttachedToWindow()) {
                parent.getLocationOnScreen(location);
            }
        } catch (Exception exception) {
        }

        // The shared popup is closed first, because a PopupWindow that is still showing ignores a
        // new showAtLocation.
        this.dismissPopup();
        View inflate = View.inflate(this.getContext(), R.layout.layout_calendar_tag, null);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Tapping the balloon closes it.
                popup.dismiss();
            }
        });
        this.popup.setContentView(inflate);
        // The height stays a float for the vertical offset. At density 2.0 the balloon is 86 px
        // tall, and its bottom overlaps the cell's top by (int)(0.3 × 86) = 25 px.
        float height = this.density * 43.0F;
        this.popup.setHeight((int) height);
        // At density 2.0 the balloon is 218 px wide. With a 100 px cell at x = 300, its left edge
        // lands at 300 - (218 - 100) / 2 = 241.
        this.popup.setWidth((int) (this.density * 109.0F));
        // A touch outside closes the balloon, and not being focusable leaves key input with the
        // activity.
        this.popup.setOutsideTouchable(true);
        this.popup.setFocusable(false);
        View findViewById = this.getActivity().findViewById(android.R.id.content);
        int[] contentLocation = new int[2];
        findViewById.getLocationOnScreen(contentLocation);
        // Converts the cell's screen position into coordinates relative to the activity's content
        // view.
        int x = location[0] - contentLocation[0];
        int y = location[1] - contentLocation[1];
        this.popup.setBackgroundDrawable(this.getActivity().getDrawable(drawable));
        // Centers the balloon horizontally above the tapped cell
        this.popup.showAtLocation(parent, 0, x - (this.popup.getWidth() - view.getWidth()) / 2, y - this.popup.getHeight() + (int) (0.3F * height));
    }

    /**
     * Implemented by the host activity. onDaySelected gets the tapped grid position, and
     * onLayoutReady arrives once, after all 42 cells have views.
     */
    public interface CalendarListener {
        void onDaySelected(int position);

        void onLayoutReady(CalendarFragment fragment);
    }
}
