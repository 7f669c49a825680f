/* Stand-in for Facebook's access token (sign-in service, not rebuilt): the current token lives in memory. */
package com.facebook;

import java.util.Date;

public final class AccessToken {
    /**
     * Kept in memory only; Facebook's SDK also caches the current token on disk.
     */
    private static AccessToken sCurrent = null;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() { return mToken; }
    public String getUserId() { return mUserId; }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
