// Stands in for the analytics service behind analytics.AnalyticsTracker (Firebase Analytics, which
// no registry here serves). It keeps, in memory and in order, every event logged while collection
// is on, and drops those logged while it is off. Nothing is sent anywhere.
package standin.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsService {

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final AnalyticsService INSTANCE = new AnalyticsService();

    public final List<Event> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    public static AnalyticsService getInstance() {
        return INSTANCE;
    }

    public synchronized void setCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new Event(name, params));
        }
    }
}
