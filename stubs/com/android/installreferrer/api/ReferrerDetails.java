/* Stand-in for the Play install referrer details (Play Store service, not rebuilt). */
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String mInstallReferrer;
    private final long mClickSeconds;
    private final long mInstallSeconds;

    public ReferrerDetails(String installReferrer, long clickSeconds, long installSeconds) {
        mInstallReferrer = installReferrer;
        mClickSeconds = clickSeconds;
        mInstallSeconds = installSeconds;
    }

    public String getInstallReferrer() { return mInstallReferrer; }
    public long getReferrerClickTimestampSeconds() { return mClickSeconds; }
    public long getInstallBeginTimestampSeconds() { return mInstallSeconds; }
    /**
     * Fixed false here; the Play library reports the value the store sent.
     */
    public boolean getGooglePlayInstantParam() { return false; }
}
