package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.nio.file.Files;
import java.nio.file.Paths;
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
import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;
import jp.zennolor.teeth.doltz.activity.DeviceSettingGuidanceActivity;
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
        newProcess();
        app.shotDir = null;
        app.hostStandIns();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).putBoolean("UsageRecord", true).putBoolean("isBleUse", false).commit();
        context.getSharedPreferences("FollowUp", 0).edit().putBoolean("day1", true).commit();
    }

    /** Process-wide singletons outlive a test or a closed app; a start as a fresh process. */
    private void newProcess() {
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

        assertEquals(FeedbackActivity.class, app.top().getClass());
        app.step("click feedback_btn_close");
        assertEquals(AfterBrushingQuestionActivity.class, app.top().getClass());
        assertEquals("Gaps", text("after_brushing_course"));
        assertEquals(1, ApplicationCustom.prefs.getInt("brushingCount", 0));
    }

    /**
     * The first run in sound mode, then sessions: each ends on the result screen and is posted; the
     * first goes on to the first day's comment, the next to the after-brushing question.
     */
    @Test
    public void soundFirstRunThenTimerSessionsEndOnTheResultScreen() throws Exception {
        newInstall();
        MainActivity main = startMain("src/test/resources/start/first-run.steps");
        brushInTimerMode(main);
        assertEquals(FeedbackActivity.class, app.top().getClass());
        assertEquals(1, finishBrushingPosts().size());
        app.run("click feedback_btn_close;click follow_up_comment_next");
        assertEquals(main, app.top());
        brushInTimerMode(main);
        assertEquals(2, finishBrushingPosts().size());
        app.step("click feedback_btn_close");
        assertEquals(AfterBrushingQuestionActivity.class, app.top().getClass());
    }

    /**
     * After a sound-mode first run, the brush connected from the menu: the main screen follows it,
     * its course button picks course 2, which the session brushes with the head angle measured.
     */
    @Test
    public void courseChosenOnTheBrushIsTheOneBrushed() throws Exception {
        ToothbrushStandIn brush = app.toothbrush("00:11:22:33:44:55", "EW-DT73");
        MainActivity main = startMain();
        app.run("click main_menu_button;click main_drawer_connect;click switchBleUse");
        awaitStatusRead();
        app.step("click btn_Next");
        assertEquals(main, app.top());
        brush.selectCourse(1);
        app.settle();
        assertEquals(1, main.currentMode);
        brush.selectCourse(2);
        app.settle();
        assertEquals(2, main.currentMode);
        assertEquals(2, main.getSuggestionCardFragment().selectedCourse);

        brushWith(brush, new Pattern(10, new int[]{1}, new int[]{-45}, new int[]{0}));
        assertFalse(((List<?>) finishBrushingPosts().get(0).get("degree")).stream().allMatch(d -> ((Number) d).intValue() == -1));
        app.step("click btn_info");
        assertEquals(context.getString(R.string.btnClose), text("btn_close")); // the info dialog's one button
        app.run("click btn_close; click feedback_btn_close");
        assertEquals(AfterBrushingQuestionActivity.class, app.top().getClass());
        assertEquals(context.getString(R.string.labelModeNormal), text("after_brushing_course"));
    }

    /** After a first run with a DT73, two ways of brushing give two different results, on the result screen and on the server. */
    @Test
    public void brushDrivenSessionsRateTwoPatternsDifferently() throws Exception {
        String[][] texts = brushTwoWaysAfterAFirstRunWith("EW-DT73");
        assertNotEquals(texts[0][0], texts[1][0]);
        assertNotEquals(texts[0][1], texts[1][1]);
        assertNotEquals(texts[0][2], texts[1][2]);
        List<Map<?, ?>> posted = finishBrushingPosts();
        Map<?, ?> first = posted.get(0);
        Map<?, ?> second = posted.get(1);
        assertEquals(3, ((List<?>) first.get("press")).size());
        assertNotEquals(first.get("press"), second.get("press"));
        assertNotEquals(first.get("degree"), second.get("degree"));
        assertNotEquals(first.get("move"), second.get("move"));
    }

    /** A DT72 (push and angle) measures the head's angle after its first run too. */
    @Test
    public void dt72MeasuresTheHeadAngleAfterItsFirstRun() throws Exception {
        String[][] texts = brushTwoWaysAfterAFirstRunWith("EW-DT72");
        assertNotEquals(texts[0][1], texts[1][1]);
        List<Map<?, ?>> posted = finishBrushingPosts();
        assertNotEquals(posted.get(0).get("degree"), posted.get(1).get("degree"));
    }

    /**
     * The toothbrush first run, then starts on days 2 and 3: each day's comment, Next to the connect
     * screen, connected and read. Day 2's connection is the first counted one, so Next goes on to
     * the course switching (the brush holds the app's courses), not the registration; day 3's is
     * the second, so the device setting guidance comes first, and its No goes on to the same.
     */
    @Test
    public void laterStartsConnectTheBrushAndTheSecondOffersTheDeviceSettingGuidance() throws Exception {
        assertEquals(List.of(CourseSwitchingActivity.class, DeviceSettingGuidanceActivity.class), daysTwoAndThreeWith("EW-DT73"));
        assertEquals("Set the light notice?", text("header_title"));
        app.step("click device_setting_guidance_no");
        assertEquals(CourseSwitchingActivity.class, app.top().getClass());
    }

    /** A brush of a model without the light-notice settings: its connections are not counted, no guidance. */
    @Test
    public void aDt51IsOfferedNoDeviceSettingGuidance() throws Exception {
        assertEquals(List.of(CourseSwitchingActivity.class, CourseSwitchingActivity.class), daysTwoAndThreeWith("EW-DT51"));
    }

    /** The toothbrush first run with the model, then starts on days 2 and 3: the screen the connect screen's Next opens. */
    private List<Class<?>> daysTwoAndThreeWith(String model) throws Exception {
        newInstall();
        app.toothbrush("00:11:22:33:44:55", model);
        app.launch();
        List<String> steps = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/test/resources/start/first-run-toothbrush.steps"))) {
            steps.add(line.replaceAll("#.*", ""));
        }
        String firstRun = String.join(";", steps);
        if (model.equals("EW-DT51")) { // no easy settings: its courses go on to the lecture
            firstRun = firstRun.replaceAll("click device_easy_setting1_next.*?(?=await MainLectureIntroductionActivity)", "");
        }
        app.run(firstRun);
        List<Class<?>> opened = new ArrayList<>();
        for (int day = 2; day <= 3; day++) {
            app.aDayLater();
            newProcess();
            app.launch();
            app.run("click follow_up_comment_next;await BleDeviceSelectActivity");
            awaitStatusRead();
            app.step("click btn_Next");
            opened.add(app.top().getClass());
        }
        return opened;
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
        app.run("click feedback_btn_close;back");
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        brushInTimerMode(main);
        started[1] = main.sessionStart;
        brushed[1] = main.brushingTime;
        app.run("click feedback_btn_close;back");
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

    private MainActivity startMain(String... steps) throws Exception {
        app.launch();
        for (String file : steps) app.run(file);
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
     * The first run with the brush, then two sessions: right pressure, head at 45 degrees, moving;
     * then pressing hard, flat, staying on one spot. The result screens' push, angle and move texts.
     */
    private String[][] brushTwoWaysAfterAFirstRunWith(String model) throws Exception {
        newInstall();
        ToothbrushStandIn brush = app.toothbrush("00:11:22:33:44:55", model);
        startMain("src/test/resources/start/first-run-toothbrush.steps");
        String[] gentle = brushWith(brush, new Pattern(30, new int[]{1}, new int[]{-45}, new int[]{0}));
        app.run("click feedback_btn_close;back");
        return new String[][]{gentle, brushWith(brush, new Pattern(30, new int[]{2}, new int[]{10}, new int[]{1}))};
    }

    /** A new install: the first run is still ahead. */
    private void newInstall() {
        ApplicationCustom.prefs.edit().clear().commit();
        context.getSharedPreferences("FollowUp", 0).edit().clear().commit();
    }

    /** Lets time pass until the connect screen has read the brush's status (real time: a device). */
    private void awaitStatusRead() throws Exception {
        for (int i = 0; i < 150 && !((jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity) app.top()).startApplicationSent; i++) {
            app.step("wait 200");
        }
    }

    /** The results of the sessions posted to the server, in order. */
    private List<Map<?, ?>> finishBrushingPosts() {
        List<Map<?, ?>> posted = new ArrayList<>();
        for (Map<String, Object> event : StartApp.server.events(WebApiManager.INSTANCE.getUuid())) {
            if ("finishBrushing".equals(event.get("eventCode"))) posted.add((Map<?, ?>) ((Map<?, ?>) event.get("eventData")).get("results"));
        }
        return posted;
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
