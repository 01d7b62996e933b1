package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import app.ble.BleManager;
import app.ble.ForwardingListener;
import app.brushing.CardContent;
import app.brushing.NotificationStore;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import app.course2.TeethState;
import app.input.SelectionState;
import app.timer.ColorState;
import app.timer.SessionController;
import app.timer.TimerEngine;
import app.timer.TimerState;
import app.trend.StrokeTracker;
import jp.zennolor.teeth.doltz.activity.AfterBrushingQuestionActivity;
import jp.zennolor.teeth.doltz.activity.FeedbackActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import standin.toothbrush.ToothbrushStandIn;
import standin.toothbrush.ToothbrushStandIn.Pattern;
import ui.notification.CalendarFragment;
import ui.notification.TimerCardFragment;
import ui.notification.VideoPlayerFragment;

/** Brushing sessions on the main screen, from the app's start as after a first run. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySessionTest {
    /** Length the host gives every guidance clip. */
    static final int CLIP_MS = 3000;
    final StartApp app = new StartApp();
    final Application context = RuntimeEnvironment.getApplication();
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void afterFirstRun() throws Exception {
        // Process-wide singletons outlive a test; each test starts as a fresh process.
        SessionController.instance = null;
        TimerEngine.instance = null;
        TimerState.instance = null;
        ColorState.instance = null;
        StrokeTracker.instance = null;
        NotificationStore.instance = null;
        SelectionState.instance = null;
        VideoPlayerFragment.mediaPlayer = null;
        if (BleManager.instance != null) BleManager.instance.resetConnection();
        ble.BleManager.instance = null;
        BleManager.connectionState = BleManager.DeviceModel.NONE;
        ((ApplicationCustom) context).deviceManager = BleManager.getInstance(context);
        ((ApplicationCustom) context).deviceManager.firstListener = new ForwardingListener((ApplicationCustom) context);
        app.shotDir = null;
        app.hostStandIns();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).putBoolean("UsageRecord", true).putBoolean("isBleUse", false).commit();
    }

    @After
    public void tearDown() {
        app.close();
        if (BleManager.instance != null) BleManager.instance.resetConnection();
        ble.BleManager.instance = null;
        BleManager.connectionState = BleManager.DeviceModel.NONE;
        TimeZone.setDefault(zone);
        MainActivity.brushingIndex = 0;
        MainActivity.sequenceIndex = 0;
        MainActivity.isAdvancing = false;
    }

    /** Timer mode with a course that marks two teeth for the point brush, ending on the question naming it. */
    @Test
    public void timerSessionPlaysThePointBrushStepsAndEndsOnItsResult() throws Exception {
        // Slot 2, the one in use, holds a custom course with a crowded and a gapped tooth.
        BrushingCourse course = SoundSettingsManager.getInstance(context).modeNormal;
        TeethState teeth = new TeethState();
        teeth.pointType = 2;
        teeth.upperTeeth[3] = 1;
        teeth.lowerTeeth[10] = 3;
        course.modeSource = teeth;
        course.customModeNum = 6;
        course.courseName = "Gaps";
        MainActivity main = startMain();
        assertEquals(2, main.routineList.size());

        brushInTimerMode(main);
        assertEquals(context.getString(R.string.ChgPointBrushMsg), text("txt_dialog_message"));
        app.step("click btn_close");
        app.step("wait " + CLIP_MS * 2);

        assertEquals(AfterBrushingQuestionActivity.class, app.top().getClass());
        assertEquals("Gaps", text("after_brushing_course"));
        assertEquals(1, ApplicationCustom.prefs.getInt("brushingCount", 0));
    }

    /** The brush's course button picks course 2, which the session brushes and its question names. */
    @Test
    public void courseChosenOnTheBrushIsTheOneBrushed() throws Exception {
        ToothbrushStandIn brush = connectBrush();
        MainActivity main = startMain();
        brush.selectCourse(1);
        app.settle();
        assertEquals(1, main.currentMode);
        brush.selectCourse(2);
        app.settle();
        assertEquals(2, main.currentMode);
        assertEquals(2, main.getSuggestionCardFragment().selectedCourse);

        brushWith(brush, new Pattern(10, new int[]{1}, new int[]{-45}, new int[]{0}));
        app.step("click btn_info");
        assertEquals(context.getString(R.string.btnClose), text("btn_close")); // the info dialog's one button
        app.run("click btn_close; click feedback_btn_close");
        assertEquals(AfterBrushingQuestionActivity.class, app.top().getClass());
        assertEquals(context.getString(R.string.labelModeNormal), text("after_brushing_course"));
    }

    /** Two ways of brushing give two different results, on the result screen and on the server. */
    @Test
    public void brushDrivenSessionsRateTwoPatternsDifferently() throws Exception {
        ToothbrushStandIn brush = connectBrush();
        startMain();
        // Right pressure, head at 45 degrees, moving; then pressing hard, flat, staying on one spot.
        String[] gentle = brushWith(brush, new Pattern(30, new int[]{1}, new int[]{-45}, new int[]{0}));
        app.step("click feedback_btn_close");
        app.step("back");
        String[] hard = brushWith(brush, new Pattern(30, new int[]{2}, new int[]{10}, new int[]{1}));

        assertNotEquals(gentle[0], hard[0]);
        assertNotEquals(gentle[1], hard[1]);
        assertNotEquals(gentle[2], hard[2]);
        // the two sessions' posts, the last two on the server
        List<Map<?, ?>> posted = new ArrayList<>();
        for (Map<String, Object> event : StartApp.server.events(WebApiManager.INSTANCE.getUuid())) {
            if ("finishBrushing".equals(event.get("eventCode"))) posted.add((Map<?, ?>) ((Map<?, ?>) event.get("eventData")).get("results"));
        }
        Map<?, ?> first = posted.get(posted.size() - 2);
        Map<?, ?> second = posted.get(posted.size() - 1);
        assertEquals(3, ((List<?>) first.get("press")).size());
        assertNotEquals(first.get("press"), second.get("press"));
        assertNotEquals(first.get("degree"), second.get("degree"));
        assertNotEquals(first.get("move"), second.get("move"));
    }

    /** A session on one day and one on the next: both days are marked and list their session. */
    @Test
    public void sessionsOnTwoDaysShowOnTheCalendar() throws Exception {
        // Ten hours behind UTC, then fourteen ahead: the same moment falls on the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+10"));
        MainActivity main = startMain();
        brushInTimerMode(main);
        Calendar[] started = {main.sessionStart, null};
        String[] brushed = {main.brushingTime, null};
        app.step("back");
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        brushInTimerMode(main);
        started[1] = main.sessionStart;
        brushed[1] = main.brushingTime;
        app.step("back");
        assertNotEquals(started[0].get(Calendar.DATE), started[1].get(Calendar.DATE));
        TimeZone.setDefault(zone);

        app.run("click main_menu_button;wait 1000;click main_drawer_calendar");
        CalendarActivity calendar = (CalendarActivity) app.top();
        for (int i = 0; i < 2; i++) {
            CardContent card = openDay(calendar, started[i]);
            assertEquals(String.format("%tH:%<tM", started[i]), card.title);
            assertEquals(brushed[i], card.subtitle);
        }
    }

    private MainActivity startMain() throws Exception {
        app.launch();
        MainActivity main = (MainActivity) app.top();
        surfaceAppears(main.getMeasureFragment());
        return main;
    }

    /** The host's part: the video surface appears, as the window system would report it. */
    private void surfaceAppears(VideoPlayerFragment player) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new LinkedHashSet<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        app.settle();
    }

    /** Play on the video, then the course's steps run out. */
    private void brushInTimerMode(MainActivity main) throws Exception {
        app.run("click video_surface_view;click video_fragment_toggle");
        app.step("wait " + CLIP_MS * main.currentList.size());
    }

    /**
     * With the brush in range and permissions granted, the link as the connect screen leaves it:
     * connected, the DT73 stored as the brush in use.
     */
    private ToothbrushStandIn connectBrush() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        ToothbrushStandIn brush = new ToothbrushStandIn("00:11:22:33:44:55", "EW-DT73");
        BleManager ble = BleManager.getInstance(context);
        ble.setBleMode(true);
        ble.connect(brush.register(context));
        for (int i = 0; i < 200 && !ble.isReady(); i++) Thread.sleep(10);
        Thread.sleep(100);
        BleManager.setConnectedModel(BleManager.DeviceModel.DT73);
        ApplicationCustom.prefs.edit().putBoolean("isBleUse", true).putInt("useModel", 3).commit();
        WebApiManager.INSTANCE.forcePostUserRegistration(null);
        return brush;
    }

    /** Brushes with the pattern until the result screen shows; its push, angle and move texts. */
    private String[] brushWith(ToothbrushStandIn brush, Pattern pattern) throws Exception {
        brush.startBrushing(pattern);
        for (int i = 0; i < 20 && !(app.top() instanceof FeedbackActivity); i++) app.settle();
        assertEquals(FeedbackActivity.class, app.top().getClass());
        return new String[]{text("feedback_desc"), text("feedback_angle_desc"), text("feedback_move_desc")};
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Pages the calendar to the day's month, taps the day and returns the first card of its list. */
    private CardContent openDay(CalendarActivity calendar, Calendar day) throws Exception {
        String month = String.format(Locale.US, "%tY_%<tm", day);
        for (int turn = 0; turn < 3 && !month.equals(monthOf(calendar, calendar.viewPager.getCurrentItem())); turn++) {
            for (int i = 0; i < 5; i++) {
                if (month.equals(monthOf(calendar, i))) calendar.viewPager.setCurrentItem(i);
            }
            app.settle();
        }
        CalendarFragment page = page(calendar, calendar.viewPager.getCurrentItem());
        GridView grid = page.gridView;
        assertTrue(page.getCalendarAdapter().implementationDays.contains(day.get(Calendar.DATE)));
        for (int position = 0; position < grid.getCount(); position++) {
            Calendar cell = Calendar.getInstance();
            cell.setTime((java.util.Date) grid.getItemAtPosition(position));
            View view = grid.getChildAt(position);
            if (cell.get(Calendar.DATE) == day.get(Calendar.DATE) && view.isEnabled()) {
                grid.performItemClick(view, position, position);
                app.settle();
                break;
            }
        }
        ListView list = calendar.dayDetailList;
        assertEquals(1, list.getAdapter().getCount());
        return (CardContent) list.getAdapter().getItem(0);
    }

    /** The month a page shows ("yyyy_MM"), null for a page not built (beyond the pager's reach). */
    private static String monthOf(CalendarActivity calendar, int position) {
        CalendarFragment page = page(calendar, position);
        return page.getCalendarAdapter() == null ? null : page.getCalendarAdapter().currentFileName();
    }

    private static CalendarFragment page(CalendarActivity calendar, int position) {
        return (CalendarFragment) calendar.calendarStateAdapter.getFragment(calendar.viewPager, position);
    }
}
