package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

/** The push token, from the app's start: the main screen posts the messaging service's token once. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTokenTest {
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
    public void theTokenReachesTheServerOnce() throws Exception {
        app.launch();
        app.run("src/test/resources/start/first-run.steps");
        assertEquals(MainActivity.class, app.top().getClass());
        String uuid = WebApiManager.INSTANCE.getUuid();
        // posted, and kept as the one posted
        String token = MainActivity.notificationStore.loadToken().token;
        assertNotNull(token);
        assertEquals(Collections.singletonList(token), StartApp.server.tokens(uuid));

        // the next start finds the same token posted and does not post it again
        app.close();
        app.launch();
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals(Collections.singletonList(token), StartApp.server.tokens(uuid));
    }
}
