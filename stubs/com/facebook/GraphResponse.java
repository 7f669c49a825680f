/* Stand-in for Facebook's Graph response (sign-in service, not rebuilt). */
package com.facebook;

import org.json.JSONObject;

/**
 * Has no getError, unlike Facebook's response.
 */
public class GraphResponse {
    private final JSONObject mJson;
    private final String mRawResponse;

    public GraphResponse(JSONObject json, String rawResponse) {
        mJson = json;
        mRawResponse = rawResponse;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    public String getRawResponse() {
        return mRawResponse;
    }
}
