/*
 * Opens onboarding screens directly with explicit intents and drives them with the same step
 * script used for the first run. The tests then check the screen on top, the last intent started,
 * stored preferences or widget state. A class added to stopAt is recorded in started but does not
 * become the top screen, as the tutorial and update tests assert. Each test gets a fresh StartApp
 * that is prepared in setUp and closed in tearDown.
 */
package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.zennolor.teeth.doltz.activity.AboutAppActivity;
import jp.zennolor.teeth.doltz.activity.BrushingSequenceActivity;
import jp.zennolor.teeth.doltz.activity.Dt52UpdateDescriptionActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.activity.MainBleDeviceSelectActivity;
import jp.zennolor.teeth.doltz.activity.Tutorial1Activity;
import jp.zennolor.teeth.doltz.activity.Tutorial3Activity;
import jp.zennolor.teeth.doltz.activity.UserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.WebViewTestActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/** The onboarding screens the first-run route does not pass, and the nickname rule. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingScreensTest {
    final StartApp app = new StartApp();
    /**
     * This is the Robolectric application context, used to build intents and to write preferences
     * before a screen opens.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void nicknameOfOnlySpacesLeavesNextDisabled() throws Exception {
        app.show(new Intent(context, UserRegistrationActivity.class));
        // Birth year, birth month and a used product are filled in first, so the nickname alone
        // decides whether next is enabled.
        app.run("click string_picker/background_year; pick number_picker 1990; click btn_yes;"
                + "click string_picker/background_month; pick number_picker 5; click btn_yes; click btnUsedProduct1");
        ((EditText) app.find("nickname_edittext")).setText(" \u3000 ");
        assertFalse(app.find("user_register_next").isEnabled());
        app.step("type nickname_edittext Ann");
        assertTrue(app.find("user_register_next").isEnabled());
    }

    @Test
    public void tutorialPagesLeadToTheBrushingSequence() throws Exception {
        // Stopping at BrushingSequenceActivity keeps Tutorial3Activity on top while its outgoing
        // intent can still be inspected.
        app.stopAt.add(BrushingSequenceActivity.class);
        app.show(new Intent(context, Tutorial1Activity.class));
        app.run("click tutorial1_next; click tutorial2_next; click tutorial3_next");
        assertEquals(Tutorial3Activity.class, app.top().getClass());
        // The last entry in started is the intent fired by tutorial3_next, and it must carry the
        // first-run flag set to true.
        Intent last = app.started.get(app.started.size() - 1);
        assertEquals(BrushingSequenceActivity.class.getName(), last.getComponent().getClassName());
        assertTrue(last.getBooleanExtra("INTENT_FIRST_RUN", false));
    }

    @Test
    public void aboutShowsTheElapsedDaysAndBackCloses() throws Exception {
        // commit() writes synchronously, so the screen reads elapsedDay 5 when it is created.
        context.getSharedPreferences("FollowUp", Context.MODE_PRIVATE).edit().putInt("elapsedDay", 5).commit();
        app.show(new Intent(context, AboutAppActivity.class));
        assertTrue(((TextView) app.find("about_app_day")).getText().toString().endsWith(" 5日目"));
        app.step("click about_app_header/btn_back");
        // The screen was shown on its own, so its back button leaves no activity on top.
        assertNull(app.top());
    }

    @Test
    public void dt52UpdateLeadsToModelPickAndTheMainScreen() throws Exception {
        app.stopAt.add(MainActivity.class);
        app.show(new Intent(context, jp.zennolor.teeth.doltz.activity.Dt52UpdateIntroductionActivity.class));
        app.step("click welcome_btn");
        assertEquals(Dt52UpdateDescriptionActivity.class, app.top().getClass());
        app.step("click follow_up_comment_next");
        assertEquals(MainBleDeviceSelectActivity.class, app.top().getClass());
        // The description screen hands the model picker a "next" extra of 2; the default 0 would
        // mean the extra was missing.
        assertEquals(2, app.top().getIntent().getIntExtra("next", 0));
        app.run("click used_ble_model_dt72_btn; click main_device_select_next_btn");
        Intent last = app.started.get(app.started.size() - 1);
        assertEquals(MainActivity.class.getName(), last.getComponent().getClassName());
        // Choosing the DT72 button stores 3 under useModel in the app's preferences.
        assertEquals(3, ApplicationCustom.prefs.getInt("useModel", 0));
    }

    @Test
    public void webViewTestShowsItsPage() throws Exception {
        app.show(new Intent(context, WebViewTestActivity.class));
        WebView webView = (WebView) app.find("webView_test");
        // Robolectric's WebView shadow records the last URL loaded, so the page address and the
        // JavaScript setting can be checked without a network.
        assertEquals("https://m.youtube.com/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
