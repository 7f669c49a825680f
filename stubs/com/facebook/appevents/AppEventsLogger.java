/* Stand-in for Facebook's app events logger (analytics service, not rebuilt): records and logs each event. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = new ArrayList<String>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Events stay in this list and Logcat; Facebook's logger sends them to its servers.
     */
    private static void record(String event) {
        EVENTS.add(event);
        Log.d("AppEventsLogger", event);
    }

    public static void activateApp(Application application, String appId) {
        record("activateApp " + appId);
    }

    public void logEvent(String eventName) {
        record(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName + " " + valueToSum);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        record("purchase " + amount + " " + currency.getCurrencyCode());
    }
}
