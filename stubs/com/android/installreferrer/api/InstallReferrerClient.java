/*
 * Stand-in for the Play install referrer client (Play Store service, not rebuilt): answers from the
 * referrer stored for this install in the preferences "install_referrer" (key "referrer", with
 * "click_seconds" and "install_seconds"); with none stored the service is unavailable.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.content.SharedPreferences;

public class InstallReferrerClient {
    public static final String PREFS = "install_referrer";

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private final Context mContext;
    private ReferrerDetails mDetails;

    private InstallReferrerClient(Context context) {
        mContext = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String referrer = prefs.getString("referrer", null);
        if (referrer == null) {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
            return;
        }
        mDetails = new ReferrerDetails(referrer, prefs.getLong("click_seconds", 0), prefs.getLong("install_seconds", 0));
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() {
        return mDetails;
    }

    public void endConnection() {
        mDetails = null;
    }

    public static class Builder {
        private final Context mContext;

        Builder(Context context) {
            mContext = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(mContext);
        }
    }
}
