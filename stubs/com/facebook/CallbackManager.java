/*
 * Stand-in for Facebook's callback manager (sign-in service, not rebuilt): turns the login
 * activity's result into a login success with its token, a cancel, or an error.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        FacebookCallback<LoginResult> mLoginCallback;

        public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
            mLoginCallback = callback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only login results reach a callback here; Facebook's manager also dispatches other
            // registered request codes, such as sharing.
            if (requestCode != LoginManager.LOGIN_REQUEST_CODE || mLoginCallback == null) {
                return false;
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                mLoginCallback.onCancel();
                return true;
            }
            String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
            if (resultCode != Activity.RESULT_OK || token == null) {
                mLoginCallback.onError(new FacebookException("Login failed"));
                return true;
            }
            long expiresIn = data.getLongExtra(LoginManager.EXTRA_EXPIRES_IN, 3600L);
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(LoginManager.EXTRA_USER_ID),
                    new Date(System.currentTimeMillis() + expiresIn * 1000L));
            AccessToken.setCurrentAccessToken(accessToken);
            mLoginCallback.onSuccess(new LoginResult(accessToken));
            return true;
        }
    }
}
