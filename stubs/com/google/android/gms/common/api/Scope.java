/* Stand-in for a Play services OAuth scope (sign-in service, not rebuilt). */
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    public String toString() {
        return mUri;
    }
}
