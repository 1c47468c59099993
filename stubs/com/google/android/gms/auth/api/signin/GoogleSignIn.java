// Stand-in for Google Sign-In's GoogleSignIn. No Google account screen exists here: the sign-in
// intent names a stand-in action, and its activity result is what the run hands back, built
// with standInAccount (the account picked) or standInFailure (a status code); no data is a cancel.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "standin.google.SIGN_IN";
    private static final String EXTRA_ACCOUNT = "standin.account";
    private static final String EXTRA_ID_TOKEN = "standin.idToken";
    private static final String EXTRA_STATUS = "standin.status";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getBooleanExtra(EXTRA_ACCOUNT, false)) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)));
        }
        int status = data == null ? CommonStatusCodes.CANCELED : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED);
        return Tasks.forException(new ApiException(status));
    }

    /** The screen's result data when the user picked an account; idToken may be null. */
    public static Intent standInAccount(String idToken) {
        return new Intent().putExtra(EXTRA_ACCOUNT, true).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    /** The screen's result data when sign-in failed with the given status code. */
    public static Intent standInFailure(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }
}
