package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.zennolor.teeth.doltz.activity.FollowUpCommentActivity;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import preference.PreferenceStore;
import profile.UserProfileKey;

/** The app started as its launcher starts it, through StartApp. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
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

    /** Welcome, licence, device question (sound), registration, both questionnaires, lecture, tutorial; the push token. */
    @Test
    public void firstStartRegistersTheUserAndPostsTheProfile() throws Exception {
        app.launch();
        app.run("src/test/resources/start/first-run.steps");

        // sound mode: the profile goes to the server without points (none without a connected
        // toothbrush); the route goes on through the lecture and tutorial to the main screen,
        // which ends the first run
        assertEquals(MainActivity.class, app.top().getClass());
        assertFalse(ApplicationCustom.prefs.getBoolean("firstrun", true));
        assertEquals(1, PreferenceStore.getInt(app.top(), UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1));
        assertFalse(PreferenceStore.getString(app.top(), UserProfileKey.WEB_API_UUID).isEmpty());
        assertTrue(PreferenceStore.getBoolean(app.top(), UserProfileKey.USER_PROFILE_IS_COMPLETED));
        assertEquals("Hanako", PreferenceStore.getString(app.top(), UserProfileKey.USER_PROFILE_NICKNAME));
        assertEquals(199005, PreferenceStore.getInt(app.top(), UserProfileKey.USER_PROFILE_BIRTH_DATE));
        assertEquals("[4,9]", PreferenceStore.getString(app.top(), UserProfileKey.USER_PROFILE_TROUBLES));
        assertTrue(ApplicationCustom.prefs.getBoolean("licenseAgreement", false));
        // the server stand-in holds the profile the questionnaire posted
        String uuid = jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE.getUuid();
        java.util.Map<String, Object> profile = null;
        for (java.util.Map<String, Object> e : StartApp.server.events(uuid)) {
            if ("inputProfile".equals(e.get("eventCode"))) profile = e;
        }
        assertEquals("Hanako", ((java.util.Map<?, ?>) profile.get("eventData")).get("nickName"));
        // the main screen posted the messaging service's token once, and kept it as the one posted
        String token = MainActivity.notificationStore.loadToken().token;
        assertEquals(java.util.Collections.singletonList(token), StartApp.server.tokens(uuid));
        // the next start finds the same token posted and does not post it again
        app.close();
        app.launch();
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals(java.util.Collections.singletonList(token), StartApp.server.tokens(uuid));
    }

    /** Question 1: a box unchecked after the worst trouble was picked resets the pick; the one picked again is kept. */
    @Test
    public void question1KeepsTheWorstTroublePickedAfterABoxIsUnchecked() throws Exception {
        app.launch();
        String steps = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/start/first-run.steps")))
                .replaceAll("#.*", "").replace("\n", ";");
        String pickBreath = "click most_important_picker/background;pick number_picker Bad breath;click btn_yes;";
        app.run(steps.replace("click checkbox_caries;click checkbox_breath;click most_important_picker/background;pick number_picker Cavities;click btn_yes;",
                "click checkbox_alignment;click checkbox_caries;click checkbox_breath;" + pickBreath + "click checkbox_alignment;" + pickBreath));
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals("[4,9]", PreferenceStore.getString(app.top(), UserProfileKey.USER_PROFILE_TROUBLES));
        assertEquals(9, PreferenceStore.getInt(app.top(), UserProfileKey.USER_PROFILE_WORST_TROUBLE));
    }

    /**
     * The sound-mode first run, then starts on later days: day 2's and day 3's before-brushing
     * comments open once each over the main screen, and Next returns to it.
     */
    @Test
    public void startsOnDaysTwoAndThreeOpenTheirCommentOnce() throws Exception {
        app.launch();
        app.run("src/test/resources/start/first-run.steps");
        assertEquals(4, ApplicationCustom.prefs.getInt("appVersion", 0));
        String[] comments = {app.top().getString(R.string.follow_up_2nd_day_before),
                app.top().getString(R.string.follow_up_3rd_day_before)};
        for (int day = 2; day <= 3; day++) {
            app.aDayLater();
            app.launch();
            assertEquals(FollowUpCommentActivity.class, app.top().getClass());
            assertEquals(comments[day - 2], ((TextView) app.find("follow_up_comment_text")).getText().toString());
            app.step("click follow_up_comment_next");
            assertEquals(MainActivity.class, app.top().getClass());
            app.close();
            app.launch();
            assertEquals(MainActivity.class, app.top().getClass());
        }
    }

    /** Once the first run is through, the splash screen goes straight to the main screen. */
    @Test
    public void secondStartGoesToTheMainScreen() throws Exception {
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).commit();
        app.stopAt.add(MainActivity.class);
        app.launch();
        Intent last = app.started.get(app.started.size() - 1);
        assertEquals(MainActivity.class.getName(), last.getComponent().getClassName());
    }

    /** From the main screen, Modes opens the course explanation for a result: view-only, Back returns. */
    @Test
    public void modesFromTheMainScreenIsViewOnly() throws Exception {
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).putBoolean("isBleUse", false).commit();
        app.launch();
        app.run("click main_menu_button; click main_drawer_modes");
        assertEquals(jp.zennolor.teeth.doltz.activity.CourseDescription2Activity.class, app.top().getClass());
        assertEquals(android.view.View.INVISIBLE, app.find("course_desc2_next").getVisibility());
        app.run("click course_description2_header/btn_back");
        assertEquals(MainActivity.class, app.top().getClass());
    }
}
