/* Stand-in for the Facebook SDK's entry point (sign-in and analytics service, not rebuilt). */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static boolean sInitialized = false;

    public static void sdkInitialize(Context context) {
        sInitialized = true;
        Log.d("FacebookSdk", "sdkInitialize");
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
