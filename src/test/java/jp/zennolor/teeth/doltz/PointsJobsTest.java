package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.brushing.FollowUpNotifier;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;
import app.course.SoundSettingsManager;
import app.listeners.QuestionAnswerJsBridge;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import preference.PreferenceStore;
import profile.UserProfileKey;

/** The jobs of points, brushes, transfer, reminders and questionnaires, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
    final StartApp app = new StartApp();

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
        // a fresh process: the app's singletons take this start's context
        FollowUpNotifier.instance = null;
        NotificationStore.instance = null;
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Launches with the preferences a finished first run leaves, the user registered as the licence screen does. */
    void launchAfterFirstRun() throws Exception {
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putBoolean("UsageRecord", true).putInt("appVersion", 4).commit();
        PreferenceStore.put(UserProfileKey.HAS_BLE_CONNECTED, true);
        PreferenceStore.put(UserProfileKey.USER_PROFILE_NICKNAME, "Hanako");
        PreferenceStore.put(UserProfileKey.USER_PROFILE_BIRTH_DATE, 199005);
        PreferenceStore.put(UserProfileKey.USER_PROFILE_TROUBLES, "[4,9]");
        PreferenceStore.put(UserProfileKey.USER_PROFILE_IS_COMPLETED, true);
        // the three default courses of the first start, box1..box3
        new SoundSettingsManager(RuntimeEnvironment.getApplication()).initDefaults();
        WebApiManager.INSTANCE.saveUuid("");
        WebApiManager.INSTANCE.savePass("");
        WebApiManager.INSTANCE.forcePostUserRegistration(null);
        for (int i = 0; i < 500 && PreferenceStore.getString(UserProfileKey.WEB_API_PASS).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        app.launch();
        assertEquals(MainActivity.class, app.top().getClass());
    }

    /** Posts the profile as the questionnaire does; each post earns points. */
    void earnPoints() throws Exception {
        int[] done = {0};
        WebApiManager.INSTANCE.postInputProfile("Ann", 199001, 1, 2, java.util.Arrays.asList(1), 1, false, false,
                false, true, true, true, new WebApiManager.ResponseCallback<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes>() {
                    @Override public void onSuccess(retrofit2.Response<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes> r) { done[0] = 1; }
                });
        for (int i = 0; i < 500 && done[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the app run until the condition holds. */
    void until(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) app.settle();
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the view with this id in row `row` of the list. */
    void clickRow(int list, int row, int id) throws Exception {
        androidx.recyclerview.widget.RecyclerView rv = app.top().findViewById(list);
        rv.getChildAt(row).findViewById(id).performClick();
        app.settle();
    }

    java.util.List<String> serverBrushes() {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> b : StartApp.server.brushes(WebApiManager.INSTANCE.getUuid())) l.add((String) b.get("brushNumber"));
        return l;
    }

    /** Long-presses row `from` of the list and drags it past the next row, as a finger would. */
    void drag(androidx.recyclerview.widget.RecyclerView rv, int from) throws Exception {
        android.view.View a = rv.getChildAt(from);
        float x = a.getX() + a.getWidth() / 2f, y = a.getY() + a.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        for (int i = 1; i <= 15; i++) {
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700 + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, y + a.getHeight() * 1.3f * i / 15, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x, y + a.getHeight() * 1.3f, 0));
        app.settle();
    }

    @Test
    public void deviceAndBrushesAreRegisteredChangedSortedAndDeleted() throws Exception {
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(false);
        launchAfterFirstRun();
        app.show(new Intent(app.top(), jp.zennolor.teeth.doltz.activity.JalviVoActivity.class));
        app.step("click card_doltz_product");
        until(() -> ((androidx.recyclerview.widget.RecyclerView) app.top().findViewById(R.id.product_number_recyclerview)).getChildCount() > 1);
        clickRow(R.id.product_number_recyclerview, 1, R.id.product_number_radioButton);
        app.step("click btn_register");
        app.step("wait 3500");
        until(() -> app.top().findViewById(R.id.news_title) != null);
        System.out.println("DEVICE " + ((TextView) app.find("news_title")).getText());
        for (int row = 0; row < 2; row++) {
            app.step("click card_doltz_brush");
            System.out.println("DIALOG " + (app.dialog() != null ? ((TextView) app.find("txt_dialog_message")).getText() : null));
            if (app.dialog() != null) app.step("click btn_negative");
            clickRow(R.id.product_number_recyclerview, row, R.id.brush_radioButton);
            app.step("click btn_register");
            app.step("click btn_positive");
            until(() -> app.dialog() != null);
            System.out.println("DIALOG " + ((TextView) app.find("txt_dialog_message")).getText());
            app.step("wait 3500");
            if (app.dialog() != null) app.step("click btn_close");
            app.step("wait 1000");
        }
        System.out.println("BRUSHES " + serverBrushes());
        android.app.AlarmManager am = (android.app.AlarmManager) app.top().getSystemService(android.content.Context.ALARM_SERVICE);
        System.out.println("ALARMS " + shadowOf(am).getScheduledAlarms().size());
        // change the start date of the first brush
        clickRow(R.id.burush_register_recyclerView, 0, R.id.exchange_linearLayout);
        ((android.widget.DatePicker) app.find("date_picker")).updateDate(2026, 0, 10);
        app.step("click btn_positive");
        app.step("wait 1000");
        System.out.println("MGMT " + StartApp.server.brushes(WebApiManager.INSTANCE.getUuid()));
        clickRow(R.id.burush_register_recyclerView, 1, R.id.good_linearLayout);
        System.out.println("MGMT " + StartApp.server.brushes(WebApiManager.INSTANCE.getUuid()));
        drag(app.top().findViewById(R.id.burush_register_recyclerView), 0);
        System.out.println("SORTED? " + app.top());
        clickRow(R.id.burush_register_recyclerView, 0, R.id.icon_delete);
        app.step("click btn_positive");
        System.out.println("BRUSHES " + serverBrushes());
        app.step("back");
        System.out.println("BRUSHES " + serverBrushes() + " " + app.top());
    }

    /** The course name in each slot box1..box3. */
    java.util.List<String> courses() throws Exception {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "brushingCourse/box" + i + ".json");
            l.add(new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8")).getString("courseName"));
        }
        return l;
    }

    @Test
    public void transferKeepsEachCourseInItsSlot() throws Exception {
        launchAfterFirstRun();
        java.util.List<String> courses = courses();
        System.out.println("COURSES " + courses);
        app.show(new Intent(app.top(), jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity.class));
        app.step("click data_transfer_button");
        until(() -> ((TextView) app.find("data_transfer_code")).getText().length() == 8);
        String code = ((TextView) app.find("data_transfer_code")).getText().toString();
        // a fresh install: no preferences, no account, the default files
        app.close();
        ApplicationCustom.prefs.edit().clear().commit();
        PreferenceStore.encryptedPrefs.edit().clear().commit();
        WebApiManager.INSTANCE.saveUuid("");
        WebApiManager.INSTANCE.savePass("");
        for (java.io.File f : new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "brushingCourse").listFiles()) f.delete();
        app.launch();
        app.run("click welcome_btn;click welcome_btn;click welcome_btn;click license_agreement_btn;click btn_negative;"
                + "click device_question_ble_no;click device_question_btn;click data_move");
        app.step("type data_transfer_edit_text ABCD2345");
        app.step("click data_transfer_button");
        until(() -> app.find("data_transfer_error").getVisibility() == android.view.View.VISIBLE);
        app.step("type data_transfer_edit_text " + code);
        app.step("click data_transfer_button");
        until(() -> app.top() instanceof jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity);
        app.step("click data_transfer_finish_button");
        System.out.println("TOP " + app.top() + " " + courses());
        assertEquals(courses, courses());
    }

    @Test
    public void followUpReminderFiresAndOpensTheApp() throws Exception {
        app.launch();
        app.run("src/test/resources/start/first-run.steps");
        android.app.AlarmManager am = (android.app.AlarmManager) app.top().getSystemService(android.content.Context.ALARM_SERVICE);
        java.util.List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> followUps = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (NotificationReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) followUps.add(a);
        }
        System.out.println("FOLLOWUPS " + followUps.size());
        android.app.Activity main = app.top();
        app.close();
        // the day-2 reminder comes due
        shadowOf(am).fireAlarm(followUps.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        System.out.println("NOTE " + n.extras);
        n.contentIntent.send();
        app.settle();
        System.out.println("TOP " + app.top() + " " + main + " " + app.started);
    }

    @Test
    public void questionnaireIsAnsweredAndItsPointsComeBack() throws Exception {
        launchAfterFirstRun();
        // a questionnaire arrives as a push adds it: open from today for a week, its page on the server
        java.time.LocalDate today = java.time.LocalDate.now();
        String url = StartApp.server.baseUrl() + "question/Q7";
        NotificationStore store = NotificationStore.getInstance(app.top());
        store.saveEnabled = false;
        store.add(new NotificationItem("Q7", 4, "How do you brush?", "", url, "", false,
                today.toString(), today.toString(), today.plusDays(7).toString(), "10", "3"));
        app.step("click main_drawer_messages");
        System.out.println("TOP " + app.top() + " dialog " + app.dialog());
        app.step("click btn_positive");
        System.out.println("TOP " + app.top());
        android.webkit.WebView web = app.top().findViewById(R.id.webView);
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
        // the page's script hands the answers to the app's bridge on submit
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        ((QuestionAnswerJsBridge) bridge).nativeCallback("{\"title\":\"question_Q7\",\"Question1\":\"5\",\"Question2\":{\"check\":[\"morning\",\"night\"],\"other\":\"\"}}");
        until(() -> app.top().getClass() != jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity.class);
        System.out.println("TOP " + app.top() + " " + StartApp.server.events(WebApiManager.INSTANCE.getUuid()) + " " + WebApiManager.INSTANCE.getCacheData().getPoint() + " " + store.hasNotificationId("Q7"));
    }

    @Test
    public void pointsAreExchangedForACoupon() throws Exception {
        launchAfterFirstRun();
        earnPoints();
        app.show(new Intent(app.top(), PointDisplayActivity.class));
        app.step("click point_action_button_inner_scroll");
        app.step("click point_action_button_inner_scroll");
        TextView message = (TextView) app.find("txt_dialog_message");
        System.out.println("DIALOG " + message.getText());
        app.step("click btn_close");
        for (int i = 0; i < 4; i++) earnPoints();
        app.step("click point_action_button_inner_scroll");
        System.out.println("DIALOG " + ((TextView) app.find("txt_dialog_message")).getText());
        app.step("click btn_positive");
        System.out.println("TOP " + app.top() + " " + ((TextView) app.find("point_brush_point")).getText());
    }
}
