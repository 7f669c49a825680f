/* Stand-in for the Facebook SDK's entry point (sign-in and analytics service, not rebuilt). */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize");
    }
}
