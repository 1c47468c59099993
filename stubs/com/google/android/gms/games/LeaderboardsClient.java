// Stand-in for Google Play Games' LeaderboardsClient: a submitted score is only logged, as no
// leaderboard service is reached.
package com.google.android.gms.games;

import android.util.Log;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        Log.d("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
    }
}
