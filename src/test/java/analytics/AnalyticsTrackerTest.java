package analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.analytics.AnalyticsService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTrackerTest {

    @Test
    public void keepsEventsOnlyWhileUsageRecordIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        AnalyticsService service = AnalyticsService.getInstance();
        AnalyticsTracker.instance = null; // as at app start
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        service.events.clear();

        tracker.logEvent("TRANS_MENU", "");
        assertEquals(0, service.events.size());

        tracker.setUsageEnabled(true, context);
        tracker.logEvent("RECOMMEND_MODE", "RECOMMEND_MODE_WCLEAN");
        assertEquals(1, service.events.size());
        assertEquals("RECOMMEND_MODE", service.events.get(0).name);
        assertEquals("RECOMMEND_MODE_WCLEAN", service.events.get(0).params.getString("value"));

        tracker.setUsageEnabled(false, context);
        tracker.logEvent("TRANS_MENU", "");
        assertEquals(1, service.events.size());
    }
}
