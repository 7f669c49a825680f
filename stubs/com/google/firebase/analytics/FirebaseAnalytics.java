/* Stand-in for Firebase Analytics (analytics service, not rebuilt): records and logs each event. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<String> EVENTS = new ArrayList<String>();

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String PURCHASE = "purchase";
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
        public static final String TRANSACTION_ID = "transaction_id";
    }

    private boolean mEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        // Each call gives a new object, so disabling collection affects only that one; Firebase
        // hands out one shared instance.
        return new FirebaseAnalytics();
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!mEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder(name);
        for (String key : new java.util.TreeSet<String>(params.keySet())) {
            sb.append(' ').append(key).append('=').append(params.get(key));
        }
        EVENTS.add(sb.toString());
        Log.d("FirebaseAnalytics", sb.toString());
    }
}
