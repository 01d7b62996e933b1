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
        clickRow(R.id.burush_register_recyclerView, 0, R.id.icon_delete);
        app.step("click btn_positive");
        System.out.println("BRUSHES " + serverBrushes());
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
