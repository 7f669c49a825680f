/* Stand-in for Google+ (sign-in service, not rebuilt): only its API key is used. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api("Plus.API");
}
