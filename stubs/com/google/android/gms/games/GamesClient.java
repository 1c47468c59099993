// Stand-in for Google Play Games' GamesClient: where its popups would show (none show here).
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        // Keeps nothing here. The real client shows its popups over this view.
        return Tasks.forResult(null);
    }
}
