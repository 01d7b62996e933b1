/*
 * Runs the scripted first-run steps up to the second questionnaire, opens the mirror from there,
 * checks that its fragment holds an open camera with a capture session and a visible preview, then
 * returns and checks that a checkbox on the questionnaire is ticked. Each test gets its own
 * StartApp, which setUp prepares and tearDown closes.
 */
package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.zennolor.teeth.doltz.activity.InitializeQuestion2Activity;
import jp.zennolor.teeth.doltz.activity.MirrorActivity;
import ui.notification.MirrorFragment;

/** The mirror from the first run's second questionnaire, through StartApp, on the front camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    /**
     * JUnit 4 makes a new test instance per test method, so each test starts with a fresh
     * StartApp.
     */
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

    @Test
    public void theMirrorShowsTheFrontCameraAndReturnsTheGumCondition() throws Exception {
        // the first run up to the second questionnaire
        List<String> steps = new ArrayList<>();
        // Only the lines before the first "# question 2" marker are kept, and any other line
        // starting with "#" is skipped, so the route halts on the second questionnaire.
        for (String line : Files.readAllLines(Paths.get("src/test/resources/start/first-run.steps"))) {
            if (line.startsWith("# question 2")) break;
            if (!line.startsWith("#")) steps.add(line);
        }
        app.launch();
        // The kept steps are joined with ";" because run takes one semicolon-separated script.
        app.run(String.join(";", steps));
        assertEquals(InitializeQuestion2Activity.class, app.top().getClass());

        app.run("click button100");
        assertEquals(MirrorActivity.class, app.top().getClass());
        // The tag has the ViewPager adapter form "android:switcher:<viewId>:<position>", so the
        // trailing 0 selects the pager's first page.
        MirrorFragment mirror = (MirrorFragment) ((MirrorActivity) app.top()).fragmentManager
                .findFragmentByTag("android:switcher:2131298050:0");
        // the front camera is open and its preview runs into the screen's texture
        assertEquals("1", mirror.cameraId);
        assertNotNull(mirror.cameraDevice);
        assertNotNull(mirror.captureSession);
        assertEquals(View.VISIBLE, mirror.previewTexture.getVisibility());

        app.run("click button31");
        assertEquals(InitializeQuestion2Activity.class, app.top().getClass());
        // Finding button11 ticked is how the test sees the gum condition carried back from the
        // mirror.
        assertTrue(((CheckBox) app.find("button11")).isChecked());
    }
}
