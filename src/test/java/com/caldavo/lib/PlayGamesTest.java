/*
 * Drives GooglePlusManager through its static native entry points, with Natives.PlayGames
 * recording callbacks into Natives.CALLS. The static UNLOCKED set and SCORES map on Games show
 * what reached the games API. A login succeeds only when a com.google account is on the shadowed
 * AccountManager. Without one, it starts a sign-in activity for result, and passing that result
 * back through Game.onActivityResult reconnects. Later tests cover achievements and leaderboards,
 * which act only while signed in, the games UI opened for result and its sign-out result, and
 * logout.
 */
package com.caldavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.caldavo.columbus.Game;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import support.Natives;
import support.TestSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Natives.PlayGames.class)
public class PlayGamesTest {
    private Game game;

    @Before
    public void setUp() {
        // These collections are static and outlive a test, so they are emptied before each one.
        Games.Achievements.UNLOCKED.clear();
        Games.Leaderboards.SCORES.clear();
        game = TestSdk.startGame();
    }

    private void addGoogleAccount() {
        // The account type must be com.google for login to pick it up.
        shadowOf(AccountManager.get(game)).addAccount(new Account("captain@example.com", "com.google"));
    }

    /**
     * Login finishes through work posted to the main looper, so the looper is idled before any
     * assertion.
     */
    private void login() {
        GooglePlusManager.nativeLogin();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginWithTheDeviceAccount() {
        addGoogleAccount();
        login();
        // A fresh login reports the account name and then the end of login, in that order.
        assertEquals(Arrays.asList("nativeOnDidLogin[captain@example.com]", "nativeOnEndLogin[]"), Natives.CALLS);
        assertEquals(1, GooglePlusManager.nativeIsSessionValid());
        assertEquals("captain@example.com", GooglePlusManager.nativeGetAccountName());

        Natives.CALLS.clear();
        login();
        // When already connected, a second login only reports its end.
        assertEquals(Arrays.asList("nativeOnEndLogin[]"), Natives.CALLS);
    }

    @Test
    public void failedLoginStartsTheResolutionAndItsResultReconnects() {
        login();
        ShadowActivity.IntentForResult resolution = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Constants.RC_SIGN_IN, resolution.requestCode);
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, resolution.intent.getAction());
        assertEquals(0, GooglePlusManager.nativeIsSessionValid());
        // Without a session the account name is an empty string, not null.
        assertEquals("", GooglePlusManager.nativeGetAccountName());

        // The account must exist before the result arrives, or the reconnect would fail again.
        addGoogleAccount();
        game.onActivityResult(Constants.RC_SIGN_IN, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("nativeOnDidLogin[captain@example.com]", "nativeOnEndLogin[]"), Natives.CALLS);
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class WithoutPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return 1; // SERVICE_MISSING
        }
    }

    @Test
    @Config(shadows = WithoutPlayServices.class)
    public void withoutPlayServicesThereIsNoClientToResume() {
        // Built directly rather than through the game, so onResume runs with Play Services
        // reported missing. isSessionValid then returns 0 without a client.
        GooglePlusManager manager = new GooglePlusManager(game);
        manager.onResume();
        assertEquals(0, manager.isSessionValid());
    }

    @Test
    public void achievementUnlocksOnlyAtOneHundredPercent() {
        GooglePlusManager.nativeSendAchievementProgress("first_voyage", 100);
        // Before login, even 100 percent unlocks nothing.
        assertTrue(Games.Achievements.UNLOCKED.isEmpty());

        addGoogleAccount();
        login();
        GooglePlusManager.nativeSendAchievementProgress("first_voyage", 99);
        // 99 is not enough; only 100 unlocks.
        assertFalse(Games.Achievements.UNLOCKED.contains("first_voyage"));
        GooglePlusManager.nativeSendAchievementProgress("first_voyage", 100);
        assertTrue(Games.Achievements.UNLOCKED.contains("first_voyage"));

        GooglePlusManager.nativeSendLeaderboardProgress("gold", 1500);
        // Scores are stored as Long.
        assertEquals(Long.valueOf(1500), Games.Leaderboards.SCORES.get("gold"));
    }

    @Test
    public void achievementsAndLeaderboardsOpenForResult() {
        GooglePlusManager.nativeOpenAchievement();
        ShadowLooper.idleMainLooper();
        // Not signed in yet: opening logs in instead.
        assertEquals(Constants.RC_SIGN_IN, shadowOf(game).getNextStartedActivityForResult().requestCode);

        addGoogleAccount();
        login();
        Natives.CALLS.clear();
        GooglePlusManager.nativeOpenAchievement();
        ShadowActivity.IntentForResult achievements = shadowOf(game).getNextStartedActivityForResult();
        // Once signed in, the achievements UI opens with request code 87878, and the result calls
        // below use that code.
        assertEquals(87878, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        GooglePlusManager.nativeOpenLeaderboard();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());

        game.onActivityResult(87878, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // RESULT_OK for this code only ends the login; the session stays valid.
        assertEquals(Arrays.asList("nativeOnEndLogin[]"), Natives.CALLS);
        assertEquals(1, GooglePlusManager.nativeIsSessionValid());

        // Signing out from the games UI disconnects.
        Natives.CALLS.clear();
        game.onActivityResult(87878, 10001, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, GooglePlusManager.nativeIsSessionValid());
        // Order of callbacks: end of login, logout, then end of login again.
        assertEquals(Arrays.asList("nativeOnEndLogin[]", "nativeOnDidLogout[]", "nativeOnEndLogin[]"), Natives.CALLS);
    }

    @Test
    public void logoutEndsTheSession() {
        addGoogleAccount();
        login();
        Natives.CALLS.clear();
        GooglePlusManager.nativeLogout();
        ShadowLooper.idleMainLooper();
        assertEquals(0, GooglePlusManager.nativeIsSessionValid());
        // Logout reports logout and then the end of login, leaving no session.
        assertEquals(Arrays.asList("nativeOnDidLogout[]", "nativeOnEndLogin[]"), Natives.CALLS);
    }
}
