/*
 * Drives sign-in the way the game script does, through static SoulSdk calls, then completes each
 * sign-in screen by handing its result back to AppActivity through Robolectric. Every outcome is
 * read from the script lines evaluated through Cocos2dxJavascriptJavaBridge after a mark taken at
 * launch. A successful Google or Facebook sign-in must send exactly the UID event and then the
 * token event of FirebaseAuth's current user. Cancels, errors and request codes that no flow
 * started each send one SOUl_SDK_AUTH_FAIL. Game-center sign-in sends only its own events.
 */
package org.cocos2dx.javascript.Soul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SoulSdk;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign-in as the script uses it through SoulSdk, the screens' results delivered to
 * AppActivity as the phone does.
 */
@RunWith(RobolectricTestRunner.class)
public class SoulAuthTest {
    /**
     * The exact line evaluated for any failed sign-in; its argument is empty, so no reason reaches
     * the game.
     */
    private static final String FAIL = "SDKWrapper.event(\"SOUl_SDK_AUTH_FAIL\",\"\")";
    private AppActivity activity;
    /**
     * Size of the evaluated-script list once launch is done, so lines from startup are not
     * counted.
     */
    private int mark;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        mark = Cocos2dxJavascriptJavaBridge.evaluated().size();
    }

    private List<String> events() {
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        // A fresh sublist on each call; the tests compare it at once rather than keep it across
        // later sign-ins.
        return all.subList(mark, all.size());
    }

    /** The screen the app started must be for this request code; it hands back this result. */
    private void screenReturns(int requestCode, int resultCode, Intent data) {
        // Takes and removes the next screen started for a result; a different request code fails
        // the test, which ties each outcome to the flow that started it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private static List<String> signedIn() {
        // Built from FirebaseAuth's current user after sign-in, so the test needs no fixed uid or
        // token; it throws if nobody is signed in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
        return List.of("SDKWrapper.event(\"SOUl_SDK_AUTH_UID\",\"" + uid + "\")",
                "SDKWrapper.event(\"SOUl_SDK_AUTH_TOEKN\",\"" + token + "\")");
    }

    @Test
    public void googleSignInGivesUidThenTokenAndLogoutEndsIt() {
        SoulSdk.auth("google");
        screenReturns(1001, Activity.RESULT_OK, GoogleSignIn.standInAccount("google-id-token"));
        assertEquals(signedIn(), events());

        // Logging out must clear FirebaseAuth's current user.
        SoulSdk.authLogout();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void googleCancelAndNetworkErrorEachFailOnce() {
        SoulSdk.auth("google");
        // A cancel, and later a sign-in failure with NETWORK_ERROR, each give exactly one FAIL and
        // nothing more.
        screenReturns(1001, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(FAIL), events());
        SoulSdk.auth("google");
        screenReturns(1001, Activity.RESULT_OK, GoogleSignIn.standInFailure(CommonStatusCodes.NETWORK_ERROR));
        assertEquals(List.of(FAIL, FAIL), events());
    }

    @Test
    public void accountWithoutIdTokenSendsNothingAndUnknownCodeFails() {
        SoulSdk.auth("google");
        // An account without an ID token neither signs in nor reports failure, so the game hears
        // nothing.
        screenReturns(1001, Activity.RESULT_OK, GoogleSignIn.standInAccount(null));
        assertTrue(events().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Called directly because no screen was started for 4242; an unknown request code still
        // sends one FAIL.
        shadowOf(activity).callOnActivityResult(4242, Activity.RESULT_OK, null);
        assertEquals(List.of(FAIL), events());
    }

    @Test
    public void facebookLoginGivesUidThenToken() {
        SoulSdk.auth("facebook");
        // Peeked, not taken, so screenReturns can still consume this screen; permissions must be
        // email then public_profile in that order.
        Intent login = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(List.of("email", "public_profile"), login.getStringArrayListExtra("permissions"));
        screenReturns(64206, Activity.RESULT_OK, LoginManager.standInResult("fb-access-token"));
        assertEquals(signedIn(), events());
    }

    @Test
    public void facebookCancelAndErrorFail() {
        SoulSdk.auth("facebook");
        screenReturns(64206, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(FAIL), events());
        SoulSdk.auth("facebook");
        // An error result fails even when the result code is RESULT_OK.
        screenReturns(64206, Activity.RESULT_OK, LoginManager.standInError("network"));
        assertEquals(List.of(FAIL, FAIL), events());
    }

    @Test
    public void gameCenterSignInReachesTheGameCenterOnly() {
        SoulSdk.signInGameCenter();
        // Game-center sign-in succeeds with an account lacking an ID token and sends only
        // GAMECENTER_SIGNIN, no AUTH events.
        screenReturns(SoulGameCenter.RC_SIGN_IN, Activity.RESULT_OK, GoogleSignIn.standInAccount(null));
        assertEquals(List.of("SDKWrapper.event(\"SOUl_SDK_GAMECENTER_SIGNIN\",\"\")"), events());
        // submitScore and signOutGameCenter must evaluate no script, or the FAIL event would not
        // sit at index 1.
        SoulSdk.submitScore("best", 120);
        SoulSdk.signOutGameCenter();

        SoulSdk.signInGameCenter();
        screenReturns(SoulGameCenter.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals("SDKWrapper.event(\"SOUl_SDK_GAMECENTER_FAIL\",\"\")", events().get(1));
        assertEquals(2, events().size());
    }
}
