/*
 * Stand-in for the ironSource ads SDK (ad service, not rebuilt): no ad is ever available, and
 * showing one fails through the listener.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO }

    private static RewardedVideoListener sListener;

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void setMetaData(String key, String value) {}

    public static void setConsent(boolean consent) {}

    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        Log.d("IronSource", "init " + appKey);
        if (sListener != null) {
            sListener.onRewardedVideoAvailabilityChanged(false);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        // Always false in this stub, while ironSource reports whether a loaded video is ready.
        return false;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return false;
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        // Gives null for every name, where ironSource returns the configured placement.
        return null;
    }

    public static void showRewardedVideo(String placementName) {
        final RewardedVideoListener listener = sListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show for " + placementName)));
        }
    }
}
