/*
 * Hands each broadcast it receives to a fresh Google Analytics CampaignTrackingReceiver.
 */
package com.caldavo.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class MaritimeInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from the forwarded handler is printed and swallowed, so it never
        // propagates out of onReceive.
        try {
            CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
            receiver.onReceive(context,intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
