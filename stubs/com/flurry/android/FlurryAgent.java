/* Stand-in for Flurry Analytics' agent (analytics service, served only as an AAR): records and logs each call. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
    public static final List<String> EVENTS = new ArrayList<String>();

    /**
     * Calls stay in this list and Logcat; Flurry sends them to its servers.
     */
    private static void record(String event) {
        EVENTS.add(event);
        Log.d("FlurryAgent", event);
    }

    public static void setUserId(String userId) {
        record("userId " + userId);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        record(eventName + " " + new TreeMap<String, String>(params));
    }

    public static void logPayment(String name, String id, int quantity, double price, String currency,
                                  String transactionId, Map<String, String> params) {
        record("payment " + name + " " + id + " " + quantity + " " + price + " " + currency + " " + transactionId
                + " " + new TreeMap<String, String>(params));
    }

    public static class Builder {
        private int mLogLevel = 0;

        /**
         * These arguments are ignored here, unlike Flurry's builder, which applies them.
         */
        public Builder withLogEnabled(boolean enabled) { return this; }
        public Builder withCaptureUncaughtExceptions(boolean capture) { return this; }
        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) { return this; }
        public Builder withPerformanceMetrics(int metrics) { return this; }

        public Builder withLogLevel(int level) {
            mLogLevel = level;
            return this;
        }

        public void build(Context context, String apiKey) {
            record("init " + apiKey + " logLevel=" + mLogLevel);
        }
    }
}
