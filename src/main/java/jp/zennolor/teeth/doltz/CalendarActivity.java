/*
 * Shows a swipeable month calendar and, for the day the user picks, a list of cards with up to
 * three ring charts, each built from that day's stored record. The pager keeps five month pages
 * centred on index 2. When a swipe settles on another page, onPageScrollStateChanged shifts
 * calendarWindow by that offset, gives every page its new month, jumps back to the centre without
 * animation and queues a recenter task. Day taps arrive through onDaySelected and go to
 * loadDayDetails, which uses selectedDate to skip repeated taps; every page change resets
 * selectedDate. onCancelApi shows a timed notice and closes the screen when a web request is
 * cancelled.
 */
package jp.zennolor.teeth.doltz;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.brushing.CalendarAdapter;
import app.brushing.CalendarAutoSelectTask;
import app.brushing.CalendarCloseListener;
import app.brushing.CalendarListAdapter;
import app.brushing.CalendarStorage;
import app.brushing.CardContent;
import app.brushing.DayEntryList;
import app.brushing.RingChartRenderer;
import app.brushing.SleepRingData;
import app.brushing.JalviVoClickListener;

import app.jalvivo.JalviVoPagerAdapter;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;

import model.CalendarModel;

import ui.notification.CalendarFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

import kotlinx.coroutines.Job;

/**
 * Listens for its own pager's page events, for day and layout events from the calendar fragments,
 * and for web API cancel requests.
 */
public class CalendarActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CalendarFragment.CalendarListener, WebApiManager.CancelAction {

    public ViewPager viewPager;
    public FragmentManager fm;
    public JalviVoPagerAdapter calendarStateAdapter;
    public HeaderWidget headerWidget;
    public ListView dayDetailList;
    /**
     * Bound to the main looper, so tasks posted from scheduleRecenter run on the UI thread
     * whatever thread posts them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created in onCreate, so it stays null until then; loadDayDetails reads day records through
     * it.
     */
    public CalendarStorage dataLoader = null;
    /**
     * Replaced on every loadDayDetails call with the adapter of the page being shown.
     */
    public CalendarAdapter currentMonthInfo;
    /**
     * Tracks the month shown on the centre page in currentCalendar; getCalendarAt(offset) returns
     * the month that offset pages away from the centre should show.
     */
    public CalendarModel calendarWindow = new CalendarModel(5);
    /**
     * True only while the pager's scroll state is idle; onPageScrollStateChanged sets it.
     */
    public boolean isIdle = true;
    /**
     * Date of the day whose cards are on screen. onPageSelected sets it back to null so that the
     * next tap always loads again.
     */
    public java.util.Date selectedDate = null;
    public boolean isSuspended = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        headerWidget = findViewById(R.id.calender_header);

