package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.brushing.FollowUpNotifier;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;
import app.course.SoundSettingsManager;
import app.jalvivo.ItemDragCallback;
import app.listeners.QuestionAnswerJsBridge;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.activity.NotificationMsgListActivity;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity;
import jp.zennolor.teeth.doltz.activity.SplashActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;
import preference.PreferenceStore;
import profile.UserProfileKey;
import retrofit2.Response;

/** Points, brush heads, data transfer, reminders and questionnaires, each job from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
    final StartApp app = new StartApp();
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
        // a fresh process: the app's singletons have this start's context
        SoundSettingsManager.getInstance(context).context = context;
        FollowUpNotifier.instance = null;
        NotificationStore.instance = null;
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Launches with what a finished first run in sound mode leaves: its preferences and profile, the
     * three default courses, the user registered as the licence screen registers it.
     */
    void launchAfterFirstRun() throws Exception {
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putBoolean("UsageRecord", true).putInt("appVersion", 4).putBoolean("isBleUse", false).commit();
        PreferenceStore.put(UserProfileKey.HAS_BLE_CONNECTED, true);
        PreferenceStore.put(UserProfileKey.USER_PROFILE_NICKNAME, "Hanako");
        PreferenceStore.put(UserProfileKey.USER_PROFILE_BIRTH_DATE, 199005);
        PreferenceStore.put(UserProfileKey.USER_PROFILE_TROUBLES, "[4,9]");
        PreferenceStore.put(UserProfileKey.USER_PROFILE_IS_COMPLETED, true);
        SoundSettingsManager.getInstance(context).initDefaults();
        WebApiManager.INSTANCE.saveUuid("");
        WebApiManager.INSTANCE.savePass("");
        WebApiManager.INSTANCE.forcePostUserRegistration(null);
        awaitIdle(() -> !PreferenceStore.getString(UserProfileKey.WEB_API_PASS).isEmpty());
        app.launch();
        assertEquals(MainActivity.class, app.top().getClass());
    }

    static void awaitIdle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the app run until the condition holds. */
    void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) app.settle();
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the view with this id in a row of the list. */
    void clickRow(int list, int row, int id) throws Exception {
        ((RecyclerView) app.top().findViewById(list)).getChildAt(row).findViewById(id).performClick();
        app.settle();
    }

    int rows(int list) {
        return ((RecyclerView) app.top().findViewById(list)).getChildCount();
    }

    String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    List<String> serverBrushes() {
        List<String> numbers = new ArrayList<>();
        for (Map<String, Object> b : StartApp.server.brushes(WebApiManager.INSTANCE.getUuid())) numbers.add((String) b.get("brushNumber"));
        return numbers;
    }

    /** The alarms of this receiver, for this brush (or any, for null). */
    List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> receiver, String brush) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())
                    && (brush == null || brush.equals(intent.getStringExtra("brushNumber")))) found.add(a);
        }
        return found;
    }

    void earnPoints() throws InterruptedException {
        boolean[] done = {false};
        WebApiManager.INSTANCE.postInputProfile("Hanako", 199005, 1, 2, Arrays.asList(4, 9), 4, false, false, false,
                true, true, true, new WebApiManager.ResponseCallback<PostEventRes>() {
                    @Override public void onSuccess(Response<PostEventRes> r) { done[0] = true; }
                });
        awaitIdle(() -> done[0]);
    }

    @Test
    public void pointsAreExchangedForACoupon() throws Exception {
        launchAfterFirstRun();
        // the profile posted as the questionnaire posts it: 20 points of the 100 a coupon costs
        earnPoints();
        app.run("click main_menu_button;click main_drawer_points");
        assertEquals(PointDisplayActivity.class, app.top().getClass());
        app.step("click point_action_button_inner_scroll"); // to the exchange page
        app.step("click point_action_button_inner_scroll"); // exchange
        assertEquals(context.getString(R.string.pointCannotCoupon, "100"), text("txt_dialog_message"));
        app.step("click btn_close");
        for (int i = 0; i < 4; i++) earnPoints();
        app.step("click point_action_button_inner_scroll");
        assertEquals(context.getString(R.string.pointExchangeCouponConfirm, "100", "0", "100"), text("txt_dialog_message"));
        app.step("click btn_positive");
        // the coupon list shows the coupon bought, and the points it cost are gone
        assertEquals(context.getString(R.string.pointCouponTitle), text("point_title_text"));
        assertEquals(12, text("point_brush_point").length());
        assertEquals(0, WebApiManager.INSTANCE.getCacheData().getPoint());
    }

    @Test
    public void deviceAndBrushesAreRegisteredChangedSortedAndDeleted() throws Exception {
        // the user declined exact alarms on the first run
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        launchAfterFirstRun();
        String uuid = WebApiManager.INSTANCE.getUuid();
        app.run("click main_menu_button;click main_drawer_calendar;click btn_calender_add");
        assertEquals(JalviVoActivity.class, app.top().getClass());
        // the device: the second product number
        app.step("click card_doltz_product");
        clickRow(R.id.product_number_recyclerview, 1, R.id.product_number_radioButton);
        app.step("click btn_register");
        until(() -> app.top().findViewById(R.id.news_title) != null);
        assertEquals("EW-DT72", text("news_title"));
        // its pen is off while the product numbers are open for a change, and on again after back
        View pen = app.top().findViewById(R.id.icon_pen);
        app.run("click icon_pen; click btn_positive");
        assertFalse(pen.isEnabled());
        app.step("click jalvivo_fragment_btn_back");
        assertTrue(pen.isEnabled());
        // two brushes, each starting today; registering asks for exact alarms first
        for (int row = 0; row < 2; row++) {
            app.step("click card_doltz_brush");
            assertTrue(app.dialog().isShowing());
            app.step("click btn_negative");
            clickRow(R.id.product_number_recyclerview, row, R.id.brush_radioButton);
            app.step("click btn_register");
            app.step("click btn_positive"); // the start date
            until(() -> app.dialog() != null);
            app.step("click btn_close"); // the points earned
        }
        until(() -> rows(R.id.burush_register_recyclerView) == 2);
        assertEquals(Arrays.asList("EW0800", "EW0810"), serverBrushes());
        // new brushes, not yet checked by the camera: no replacement is recommended
        RecyclerView cards = (RecyclerView) app.top().findViewById(R.id.burush_register_recyclerView);
        assertEquals(View.INVISIBLE, cards.getChildAt(0).findViewById(R.id.change_recommendation).getVisibility());
        assertFalse(alarms(LocalNotificationReceiver.class, "EW0810").isEmpty());
        // a start date in the future is held to today
        clickRow(R.id.burush_register_recyclerView, 0, R.id.exchange_linearLayout);
        LocalDate later = LocalDate.now().plusDays(10);
        ((DatePicker) app.find("date_picker")).updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        app.step("click btn_positive");
        long heldAt = ((Number) StartApp.server.brushes(uuid).get(0).get("brushUsedAt")).longValue();
        assertEquals(LocalDate.now(), Instant.ofEpochMilli(heldAt).atZone(ZoneId.systemDefault()).toLocalDate());
        // a new start date for the first card
        clickRow(R.id.burush_register_recyclerView, 0, R.id.exchange_linearLayout);
        ((DatePicker) app.find("date_picker")).updateDate(2026, 0, 10);
        app.step("click btn_positive");
        long usedAt = ((Number) StartApp.server.brushes(uuid).get(0).get("brushUsedAt")).longValue();
        assertEquals(LocalDate.of(2026, 1, 10), Instant.ofEpochMilli(usedAt).atZone(ZoneId.systemDefault()).toLocalDate());
        // a "good" for the second
        clickRow(R.id.burush_register_recyclerView, 1, R.id.good_linearLayout);
        assertEquals(Boolean.TRUE, StartApp.server.brushes(uuid).get(1).get("brushEvaluate"));
        // the first card dragged below the second, as ItemTouchHelper reports the gesture to the
        // list's callback; the order goes to the server as the screen is left
        JalviVoActivity screen = (JalviVoActivity) app.top();
        RecyclerView list = screen.brushRecyclerView;
        ItemDragCallback drag = new ItemDragCallback(screen.brushAdapter, screen.scrollView);
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, list.findViewHolderForAdapterPosition(1));
        app.step("back");
        until(() -> serverBrushes().equals(Arrays.asList("EW0810", "EW0800")));
        // back in: the first card deleted, with its reminders
        app.step("click btn_calender_add");
        until(() -> rows(R.id.burush_register_recyclerView) == 2);
        clickRow(R.id.burush_register_recyclerView, 0, R.id.icon_delete);
        app.step("click btn_positive");
        until(() -> serverBrushes().equals(Arrays.asList("EW0800")));
        assertTrue(alarms(LocalNotificationReceiver.class, "EW0810").isEmpty());
        assertFalse(alarms(LocalNotificationReceiver.class, "EW0800").isEmpty());
        // the calendar, opened anew, marks today (the brushes' first start date) as a brush change
        app.run("back;back;click main_menu_button;wait 2000;click main_drawer_calendar");
        jp.zennolor.teeth.doltz.CalendarActivity calendar = (jp.zennolor.teeth.doltz.CalendarActivity) app.top();
        ui.notification.CalendarFragment month = (ui.notification.CalendarFragment)
                calendar.calendarStateAdapter.getFragment(calendar.viewPager, calendar.viewPager.getCurrentItem());
        assertTrue(month.getCalendarAdapter().brushChangeDays.contains(LocalDate.now().getDayOfMonth()));
    }

    /** The course name in each slot, box1..box3. */
    List<String> courses() throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File f = new File(context.getFilesDir(), "brushingCourse/box" + i + ".json");
            names.add(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getString("courseName"));
        }
        return names;
    }

    @Test
    public void transferKeepsEachCourseInItsSlot() throws Exception {
        launchAfterFirstRun();
        String uuid = WebApiManager.INSTANCE.getUuid();
        List<String> courses = courses();
        app.run("click main_menu_button;click main_drawer_data_transfer;click data_transfer_button");
        until(() -> text("data_transfer_code").length() == 8);
        String code = text("data_transfer_code");
        // a fresh install: no preferences, no account, no courses yet
        app.close();
        ApplicationCustom.prefs.edit().clear().commit();
        PreferenceStore.encryptedPrefs.edit().clear().commit();
        WebApiManager.INSTANCE.saveUuid("");
        WebApiManager.INSTANCE.savePass("");
        for (File f : new File(context.getFilesDir(), "brushingCourse").listFiles()) f.delete();
        app.launch();
        app.run("click welcome_btn;click welcome_btn;click welcome_btn;click license_agreement_btn;click btn_negative;"
                + "click device_question_ble_no;click device_question_btn;click data_move");
        assertEquals(DataTransferActivity.class, app.top().getClass());
        // a wrong code is refused on the screen
        app.run("type data_transfer_edit_text ABCD2345;click data_transfer_button");
        assertEquals(View.VISIBLE, app.find("data_transfer_error").getVisibility());
        app.run("type data_transfer_edit_text " + code + ";click data_transfer_button");
        until(() -> app.top() instanceof DataTransferFinishActivity);
        app.step("click data_transfer_finish_button");
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals(uuid, WebApiManager.INSTANCE.getUuid());
        assertEquals(courses, courses());
    }

    @Test
    public void followUpReminderFiresAndOpensTheApp() throws Exception {
        app.launch();
        app.run("src/test/resources/start/first-run.steps");
        // the end of the first run has set the six follow-ups
        List<ShadowAlarmManager.ScheduledAlarm> followUps = alarms(NotificationReceiver.class, null);
        assertEquals(6, followUps.size());
        Activity main = app.top();
        app.close();
        // the day-2 reminder comes due
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(followUps.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.notification_message_2nd_day), n.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        // tapping it opens the app as its launcher does
        n.contentIntent.send();
        app.settle();
        assertEquals(SplashActivity.class.getName(), app.started.get(app.started.size() - 2).getComponent().getClassName());
        assertEquals(MainActivity.class, app.top().getClass());
        assertNotSame(main, app.top());
    }

    @Test
    public void questionnaireIsAnsweredAndItsPointsComeBack() throws Exception {
        launchAfterFirstRun();
        // a questionnaire arrives as a push adds it, open from today for a week, its page on the server
        LocalDate today = LocalDate.now();
        String url = StartApp.server.baseUrl() + "question/Q7";
        NotificationStore store = NotificationStore.getInstance(context);
        store.writeLocked = false;
        store.add(new NotificationItem("Q7", 4, "How do you brush?", "", url, "", false,
                today.toString(), today.toString(), today.plusDays(7).toString(), "10", "3"));
        // its notification tapped over the main screen: the launcher screen with the push's id and
        // type opens the questionnaires, which invite to it; start opens its page
        app.show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("PUSH_ID", "Q7").putExtra("PUSH_TYPE", 4));
        assertEquals(NotificationMsgListActivity.class, app.top().getClass());
        assertEquals(1, ((NotificationMsgListActivity) app.top()).viewPager.getCurrentItem());
        assertEquals("How do you brush?", text("question_name"));
        app.step("click btn_positive");
        assertEquals(QuestionAnswerActivity.class, app.top().getClass());
        WebView page = app.top().findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // the page's script hands the answers to the app's bridge on submit
        ((QuestionAnswerJsBridge) shadowOf(page).getJavascriptInterface("Android")).nativeCallback(
                "{\"title\":\"question_Q7\",\"Question1\":\"5\",\"Question2\":{\"check\":[\"morning\",\"night\"],\"other\":\"\"}}");
        until(() -> app.top() instanceof NotificationMsgListActivity);
        Map<String, Object> answer = StartApp.server.events(WebApiManager.INSTANCE.getUuid()).get(0);
        assertEquals("question_Q7", answer.get("eventCode"));
        List<?> answers = (List<?>) ((Map<?, ?>) answer.get("eventData")).get("answer");
        assertEquals(Arrays.asList("5", "morning,night"), answers.subList(6, 8));
        assertEquals(10, WebApiManager.INSTANCE.getCacheData().getPoint());
        assertFalse(store.hasNotificationId("Q7"));
    }
}
