/* Stand-in for Google Analytics' install campaign receiver (analytics service, not rebuilt): records and logs the referrer. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static final List<String> REFERRERS = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        REFERRERS.add(referrer);
        Log.d("CampaignTracking", "referrer: " + referrer);
    }
}
