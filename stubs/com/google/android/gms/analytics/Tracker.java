/* Stand-in for a Google Analytics tracker (analytics service, not rebuilt). */
package com.google.android.gms.analytics;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public String toString() {
        return "Tracker(" + mTrackingId + ")";
    }
}
