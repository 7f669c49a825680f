/*
 * Stand-in for Facebook's Graph request (sign-in service, not rebuilt): answers on the main looper
 * with JSON computed from the request, the path, its parameters and the token's user; without a valid
 * token it fails with an error body and no object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public static final String NO_TOKEN_ERROR = "{\"error\":{\"message\":\"An active access token is required\"}}";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mGraphPath;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, String graphPath, Callback callback) {
        mToken = token;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        if (mToken == null || mToken.isExpired()) {
            return new GraphResponse(null, NO_TOKEN_ERROR);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", mToken.getUserId());
            json.put("path", mGraphPath);
            for (String key : mParameters.keySet()) {
                json.put(key, mParameters.getString(key));
            }
            return new GraphResponse(json, json.toString());
        } catch (Exception e) {
            return new GraphResponse(null, null);
        }
    }
}
