/*
 * Robolectric tests of the main screen in timer mode. Before each test, timerMode clears the
 * process-wide singletons, starts the host's web API server, sets "isBleUse" to false and gives
 * every media clip a 3000 ms length, so each test builds MainActivity from the same starting
 * state. open() launches the screen as a fresh task and drains the main looper. settleDrawer steps
 * the drawer's slide frame by frame. One test follows a posted notification's tap intent through
 * MainActivity to the message list screen. After each test, clearStatics resets the static
 * brushing fields.
 */
package jp.zennolor.teeth.doltz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.panasonic.oraldoltz.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.brushing.NotificationStore;
import app.timer.ColorState;
import app.timer.SessionController;
import app.timer.TimerEngine;
import app.timer.TimerState;
import app.trend.StrokeTracker;
import jp.zennolor.teeth.doltz.LocalNotificationReceiver;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import standin.webapi.WebApiStandIn;
import ui.notification.VideoPlayerFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static WebApiStandIn server;

    /** Length the host gives every guidance clip. */
    private static final int CLIP_MS = 3000;

    /**
     * Runs before every test and before any activity is built, so the nulled singletons are
     * recreated by the activity under test rather than carried over from an earlier test.
     */
    @Before
    public void timerMode() throws IOException {
        // Process-wide singletons outlive a test; each test starts from a fresh session.
        SessionController.instance = null;
        TimerEngine.instance = null;
        TimerState.instance = null;
        ColorState.instance = null;
        StrokeTracker.instance = null;
        NotificationStore.instance = null;
        VideoPlayerFragment.mediaPlayer = null;
        // The host's stand-ins: the web API server the app is pointed at (once per JVM).
        new jp.zennolor.teeth.doltz.StartApp().hostStandIns();
        // Read only after hostStandIns, since that call is what sets StartApp.server.
        server = jp.zennolor.teeth.doltz.StartApp.server;
        // Timer (sound) mode: no toothbrush.
        ApplicationCustom.prefs.edit().putBoolean("isBleUse", false).commit();
        // The provider answers for any data source, so every clip handed to the shadow player
        // reports a 3000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
    }

    /**
     * These static fields live as long as the class does, so a test that advanced brushing would
     * otherwise leave the next one starting mid-session.
     */
    @After
    public void clearStatics() {
        MainActivity.brushingIndex = 0;
        MainActivity.isAdvancing = false;
    }

    /**
     * setup() runs the activity through create, start and resume. The idle afterwards runs work
     * posted to the main looper, so fragments and adapters queued during startup exist before any
     * assertion.
     */
    private static MainActivity open() {
        // As the screens before it open it: a fresh task with the main screen alone.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainScreenOpensWithItsCardsVideoAndDrawer() {
        MainActivity activity = open();

        // The pager holds two pages.
        assertEquals(2, activity.viewPager.getAdapter().getItemCount());
        assertNotNull(activity.getSuggestionCardFragment());
        assertTrue(activity.getBrushCardFragment().isAdded());
        assertNotNull(activity.getMeasureFragment());
        // The main screen's list starts with eight entries.
        assertEquals(8, activity.currentList.size());

        activity.findViewById(R.id.main_menu_button).performClick();
        // A click only starts the slide; the drawer counts as open only after the frames have run.
        settleDrawer(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** The host's part: frames for the drawer's slide (the layout scrolls it on each frame). */
    private static void settleDrawer(MainActivity activity) {
        // 60 frames of 16 ms give about 960 ms of simulated time. computeScroll runs before each
        // idle so the drawer applies one scroll step per frame.
        for (int frame = 0; frame < 60; frame++) {
            activity.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void aNotificationOpensTheMessageListWithItsCard() {
        Context app = RuntimeEnvironment.getApplication();
        // The brush-check reminder shown at once (category 5, first product) goes to the store.
        new LocalNotificationReceiver().onReceive(app, new Intent().putExtra("notification_id", 500).putExtra("message", "check"));
        // One simulated second lets anything the receiver posted to the main looper run before the
        // notification list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's content intent is unwrapped to the Intent a tap would
        // send, so MainActivity is launched exactly as from the notification shade.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity does not show the list itself; it starts the list screen, which is read
        // here as the next started activity.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationMsgListActivity.class.getName(), list.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, list.getIntExtra("SCREEN_FLAG", -1));

        NotificationMsgListActivity screen = Robolectric.buildActivity(NotificationMsgListActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cards = screen.findViewById(R.id.listView);
        // getView with a null convertView inflates the first row fresh, so its title is the text
        // the adapter binds for the first card.
        TextView title = cards.getAdapter().getView(0, null, cards).findViewById(R.id.news_card_title);
        assertEquals(app.getString(R.string.induction_brush_checker_title), title.getText().toString());
        // "No messages yet" is not shown under the card
        assertFalse(screen.findViewById(R.id.msgTabTextView).isShown());
    }

    @Test
    public void menuIsRefusedWhileBrushing() {
        MainActivity activity = open();
        // The flag is set only after open(), so startup runs normally and only the later menu
        // click sees brushing in progress.
        activity.isBrushing = true;

        activity.findViewById(R.id.main_menu_button).performClick();
        settleDrawer(activity);

        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // A non-null toast shows the click was answered with a message instead of opening the
        // drawer.
        assertNotNull(activity.toast);
    }
}
