/*
 * Walks the main screen's drawer through one StartApp helper: setUp writes preferences that put
 * the app past its first run, and tearDown closes it. The test runs a table of drawer entries in
 * order. For each one it opens the menu, taps the entry, checks which screen is on top and that a
 * given view is shown, then finishes that screen so the next round starts again from the main
 * screen. Last, it follows the course introduction on to its third description page.
 */
package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.zennolor.teeth.doltz.activity.AboutAppActivity;
import jp.zennolor.teeth.doltz.activity.AppSettingActivity;
import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;
import jp.zennolor.teeth.doltz.activity.BrushCheckSettingActivity;
import jp.zennolor.teeth.doltz.activity.BrushSuggestionIntroActivity;
import jp.zennolor.teeth.doltz.activity.CourseDeleteActivity;
import jp.zennolor.teeth.doltz.activity.CourseDescription1Activity;
import jp.zennolor.teeth.doltz.activity.CourseDescription3Activity;
import jp.zennolor.teeth.doltz.activity.CourseDescription5Activity;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.activity.Dt52UpdateIntroductionActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.activity.NotificationMsgListActivity;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.activity.Tutorial1Activity;
import jp.zennolor.teeth.doltz.activity.WebViewTestActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/** The main screen's drawer, from the app's start after a first run in sound mode. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * A new helper for each test instance; launch, step, find and top all act on the app it
     * started until close.
     */
    final StartApp app = new StartApp();

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
        // Written before launch, so the app starts past the first run and licence, at app version
        // 4, with toothbrush use off.
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).putBoolean("isBleUse", false).commit();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Each entry opens its screen, which shows its content; closing it comes back to the main screen. */
    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        // Each row holds the drawer item id to click, the activity class that must then be on top,
        // and the id of a view that must be shown on it.
        Object[][] entries = {
                {"main_drawer_about", AboutAppActivity.class, "about_app_day"},
                {"main_drawer_calendar", CalendarActivity.class, "calender_view_pager"},
                {"main_drawer_messages", NotificationMsgListActivity.class, "notification_pager"},
                {"main_drawer_settings", AppSettingActivity.class, "switchUsageRecord"},
                {"main_drawer_points", PointDisplayActivity.class, "point_value_text"},
                {"main_drawer_data_transfer", DataTransferIssuanceActivity.class, "data_transfer_button"},
                {"main_drawer_brush_suggestion", BrushSuggestionIntroActivity.class, "btn_yes"},
                {"main_drawer_brush_check_setting", BrushCheckSettingActivity.class, "brushCheck_Setting_btn_positive"},
                {"main_drawer_tutorial", Tutorial1Activity.class, "tutorial1_next"},
                {"main_drawer_dt52_update", Dt52UpdateIntroductionActivity.class, "welcome_btn"},
                {"main_drawer_course_intro", CourseDescription1Activity.class, "course_desc1_next"},
                {"main_drawer_course_set", CourseDescription5Activity.class, "course_desc5_next"},
                {"main_drawer_course_delete", CourseDeleteActivity.class, "course_delete_list"},
                {"main_drawer_connect", BleDeviceSelectActivity.class, "btn_Next"},
                {"main_drawer_webview_test", WebViewTestActivity.class, "webView_test"},
        };
        app.launch();
        for (Object[] entry : entries) {
            // Each round must begin on the main screen, which the previous round's finish and
            // settle bring back.
            assertEquals(MainActivity.class, app.top().getClass());
            app.step("click main_menu_button");
            app.step("click " + entry[0]);
            Activity screen = app.top();
            // The message is the entry id, so a failing row names itself.
            assertEquals(entry[0] + "", entry[1], screen.getClass());
            View content = app.find((String) entry[2]);
            assertTrue(entry[2] + " is not shown", content.isShown());
            // Only this row's screen carries the flag that makes Next close it.
            if (screen instanceof BleDeviceSelectActivity) {
                // opened from the main menu: Next only closes the screen
                assertTrue(((BleDeviceSelectActivity) screen).movieFromMainMenu);
            }
            // On this row the content view is switchUsageRecord, so the cast to TextView holds
            // here.
            if (screen instanceof AppSettingActivity) {
                // both switches say what they turn on or off
                assertEquals(screen.getString(R.string.textLicenseUsageRecord), ((TextView) content).getText().toString());
                assertEquals(screen.getString(R.string.labelBrushReplaceTimeNotify), ((TextView) app.find("switchBrushReplaceTimeNotify")).getText().toString());
            }
            // Only the web view test row's content is a WebView, and the check is on the URL it
            // loaded last.
            if (content instanceof WebView) {
                assertEquals("https://m.youtube.com/", shadowOf((WebView) content).getLastLoadedUrl());
            }
            // Settling after finish lets the main screen come back to the top before the next
            // row's first assertion.
            screen.finish();
            app.settle();
        }
        // the mode descriptions, on from the course introduction, with no mode recommended
        app.run("click main_menu_button;click main_drawer_course_intro;click course_desc1_next;click course_desc2_next");
        // Two Next taps lead from the first description page through the second to the third.
        assertEquals(CourseDescription3Activity.class, app.top().getClass());
        assertEquals("W Clean Standard", ((TextView) app.find("course_desc3_mode1")).getText().toString());
        // The ids are built from the index (course_desc3_recommend1 to 3), and none of them may be
        // shown.
        for (int i = 1; i <= 3; i++) assertFalse(app.find("course_desc3_recommend" + i).isShown());
    }
}
