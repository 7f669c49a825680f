/*
 * Stand-in for Play Games (sign-in service, not rebuilt): unlocked achievements and submitted
 * scores are kept in memory; the UIs are intents.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getAccountName();
    }

    public static void signOut(GoogleApiClient client) {
        // Only logs, so the client stays connected with the same account, where Play Games signs
        // the player out.
        Log.d("Games", "signOut " + client.getAccountName());
    }

    public static final class Achievements {
        public static final Set<String> UNLOCKED = new LinkedHashSet<String>();

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String id) {
            UNLOCKED.add(id);
        }
    }

    public static final class Leaderboards {
        public static final Map<String, Long> SCORES = new HashMap<String, Long>();

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // Overwrites any earlier score, while Play Games keeps the best one.
            SCORES.put(leaderboardId, score);
        }
    }
}
