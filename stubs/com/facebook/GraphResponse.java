/* Stand-in for Facebook's Graph response (sign-in service, not rebuilt). */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJson;

    public GraphResponse(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    public String getRawResponse() {
        return mJson == null ? null : mJson.toString();
    }
}
