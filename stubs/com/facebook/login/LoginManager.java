// Stand-in for the Facebook SDK's LoginManager. No Facebook screen exists here: login starts a
// stand-in intent for result 64206, and the result is what the run hands back: standInResult (an
// access token), standInError (an error message), or RESULT_CANCELED for a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final String EXTRA_TOKEN = "standin.accessToken";
    private static final String EXTRA_ERROR = "standin.error";
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN))));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("standin.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Does nothing here. The SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
    }

    /** The login screen's result data (with RESULT_OK) when the user logged in. */
    public static Intent standInResult(String accessToken) {
        return new Intent().putExtra(EXTRA_TOKEN, accessToken);
    }

    /** The login screen's result data when login failed. */
    public static Intent standInError(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