        // The close and add buttons belong to the header widget, so they are looked up inside it
        // instead of in the activity layout.
        ImageView backButton = (ImageView)headerWidget.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new CalendarCloseListener(this));

        ((ImageView)headerWidget.findViewById(R.id.btn_calender_add)).setOnClickListener(new JalviVoClickListener(this));

        dayDetailList = (ListView) findViewById(R.id.dayDetailList);

        fm = getSupportFragmentManager();
        viewPager = (ViewPager) findViewById(R.id.calender_view_pager);
        calendarStateAdapter = new JalviVoPagerAdapter(fm, this);

        // The pager keeps one page on each side of the current page alive, so the pages next to
        // the centre exist while the user swipes.
        int offscreenPageLimit = 1;
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setAdapter(calendarStateAdapter);

        // Start on the center page of the five-page window
        viewPager.setCurrentItem(2);

        // Register this activity in the pager's page change listener list
        viewPager.addOnPageChangeListener(this);
        viewPager.getCurrentItem();

        // The application context is used so the loader does not hold on to this activity.
        dataLoader = new CalendarStorage(getApplicationContext());

        // Keep the surrounding ScrollView from stealing touches from the list
        ScrollView scrollView = findViewById(R.id.scrollView);
        // The listener asks the ScrollView not to intercept any gesture that starts on the list,
        // so the list can scroll by itself.
        dayDetailList.setOnTouchListener(new ScrollTouchListener(scrollView));

        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_CALENDAR", "");
    }

    /**
     * Posts with zero delay, so the task runs only after the current callback and any messages
     * already queued on the main thread.
     */
    public final void scheduleRecenter() {
        handler.postDelayed(new CalendarAutoSelectTask(this), 0);
    }

    /**
     * Shows the date and weekday of the given calendar in the header text view.
     */
    public final void showDateHeader(java.util.Calendar cal) {
        int year = cal.get(java.util.Calendar.YEAR);
        int month = cal.get(java.util.Calendar.MONTH);
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
        int dayOfWeek = cal.get(java.util.Calendar.DAY_OF_WEEK);

        // Starts as Sunday so the variable has a value even if no case below matches.
        int dayString = R.string.sunday;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                dayString = R.string.sunday;
                break;
            case Calendar.MONDAY:
                dayString = R.string.monday;
                break;
            case Calendar.TUESDAY:
                dayString = R.string.tuesday;
                break;
            case Calendar.WEDNESDAY:
                dayString = R.string.wednesday;
                break;
            case Calendar.THURSDAY:
                dayString = R.string.thursday;
                break;
            case Calendar.FRIDAY:
                dayString = R.string.friday;
                break;
            case Calendar.SATURDAY:
                dayString = R.string.saturday;
                break;
        }
        String weekday = getString(dayString);
        // Calendar.MONTH counts from zero, so one is added: a March date gives 2 and is shown as
        // 3.
        String dateString = String.format(getString(R.string.textCalenderDate),
                year,
                month + 1,
                day,
                getString(dayString)
        );
        ((TextView) findViewById(R.id.brushing_date)).setText(dateString);
    }



    /**
     * day is a position in the current page's calendar adapter, not a day of the month. The item
     * at that position is a Date, and its day of the month picks the record to load from the month
     * file.
     */
    public final void loadDayDetails(int day) {
        ArrayList<SleepRingData> monthlyRecord = new ArrayList<>();
        ArrayList<CardContent> finalData = new ArrayList<>();

        currentMonthInfo = ((CalendarFragment) calendarStateAdapter.getFragment(viewPager, viewPager.getCurrentItem())).getCalendarAdapter();
        java.util.Date currentDate = (java.util.Date) currentMonthInfo.getItem(day);

        // compareTo returns 0 only for the same instant, so tapping the day already shown returns
        // early and keeps the list as it is.
        if (selectedDate != null && selectedDate.compareTo(currentDate) == 0) {
            return;
        }
        selectedDate = currentDate;

        // The header is updated before the record loads, so it changes even when loading later
        // throws.
        java.util.Calendar cal =Calendar.getInstance();
        cal.setTimeInMillis(selectedDate.getTime());
        showDateHeader(cal);

        // Format "d" gives the day of the month without padding, e.g. "7" for the 7th, which
        // parseInt turns into 7.
        SimpleDateFormat date = new SimpleDateFormat("d", Locale.JAPAN);
        String selectedItem = date.format(currentDate);
        String fileName = currentMonthInfo.currentFileName();
        // The record file is the adapter's current file name with ".json" appended, and the day
        // number picks the record inside it.
        DayEntryList data = dataLoader.loadDayRecord(fileName + ".json", Integer.parseInt(selectedItem));

        int deepAngle;
        int lightAngle;
        int remAngle;
        int awakeAngle;
        int deepPercent;
        int lightPercent;
        int remPercent;
        int awakePercent;

        int napDeepAngle;
        int napLightAngle;
        int napRemAngle;
        int napAwakeAngle;
        int napDeepPercent;
        int napLightPercent;
        int napRemPercent;
        int napAwakePercent;

        int thirdDeepAngle;
        int thirdRemAngle;
        int thirdAwakeAngle;
        int thirdDeepPercent;
        int thirdRemPercent;
        int thirdAwakePercent;


        // If anything in this block throws, the exception is caught below and the list still shows
        // the cards built before it.
        try {

            for (int i = 0; i < data.getEntries().size(); i++) {
                Bitmap FirstRingChart = null;
                Bitmap SecondRingChart = null;
                Bitmap ThirdRingChart = null;

                // The record's day is checked against the tapped day for every entry. If they
                // differ, no card is added and the list ends up empty.
                if (data.getDay() == Integer.parseInt(selectedItem)) {
                    // Cards are numbered from 1 in entry order.
                    String text = String.valueOf(i + 1);
                    String name = data.getEntries().get(i).getName();
                    String time = data.getEntries().get(i).getStartTime();

                    deepAngle = data.getEntries().get(i).getDeepAngle();
                    lightAngle = data.getEntries().get(i).getLightAngle();
                    remAngle = data.getEntries().get(i).getRemAngle();
                    awakeAngle = data.getEntries().get(i).getAwakeAngle();
                    deepPercent = data.getEntries().get(i).getDeepPercent();
                    lightPercent = data.getEntries().get(i).getLightPercent();
                    remPercent = data.getEntries().get(i).getRemPercent();
                    awakePercent = data.getEntries().get(i).getAwakePercent();

                    napDeepAngle = data.getEntries().get(i).getNapDeepAngle();
                    napLightAngle = data.getEntries().get(i).getNapLightAngle();
                    napRemAngle = data.getEntries().get(i).getNapRemAngle();
                    napAwakeAngle = data.getEntries().get(i).getNapAwakeAngle();
                    napDeepPercent = data.getEntries().get(i).getNapDeepPercent();
                    napLightPercent = data.getEntries().get(i).getNapLightPercent();
                    napRemPercent = data.getEntries().get(i).getNapRemPercent();
                    napAwakePercent = data.getEntries().get(i).getNapAwakePercent();

                    thirdDeepAngle = data.getEntries().get(i).getThirdDeepAngle();
                    thirdRemAngle = data.getEntries().get(i).getThirdRemAngle();
                    thirdAwakeAngle = data.getEntries().get(i).getThirdAwakeAngle();
                    thirdDeepPercent = data.getEntries().get(i).getThirdDeepPercent();
                    thirdRemPercent = data.getEntries().get(i).getThirdRemPercent();
                    thirdAwakePercent = data.getEntries().get(i).getThirdAwakePercent();

                    // Invalid entries still get a card, with all three charts null.
                    if(data.getEntries().get(i).isValid() == false) {
                        // The ring is drawn but not shown for invalid entries
                        new RingChartRenderer(this).drawStrongSafeRing(0, 0, 0);
                        FirstRingChart = null;
                        SecondRingChart = null;
                        ThirdRingChart = null;

                    }  else if (data.getEntries().get(i).isFirstPresent() == true && data.getEntries().get(i).isSecondPresent() == true && data.getEntries().get(i).isThirdPresent() == true) {
                        // A nonzero awake percent selects the variant that also draws the awake
                        // angle. With 0, only the deep, light and REM angles are drawn.
                        if (data.getEntries().get(i).getAwakePercent() != 0) {
                            FirstRingChart = new RingChartRenderer(this).drawFourArcRing(deepAngle, lightAngle, remAngle, awakeAngle);
                        } else {
                            FirstRingChart = new RingChartRenderer(this).drawStrongSafeRing(deepAngle, lightAngle, remAngle);
                        }

                        if (data.getEntries().get(i).getNapAwakePercent() != 0) {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeErrorRing(napDeepAngle, napLightAngle, napRemAngle, napAwakeAngle);
                        } else {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeRing(napDeepAngle, napLightAngle, napRemAngle);
                        }

                        // The third ring takes no light angle, only deep, REM and, when its awake
                        // percent is nonzero, awake.
                        if (data.getEntries().get(i).getThirdAwakePercent() != 0) {
                            ThirdRingChart = new RingChartRenderer(this).drawMoveErrorRing(thirdDeepAngle, thirdRemAngle, thirdAwakeAngle);
                        } else {
                            ThirdRingChart = new RingChartRenderer(this).drawTwoArcRing(thirdDeepAngle, thirdRemAngle);
                        }

                    } else if (data.getEntries().get(i).isFirstPresent() == true && data.getEntries().get(i).isSecondPresent() == true) {
                        if (data.getEntries().get(i).getAwakePercent() != 0) {
                            FirstRingChart = new RingChartRenderer(this).drawFourArcRing(deepAngle, lightAngle, remAngle, awakeAngle);
                        } else {
                            FirstRingChart = new RingChartRenderer(this).drawStrongSafeRing(deepAngle, lightAngle, remAngle);
                        }

                        if (data.getEntries().get(i).getNapAwakePercent() != 0) {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeErrorRing(napDeepAngle, napLightAngle, napRemAngle, napAwakeAngle);
                        } else {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeRing(napDeepAngle, napLightAngle, napRemAngle);
                        }

                    } else if (data.getEntries().get(i).isFirstPresent() == true && data.getEntries().get(i).isThirdPresent() == true) {
                        if (data.getEntries().get(i).getAwakePercent() != 0) {
                            FirstRingChart = new RingChartRenderer(this).drawFourArcRing(deepAngle, lightAngle, remAngle, awakeAngle);
                        } else {
                            FirstRingChart = new RingChartRenderer(this).drawStrongSafeRing(deepAngle, lightAngle, remAngle);
                        }

                        if (data.getEntries().get(i).getThirdAwakePercent() != 0) {
                            ThirdRingChart = new RingChartRenderer(this).drawMoveErrorRing(thirdDeepAngle, thirdRemAngle, thirdAwakeAngle);
                        } else {
                            ThirdRingChart = new RingChartRenderer(this).drawTwoArcRing(thirdDeepAngle, thirdRemAngle);
                        }

                    } else if (data.getEntries().get(i).isSecondPresent() == true && data.getEntries().get(i).isThirdPresent() == true) {
                        if (data.getEntries().get(i).getNapAwakePercent() != 0) {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeErrorRing(napDeepAngle, napLightAngle, napRemAngle, napAwakeAngle);
                        } else {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeRing(napDeepAngle, napLightAngle, napRemAngle);
                        }

                        if (data.getEntries().get(i).getThirdAwakePercent() != 0) {
                            ThirdRingChart = new RingChartRenderer(this).drawMoveErrorRing(thirdDeepAngle, thirdRemAngle, thirdAwakeAngle);
                        } else {
                            ThirdRingChart = new RingChartRenderer(this).drawTwoArcRing(thirdDeepAngle, thirdRemAngle);
                        }

                    } else if (data.getEntries().get(i).isFirstPresent() == true) {
                        if (data.getEntries().get(i).getAwakePercent() != 0) {
                            FirstRingChart = new RingChartRenderer(this).drawFourArcRing(deepAngle, lightAngle, remAngle, awakeAngle);
                        } else {
                            FirstRingChart = new RingChartRenderer(this).drawStrongSafeRing(deepAngle, lightAngle, remAngle);
                        }
                    } else if (data.getEntries().get(i).isSecondPresent() == true) {
                        if (data.getEntries().get(i).getNapAwakePercent() != 0) {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeErrorRing(napDeepAngle, napLightAngle, napRemAngle, napAwakeAngle);
                        } else {
                            SecondRingChart = new RingChartRenderer(this).drawAngleSafeRing(napDeepAngle, napLightAngle, napRemAngle);
                        }
                    } else if (data.getEntries().get(i).isThirdPresent() == true) {
                        if (data.getEntries().get(i).getThirdAwakePercent() != 0) {
                            ThirdRingChart = new RingChartRenderer(this).drawMoveErrorRing(thirdDeepAngle, thirdRemAngle, thirdAwakeAngle);
                        } else {
                            ThirdRingChart = new RingChartRenderer(this).drawTwoArcRing(thirdDeepAngle, thirdRemAngle);
                        }
                    }

                    int testData = data.getEntries().get(i).getRemPercent();
                    testData = data.getEntries().get(i).getLightPercent();
                    testData = data.getEntries().get(i).getDeepPercent();
                    testData = data.getEntries().get(i).getAwakePercent();
                    testData = data.getEntries().get(i).getNapRemPercent();
                    testData = data.getEntries().get(i).getNapLightPercent();
                    testData = data.getEntries().get(i).getNapDeepPercent();
                    testData = data.getEntries().get(i).getNapAwakePercent();
                    testData = data.getEntries().get(i).getThirdRemPercent();
                    testData = data.getEntries().get(i).getThirdDeepPercent();
                    testData = data.getEntries().get(i).getThirdAwakePercent();


                    // Each card gets the three charts (any may be null), the entry's name and
                    // start time, and its position label.
                    finalData.add(new CardContent(FirstRingChart, name, time, text, SecondRingChart, ThirdRingChart));
                }
            }
        } catch (Exception e) {
            String message = e.getLocalizedMessage();
            e.printStackTrace();
        }

        // A new adapter is built on every load, so a day with no matching entries clears the list.
        CalendarListAdapter adapter = new CalendarListAdapter(this, finalData);

        dayDetailList.setAdapter(adapter);
        dayDetailList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageSelected(int position) {
        // The list is cleared and selectedDate reset on every page change, so the next day tap
        // loads even if it has the same date.
        dayDetailList.setAdapter(null);
        selectedDate = null;

        // Only when the centre page is selected does each page's selectable flag get updated, so
        // that only the current page accepts taps.
        if (position == 2) {
            for (int i = 0; i < calendarStateAdapter.getCount(); i++) {
                CalendarFragment fragment = (CalendarFragment)calendarStateAdapter.getFragment(viewPager, i);
                fragment.selectable = (i == viewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int currentPosition = viewPager.getCurrentItem();
        // State 0 is SCROLL_STATE_IDLE. Both branches below act only once a swipe has fully
        // settled.
        isIdle = (state == ViewPager.SCROLL_STATE_IDLE);

        if (state == 0 && currentPosition != 2) {
            // Shift the month window and jump back to the center page
            calendarWindow.currentCalendar.add(Calendar.MONTH, currentPosition - 2);
            for (int i = 0; i < calendarStateAdapter.getCount(); i++) {
                java.util.Calendar targetCalendar = calendarWindow.getCalendarAt(i - 2);
                CalendarFragment fragment = (CalendarFragment)calendarStateAdapter.getFragment(viewPager, i);
                fragment.setDate(targetCalendar);
            }
            // Jumping without animation makes the reset invisible, because the centre page now
            // shows the month that was just swiped to.
            viewPager.setCurrentItem(2, false);
            scheduleRecenter();

            String calendarDate = DateFormat.getDateInstance().format(calendarWindow.getCalendarAt(0).getTime());
        } else {
            // The swipe settled on the centre page itself, so no shift is needed and only the
            // recenter task is queued.
            if (state == 0 && currentPosition == 2) {
                scheduleRecenter();
                return;
            }
        }
    }

    /**
     * Runs on every scroll step, so the centre page's popup and the date header are cleared as
     * soon as the user starts to swipe.
     */
    @Override
    public void onPageScrolled(int i, float v, int positionOffsetPixels) {
        CalendarFragment fragment = (CalendarFragment)calendarStateAdapter.getFragment(viewPager, 2);
        fragment.dismissPopup();
        ((TextView) findViewById(R.id.brushing_date)).setText("");
    }

    @Override
    public void onDaySelected(int dayPos) { loadDayDetails(dayPos); }

    /**
     * Queues a recenter only when the page that finished layout is the one shown, the activity is
     * not suspended and the pager is set up. Layouts of off-screen pages are ignored.
     */
    @Override
    public void onLayoutReady(CalendarFragment view) {
        if (!isSuspended && calendarStateAdapter != null) {
            if (viewPager != null && view == calendarStateAdapter.getFragment(viewPager, viewPager.getCurrentItem())) {
                scheduleRecenter();
            }
        }
    }

    @Override
    public void onCancelApi(Job callback) {
        try {
            AnalyticsTracker.getInstance(this).logEvent("FB_NAME_API_CANCEL","");
            View dialog_content = getLayoutInflater().inflate(R.layout.alert_dialog_layout,null);
            Button btPositive = (Button) dialog_content.findViewById(R.id.btn_positive);
            Button btNegative = (Button)dialog_content.findViewById(R.id.btn_negative);
            Button btClose = (Button)dialog_content.findViewById(R.id.btn_close);
            TextView tvMessage = (TextView)dialog_content.findViewById(R.id.txt_dialog_message);
            tvMessage.setText(getString(R.string.apiCommunicationCancel));
            // All three buttons are hidden, so the user cannot close the notice and it only ends
            // through the timer below.
            btPositive.setVisibility(View.GONE);
            btNegative.setVisibility(View.GONE);
            btClose.setVisibility(View.GONE);
            tvMessage.setTypeface(null, Typeface.BOLD);

            final AlertDialog dialog = new AlertDialog.Builder(dialog_content.getContext())
                    .setView(dialog_content)
                    .setCancelable(false)
                    .create();
            dialog.show();

            // A Handler made without a looper uses the calling thread's looper, and throwing here
            // leads to the catch block, which finishes at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Finishes only if the notice is still showing when three seconds have passed.
                    // If it was already dismissed some other way, the activity is left open.
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                        finish();
                    }

                }
            },3000);
            // Cancelled after the notice is shown, so the message is on screen while the job winds
            // down.
            callback.cancel(new CancellationException("API request was canceled"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the notice or cancelling the job closes the activity at
            // once, without the notice.
            finish();
        }
    }
}
