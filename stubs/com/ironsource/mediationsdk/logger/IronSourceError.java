/* Stand-in for ironSource's error value (ad service, not rebuilt). */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String toString() {
        return mCode + ": " + mMessage;
    }
}
