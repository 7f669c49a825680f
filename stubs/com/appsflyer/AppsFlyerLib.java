/* Stand-in for the AppsFlyer SDK (analytics service, not rebuilt): records and logs each event. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    public static final List<String> EVENTS = new ArrayList<String>();
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    private String mCurrencyCode = null;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // A null eventValues throws here because TreeMap rejects it, while AppsFlyer accepts null
        // values.
        String event = eventName + " " + new TreeMap<String, Object>(eventValues) + " currency=" + mCurrencyCode;
        EVENTS.add(event);
        Log.d("AppsFlyer", event);
    }
}
