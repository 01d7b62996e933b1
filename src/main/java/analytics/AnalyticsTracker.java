package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events and screen views to the analytics service. Collection starts off and
 * follows the user's usage-record choice (setUsageEnabled), so nothing is kept before the user
 * agrees.
 */
public final class AnalyticsTracker {

    static AnalyticsTracker instance;

    private final FirebaseAnalytics service;

    private AnalyticsTracker(Context context) {
        service = FirebaseAnalytics.getInstance(context);
        service.setAnalyticsCollectionEnabled(false);
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Logs the event with the detail, when there is one, under "value".
     */
    public void logEvent(String name, String value) {
        Bundle params = new Bundle();
        if (value != null && !value.isEmpty()) {
            params.putString("value", value);
        }
        service.logEvent(name, params);
    }

    /**
     * Logs a screen_view with the screen's name and, when given, the class shown.
     */
    public void trackScreen(Activity activity, String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenClass != null ? screenClass : activity.getClass().getSimpleName());
        service.logEvent("screen_view", params);
    }

    public void setUsageEnabled(boolean enabled, Context context) {
        service.setAnalyticsCollectionEnabled(enabled);
    }
}
