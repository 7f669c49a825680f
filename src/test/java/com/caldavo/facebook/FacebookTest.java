/*
 * Tests the native-facing Facebook helper with the login and graph request layers shadowed by
 * Natives, which records each callback into native code as a "name[args]" string in Natives.CALLS.
 * setUp clears the static access token and logged events, starts Game, registers session delegate
 * 3 and idles the main looper so posted callbacks run. Assertions therefore read CALLS only after
 * idling. Login is driven by answering the activity that nativeAuthorize starts for result.
 */
package com.caldavo.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caldavo.columbus.Game;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import support.Natives;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.FacebookLogin.class, Natives.FacebookRequest.class})
public class FacebookTest {
    private Game game;

    @Before
    public void setUp() {
        // Both are static and outlive a single test, so they are cleared before the game starts.
        AccessToken.setCurrentAccessToken(null);
        AppEventsLogger.EVENTS.clear();
        game = TestSdk.startGame();
        NativeFacebookHelper.nativeInitWithSessionDelegate("fb-app", 3);
        ShadowLooper.idleMainLooper();
    }

    // Asks for login, takes the activity started for result and checks it carries the login
    // request code. It then feeds resultCode and data back to the game as that activity's answer.
    private void login(int resultCode, Intent data) {
        NativeFacebookHelper.nativeAuthorize(new String[] {"public_profile"});
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(game).receiveResult(login.intent, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginResultReachesTheSessionDelegate() {
        // setUp's init ran without a token, so the only call so far is a not-logged-in report with
        // first argument 0; a cancelled login below reports 1 there instead.
        assertEquals(Arrays.asList("nativeFbDidNotLogin[0, 3]"), Natives.CALLS);
        assertEquals(0, NativeFacebookHelper.nativeIsSessionValid());

        Natives.CALLS.clear();
        login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-42")
                .putExtra(LoginManager.EXTRA_USER_ID, "42"));
        assertEquals(Arrays.asList("nativeFbDidLogin[3]"), Natives.CALLS);
        assertEquals("token-42", NativeFacebookHelper.nativeGetToken());
        assertEquals(1, NativeFacebookHelper.nativeIsSessionValid());

        Natives.CALLS.clear();
        NativeFacebookHelper.nativeLogout();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeFbDidLogout[3]"), Natives.CALLS);
        assertEquals(0, NativeFacebookHelper.nativeIsSessionValid());
    }

    @Test
    public void cancelledLoginLeavesNoSession() {
        Natives.CALLS.clear();
        login(Activity.RESULT_CANCELED, null);
        assertEquals(0, NativeFacebookHelper.nativeIsSessionValid());
        assertEquals(Arrays.asList("nativeFbDidNotLogin[1, 3]"), Natives.CALLS);
    }

    @Test
    public void expiredTokenIsNoSession() {
        // An expiry of Date(0) lies in the past, so the token exists but does not count as a
        // session.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "42", new Date(0)));
        assertEquals(0, NativeFacebookHelper.nativeIsSessionValid());
    }

    @Test
    public void statusCheckFindsAStoredSession() {
        AccessToken.setCurrentAccessToken(new AccessToken("kept", "42", new Date(System.currentTimeMillis() + 60000)));
        Natives.CALLS.clear();
        // A token expiring a minute ahead is picked up by init with delegate 4, which reports a
        // login without any login activity being started.
        NativeFacebookHelper.nativeInitWithSessionDelegate("fb-app", 4);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeFbDidLogin[4]"), Natives.CALLS);
    }

    @Test
    public void graphAnswersReachTheRequestDelegateWithCountingIds() {
        AccessToken.setCurrentAccessToken(new AccessToken("t", "42", new Date(System.currentTimeMillis() + 60000)));
        Natives.CALLS.clear();
        // Request ids rise with each call (1, 2, then 3 below) and come back next to delegate 9 in
        // each callback.
        assertEquals(1, NativeFacebookHelper.nativeRequestWithGraphPath("me", 9));
        assertEquals(2, NativeFacebookHelper.nativeRequestWithGraphPath("me/friends", "limit", "5", 9));
        ShadowLooper.idleMainLooper();
        // Each answer echoes the token's user id, the path and any parameter pairs; the slash in
        // me/friends appears escaped as \/ in the expected JSON.
        assertEquals(Arrays.asList("nativeFbRequestOnComplete[1, 9, {\"id\":\"42\",\"path\":\"me\"}]",
                "nativeFbRequestOnComplete[2, 9, {\"id\":\"42\",\"path\":\"me\\/friends\",\"limit\":\"5\"}]"), Natives.CALLS);

        // Without a valid token the request fails, and the failure reaches native code.
        AccessToken.setCurrentAccessToken(null);
        Natives.CALLS.clear();
        assertEquals(3, NativeFacebookHelper.nativeRequestWithGraphPath("me", 9));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeFbRequestOnFail[3, 9, " + GraphRequest.NO_TOKEN_ERROR + "]"), Natives.CALLS);
    }

    @Test
    public void appEventsFollowTheirCommands() throws Exception {
        // Five commands produce four events: command 4 records nothing, the "5" of command 1 is
        // logged as 5.0, and command 3 takes its price and currency from the JSON.
        NativeFacebookHelper.nativeLogEvent(0, "");
        NativeFacebookHelper.nativeLogEvent(1, "5");
        NativeFacebookHelper.nativeLogEvent(2, "");
        NativeFacebookHelper.nativeLogEvent(3, "{\"price\":1.99,\"currencyCode\":\"USD\"}");
        NativeFacebookHelper.nativeLogEvent(4, "");
        assertEquals(Arrays.asList("activateApp fb-app", "fb_mobile_level_achieved 5.0", "fb_mobile_tutorial_completion",
                "purchase 1.99 USD"), AppEventsLogger.EVENTS);
    }
}
