/*
 * Signs the player in with Google or Facebook, turns the provider's token into a Firebase
 * credential, and reports the outcome to the game as SDKWrapper events: a uid event then an
 * id-token event on success, or a fail event with an empty value. Instance() builds the single
 * object and runs init, which registers the Facebook login callback. authStart records the
 * provider, signs out, then opens that provider's sign-in screen. The host activity must pass its
 * results to onActivityResult, which sends Google results to firebaseAuth and Facebook results
 * through the callback manager to handleFacebookAccessToken.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.hdsoul.fish.R;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SoulAuth {

    /**
     * Created on the first Instance() call, with no locking.
     */
    private static SoulAuth mAuth = null;
    private FirebaseAuth mFireAuth;
    // 回调管理器实例
    private CallbackManager mCallbackManager;
    /**
     * Holds the type passed to authStart; it starts empty, so a signOut before any authStart takes
     * the Facebook branch.
     */
    private String mAuthType="";

    /**
     * init runs only when the instance is created, so the Facebook callback is registered once.
     */
    public static SoulAuth Instance() {
        if (mAuth==null){
            mAuth = new SoulAuth();
            mAuth.init();
        }
        return mAuth;
    }
    private void firebaseAuth(String idToken){
        // The Google id token becomes a Firebase credential with no access token; the result
        // listener is tied to the activity's lifecycle.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mFireAuth.signInWithCredential(credential).addOnCompleteListener(SDKWrapper.getInstance().getActivity(), (task) -> {
            if (task.isSuccessful()) {     //成功
                // Sign in success
                Log.d(SoulAuth.class.getName(), "signInWithCredential:success");
                FirebaseUser user = mFireAuth.getCurrentUser();
                // Passing false lets Firebase return its cached id token instead of forcing a
                // refresh.
                String token = user.getIdToken(false).getResult().getToken();
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_UID",user.getUid());
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_TOEKN",token);
            } else {   //失败
                // Sign in failed
                Log.w(SoulAuth.class.getName(), "signInWithCredential:failure", task.getException());
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL","");
            }
        });
    }

    //Google相关api
    private GoogleSignInClient getGoogleClient(){
        // The client id read here is passed to requestIdToken, which is what makes
        // account.getIdToken() return a token in onActivityResult.
        Activity activity = Cocos2dxHelper.getActivity();
        // 获取clientId
        String clientId = activity.getString(R.string.default_web_client_id);
        // 配置Google登录
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail().build();
        // 基于gso创建google登录client
        return GoogleSignIn.getClient(SDKWrapper.getInstance().getActivity(), gso);
    }

    protected void init() {
        mFireAuth = FirebaseAuth.getInstance();

        // The callback manager must exist before facebookLoginResult registers it and before
        // onActivityResult forwards Facebook results to it.
        mCallbackManager = CallbackManager.Factory.create();

        // 注册Facebook登录回调
        facebookLoginResult();
    }

    public void facebookLoginResult(){
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // 获取授权成功后的访问令牌。
                        if (loginResult != null) {
                            // Reached only for a non-null loginResult; a null one sends no event
                            // at all.
                            AccessToken token = loginResult.getAccessToken();
                            if (token != null) {
                                handleFacebookAccessToken(token);
                            } else {
                                Log.e(SoulAuth.class.getName(), "授权失败");
                                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL","");
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook dialog sends the same fail event as an error.
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL","");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(SoulAuth.class.getName(), "facebook:onError", error);
                        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL","");
                    }
                });
    }


    public void authStart(String type){
        // mAuthType is set before signOut so that the sign-out clears the provider now being used.
        mAuthType = type;
        signOut();
        FirebaseUser user = mFireAuth.getCurrentUser();
        if (user==null){
            // The check is exact and case-sensitive; every value other than "google" takes the
            // Facebook path.
            if (type.equals("google")){
                googleAuth();
            }else{
                //fb接入
                facebookAuth();
            }
        }else{
            // With a current Firebase user, its uid and cached id token are reported directly and
            // no provider screen is shown.
            String idToken = user.getIdToken(false).getResult().getToken();
            SDKWrapper.getInstance().event("SOUl_SDK_AUTH_UID",user.getUid());
            SDKWrapper.getInstance().event("SOUl_SDK_AUTH_TOEKN",idToken);
        }
    }
    public String getType(){return mAuthType;}
    public void googleAuth(){
        //用户点击登录
        GoogleSignInClient mGoogleSignInClient = getGoogleClient();
        // 点击登录方式之后，触发如下代码
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 1001 is the one onActivityResult checks to treat the result as Google
        // sign-in.
        startActivityForResultTracked(SDKWrapper.getInstance().getActivity(),signInIntent, 1001);
    }
    public void facebookAuth(){
        // The outcome arrives through onActivityResult and then the callback registered in
        // facebookLoginResult.
        LoginManager.getInstance().logInWithReadPermissions(SDKWrapper.getInstance().getActivity(), Arrays.asList("email", "public_profile"));
    }
    public void signOut(){
        // Firebase is always signed out; mAuthType picks which provider is also signed out.
        FirebaseAuth.getInstance().signOut();
        if (mAuthType.equals("google")){
            getGoogleClient().signOut();
        }else{
            //fb注销
            LoginManager.getInstance().logOut();
        }
    }
    protected void handleFacebookAccessToken(AccessToken token) {
        // The Facebook access token string is exchanged for a Firebase credential; success and
        // failure are reported the same way as in firebaseAuth.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mFireAuth.signInWithCredential(credential).addOnCompleteListener(Cocos2dxHelper.getActivity(), (task) -> {
            if (task.isSuccessful()) {
                // Sign in success
                Log.d(SoulAuth.class.getName(), "signInWithCredential:success");
                FirebaseUser user = mFireAuth.getCurrentUser();
                String idToken = user.getIdToken(false).getResult().getToken();
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_UID",user.getUid());
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_TOEKN",idToken);
                System.out.println("h====="+user.getUid());
            } else {
                // Sign in failed
                Log.w(SoulAuth.class.getName(), "signInWithCredential:failure", task.getException());
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL","");
            }
        });
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            //google授权结果
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.e(SoulAuth.class.getName(), "account.getIdToken()");
                String idToken = account.getIdToken();
                // A null id token sends neither a success nor a fail event.
                if (idToken != null) {
                    // Got an ID token from Google. Use it to authenticate
                    // with Firebase.
                    firebaseAuth(idToken);
                    Log.e(SoulAuth.class.getName(), "idToken received");
                }
            } catch (ApiException e) {
                Log.e(SoulAuth.class.getName(), "task.getException()." + task.getException().toString());
                // One fail event is sent for every ApiException; the switch below only picks the
                // log message.
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL","");
                // Google Sign In failed
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.NETWORK_ERROR:
                        Log.d(SoulAuth.class.getName(), "One-tap encountered a network error.");
                        break;
                    case CommonStatusCodes.CANCELED:
                        Log.d(SoulAuth.class.getName(), "One-tap dialog was closed.");
                        break;
                    default:
                        Log.d(SoulAuth.class.getName(), "Couldn't get credential from result." + e.getLocalizedMessage());
                }
            }
        } else {
            // Results with this code go to the callback manager, which dispatches them to the
            // callback registered in facebookLoginResult.
            if (requestCode == 64206) {
                // Pass the activity result back to the Facebook SDK
                if (mCallbackManager != null) {
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }else
            {
                // Any request code other than 1001 and 64206 sends a fail event, so forwarding
                // unrelated activity results here reports a failed sign-in.
                SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL","");
            }
        }
    }

    // Starts an activity for result after reporting the call to SafeDK; a null intent is ignored
    public static void startActivityForResultTracked(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // The call is logged before this check, so a null intent is still logged.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }
}
