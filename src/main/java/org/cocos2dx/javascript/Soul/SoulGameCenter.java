/*
 * Signs the player into Google Play Games with the default games options and submits leaderboard
 * scores for the signed-in account. startSignInIntent opens the sign-in screen, and its result
 * must then be passed to onActivityResult. That method stores the account, attaches game popups to
 * the layout given to init and tells the script. submitScore and signOut work on that stored
 * account, so init and a successful sign-in must come before scores are sent.
 */
package org.cocos2dx.javascript.Soul;

import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Google Play Games sign-in and leaderboards. The sign-in result comes back through AppActivity
 * with RC_SIGN_IN and is reported as SOUl_SDK_GAMECENTER_SIGNIN, or SOUl_SDK_GAMECENTER_FAIL.
 */
public class SoulGameCenter {
    public static String TAG = "SoulGameCenter";
    // Request code of the sign-in screen; AppActivity hands its result here, not to SoulAuth.
    public static final int RC_SIGN_IN = 9001;
    private static SoulGameCenter mInstance = null;
    private FrameLayout mLayout;
    private GoogleSignInAccount mAccount;

    public static SoulGameCenter getInstance() {
        if (mInstance == null) {
            mInstance = new SoulGameCenter();
        }
        return mInstance;
    }

    // The layout where the games popups show.
    public void init(FrameLayout layout) {
        mLayout = layout;
    }

    /**
     * A new client is built on every call, from the current Cocos activity and the default games
     * sign-in options.
     */
    private GoogleSignInClient getClient() {
        return GoogleSignIn.getClient(Cocos2dxHelper.getActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public void startSignInIntent() {
        SoulAuth.startActivityForResultTracked(Cocos2dxHelper.getActivity(), getClient().getSignInIntent(), RC_SIGN_IN);
    }

    public void signOut() {
        getClient().signOut();
        // The account is cleared at once rather than when the sign-out task finishes, so
        // submitScore stops sending straight away.
        mAccount = null;
    }

    public void submitScore(String leaderboard, int score) {
        // Without a stored account the score is dropped with only a log line; it is never queued
        // for later.
        if (mAccount == null) {
            Log.e(TAG, "submitScore: not signed in " + leaderboard);
            return;
        }
        Games.getLeaderboardsClient(Cocos2dxHelper.getActivity(), mAccount).submitScore(leaderboard, score);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked: the outcome is read from the intent alone,
        // and getResult throws ApiException when sign-in did not succeed.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            mAccount = task.getResult(ApiException.class);
            Games.getGamesClient(Cocos2dxHelper.getActivity(), mAccount).setViewForPopups(mLayout);
            SDKWrapper.getInstance().event("SOUl_SDK_GAMECENTER_SIGNIN", "");
        } catch (ApiException e) {
            Log.e(TAG, "signIn failed: " + e.getStatusCode());
            SDKWrapper.getInstance().event("SOUl_SDK_GAMECENTER_FAIL", "");
        }
    }
}
