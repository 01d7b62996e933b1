// Stands in for Firebase Analytics (com.google.firebase:firebase-analytics, which no registry here
// serves), with the members analytics.AnalyticsTracker calls. It keeps, in memory and in order,
// every event logged while collection is on, and drops those logged while it is off. Nothing is
// sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** The events kept: each name with its parameters. */
    final List<Object[]> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new Object[] {name, params});
        }
    }
}
