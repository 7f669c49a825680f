/* Stand-in for a Play services API key (sign-in service, not rebuilt). */
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String toString() {
        return mName;
    }
}
