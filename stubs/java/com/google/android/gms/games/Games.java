// Stand-in for Play Games: the API and scope names and the achievements (unlock is logged under
// the tag "Games").
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            // Only logs; nothing reaches Play Games.
            Log.i("Games", "achievement unlocked " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        private static void checkConnected(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
