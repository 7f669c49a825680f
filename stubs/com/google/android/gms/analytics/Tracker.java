/* Stand-in for a Google Analytics tracker (analytics service, not rebuilt): records and logs each hit. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public static final List<String> HITS = new ArrayList<String>();

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        String hit = mTrackingId + " " + new TreeMap<String, String>(params);
        HITS.add(hit);
        Log.d("Tracker", hit);
    }
}
