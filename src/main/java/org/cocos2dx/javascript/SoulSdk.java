/*
 * Static bridge between the game's script layer and Android: each public method either forwards to
 * a helper singleton (ads, payments, analytics, sharing, game services, sign-in) or reads device
 * and package data and returns it as a String or int. Methods that touch views or start activities
 * post their work with runOnUiThread, so they return before that work runs, while the getters run
 * on the caller's thread. initGame simply runs initSdk, which creates the area, analytics,
 * Firebase, payment and remote-config helpers in that order. Two static fields are the only shared
 * state: a running-game flag and the last reported error message. Every activity launch goes
 * through the wrapper method at the end of the class.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;

import com.ixtafen.policy.EwPolicySDK;
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.javascript.Soul.SoulAd;
import org.cocos2dx.javascript.Soul.SoulArea;
import org.cocos2dx.javascript.Soul.SoulAuth;
import org.cocos2dx.javascript.Soul.SoulEvnt;
import org.cocos2dx.javascript.Soul.SoulGameCenter;
import org.cocos2dx.javascript.Soul.SoulHttp;
import org.cocos2dx.javascript.Soul.SoulPay;
import org.cocos2dx.javascript.Soul.SoulShare;
import org.cocos2dx.javascript.Soul.SoulWebView;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class SoulSdk {

    /**
     * Written only by setIsRuningGame and read only by getIsRuningGame; nothing else in this class
     * looks at it.
     */
    private static boolean isRuningGame = false;
    /**
     * Message of the last exception handed to postException, kept so that an immediate repeat of
     * the same message is not uploaded again.
     */
    private static String _lastErr = "";

    /**
     * 初始化SDK
     */
    public static void initSdk() {
        // The returned instance is discarded, so this call is made only to create the area
        // singleton before the other helpers start.
        SoulArea.getInstance();

        SoulEvnt.init();
        // Firebase is set up with the Cocos2dx context after the analytics helper and before the
        // payment and remote-config helpers.
        FirebaseApp.initializeApp(Cocos2dxActivity.getContext());
        SoulPay.getInstance().init();

        RemoteConfig.getInstance().init();
    }

    /**
     * 初始化 google game center 服务
     */
    public static void initGameCenter(FrameLayout layout){
        SoulGameCenter.getInstance().init(layout);
    }

    /**
     * 获取getSha1
     */
    public static String getSha1() {
        // The activity's package manager is asked for this app's own package, so the hash
        // describes the installed build's signing certificate.
        Context context = Cocos2dxHelper.getActivity();
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields an empty string rather than null, so callers can compare
            // the result without a null check.
            return "";
        }
        Signature[] signatures = packageinfo.signatures;
        // Only the first signer is hashed; any further signatures in the array are ignored.
        return encryptionSha1(signatures[0].toByteArray());

    }

    private static String encryptionSha1(byte[] cert) {
        try {
            MessageDigest digest;
            // SHA-1 gives a 20-byte digest, which the loop below turns into 40 upper-case hex
            // characters.
            digest = MessageDigest.getInstance("SHA1");
            byte[] hash = digest.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255: byte -1 becomes 255, giving
                // "FF", instead of a sign-extended "FFFFFFFF".
                String appendString = Integer.toHexString(0xFF & hash[i])
                        .toUpperCase(Locale.US);
                // Single-digit values are padded so each byte takes two characters: byte 0x0A
                // gives "A" and is written as "0A".
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same lookup as getSha1, but the hash is MD5 of the first signature, and here the package
     * lookup sits inside the try block.
     */
    public static String getMd5() {
        Context context = Cocos2dxHelper.getActivity();

        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageinfo.signatures;
            return encryptionMD5(signatures[0].toByteArray());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns lower-case hex, unlike encryptionSha1's upper case; if MD5 is unavailable the buffer
     * is still empty and an empty string is returned.
     */
    public static String encryptionMD5(byte[] chars) {

        StringBuffer md5str = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(chars);
            byte[] digest = md.digest();
            int i;
            for (int m = 0; m < digest.length; m++) {
                i = digest[m];
                // Adding 256 does the same job as the 0xFF mask in encryptionSha1: byte -16
                // becomes 240, written as "f0".
                if (i < 0)
                    i += 256;
                // A value below 16 gives one hex digit and gets a leading zero: 5 is written as
                // "05".
                if (Integer.toHexString(i).length() == 1) {
                    md5str.append("0").append(Integer.toHexString(i));
                } else {
                    md5str.append(Integer.toHexString(i));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5str.toString();
    }

    public static void sendNotification(String titles, String msg) {
        Log.e("Notification", titles);
    }


    /**
     * 初始化广告
     */
    public static void initAds(String rewardUnitId, String interstitialUnitId) {
        Log.d("SoulSdk", "initAds");
        // The helper is initialised first, then given the reward and interstitial unit ids, with
        // an empty string as the third id.
        SoulAd.getInstance().init();
        SoulAd.getInstance().initAds(rewardUnitId, interstitialUnitId, "");
    }

    /**
     * 加载广告
     */
    public static void loadReward() {
        Log.e("SoulSdk", "loadReward");
        SoulAd.getInstance().loadReward();
    }

    /**
     * 加载广告
     */
    public static void loadInters() {
        Log.e("Interstitial", "loadInters");
        // Uses the activity held by SDKWrapper rather than Cocos2dxHelper's, and returns before
        // the load has run.
        SDKWrapper.getInstance().getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().loadInters();
        });
    }

    public static int rewardLoaded() {

        // The helper's int is passed to the script layer unchanged.
        return SoulAd.getInstance().isRewarded();
    }

    public static int packageState() {
        return 3;
    }

    /**
     * 显示广告
     */
    public static void playReward(String adPos) {
        Log.d("SoulSdk", "playReward");
        // Runs on the calling thread, unlike playInters, which posts to the UI thread.
        SoulAd.getInstance().playReward(adPos);
    }

    public static void cancelWork(String game) {

    }

    public static void playInters(String adPos) {
        Log.e("SoulSdk", "playInters");
        // The ad position string is captured by the lambda and handed to the helper once the UI
        // thread runs it.
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().showInterstitial(adPos);
        });
    }

    public static void showBanner(){

    }

    public static void hideBanner(){

    }


    /**
     * 初始化游戏
     */
    public static void initGame() {
        // initGame and initSdk do the same work; initGame only delegates.
        initSdk();
    }

    /**
     * 开启debug模式
     */
    public static void openDebug() {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulAd.getInstance().debug();
        });
    }

    /*
    SoulPay
    支付
     */


    public static void pay(String sku) {
        // The purchase is only started here; no result comes back from this method.
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            SoulPay.getInstance().payItem(sku);
        });
    }


    public static void queryMakeOrder() {
        // When the payment helper reports no connection the query is skipped silently, with no
        // error or event sent back.
        if (SoulPay.getInstance().isConnection()) {
            SoulPay.getInstance().queryMakeOder();
        }
    }

    public static void queryHistoryOrder() {
        if (SoulPay.getInstance().isConnection()) {
            SoulPay.getInstance().queryHistoryOder(false);
        }
    }

    public static void resumeHistoryOrder() {
        if (SoulPay.getInstance().isConnection()) {
            // Same history query as queryHistoryOrder, but with the flag set to true.
            SoulPay.getInstance().queryHistoryOder(true);

        }
    }

    public static void getGoodsInfo(String skus) {
       Cocos2dxHelper.getActivity().runOnUiThread(()->{
            // Skus arrive as one '&'-joined string: "a&b&c" becomes [a, b, c]; String.split drops
            // trailing empties, so "a&b&" gives [a, b].
            String[] strskus=skus.split("&");
            SoulPay.getInstance().getGoodsInfo(Arrays.asList(strskus));
        });
    }

    public static String getPrice(String sku) {
        // Read synchronously on the caller's thread from whatever price data the payment helper
        // holds.
        return SoulPay.getInstance().getPrice(sku);
    }


    /*
  ShareForGroup
   */
    //调用系统分享图片
    public static void ShareImage(String screenShotPath) throws FileNotFoundException {
        SoulShare.ShareImage(screenShotPath);

    }

    //调用系统分享文本
    public static void ShareText(String shareInfo) {
        SoulShare.ShareText(shareInfo);
    }

    public static void userJudge() {

        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            // Passing the activity itself matters because openGooglePlay casts its context to
            // Activity.
            openGooglePlay(Cocos2dxHelper.getActivity());
        });
    }

    /**
     * The context must be an Activity: it is cast for launchReviewFlow, and any other Context
     * would throw ClassCastException inside the listener.
     */
    public static void openGooglePlay(Context context) {
        Log.e("SoulSdk", "openGooglePlay");
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The complete listener runs for both success and failure. On success the result event is
        // sent at once, without waiting for the launched review flow to end.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    Log.e("SoulSdk", "评价完成");

                });
                SDKWrapper.getInstance().event("SOUl_SDK_REVIRE_RESULT" , "");
            } else {
                Log.e("SoulSdk", task.getException().getMessage());
            }
        });
        // This listener runs alongside the complete listener on failure, and sends the failure's
        // result event.
        request.addOnFailureListener(e -> {
            Log.e("SoulSdk", e.getMessage());
            SDKWrapper.getInstance().event("SOUl_SDK_REVIRE_RESULT" , "");
        });

        // This listener only logs; the result event is sent from the complete and failure
        // listeners above.
        request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                Log.e("SoulSdk", "addOnSuccessListener");
            }
        });

    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) Cocos2dxHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Buzzes for 50 milliseconds using the single-duration vibrate call.
        vibrator.vibrate(50);
    }

    public static void on_event_um(String event_name, String params) {
        SoulEvnt.event_um(event_name, params);
    }

    public static void on_event_firebase(String event_name, String params) {
        SoulEvnt.event_firebase(event_name, params);
    }

    public static void on_event_adjust(String event_name) {
        SoulEvnt.event_adjust(event_name);
    }

    public static void on_event_object(String value,String param) {
        SoulEvnt.onEventObject(value, param);
    }


    public static String elapsedRealtime() {
        // Milliseconds since boot, sleep included, sent as a decimal string so the script side
        // avoids long-integer limits.
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;    //手机获取安卓版本
    }


    public static void sharegame() throws IOException {
        SoulShare.sharegame();
    }

    public static String getSimCountryIso() {
        return "en";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Returns the device's ANDROID_ID setting read through the activity's content resolver.
        return Settings.Secure.getString(Cocos2dxHelper.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersion() {
        // Starts empty, so both a failed lookup and a null or blank versionName give "".
        String version = "";
        try {
            version = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0).versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    public static int getVersionCode() {
        // Defaults to 1, which is returned when the package lookup throws.
        int version = 1;
        try {
            version = Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    public static String getLocationTimeZone() {
        // Zone id such as "Europe/Paris", taken from the JVM default time zone.
        return TimeZone.getDefault().getID();
    }


    public static String getCountry() {
        // Country part of the default locale; it may be empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }



    public static void postException(String errtype, String msg, String details) {
        // Only consecutive duplicates are skipped: messages A, A, B, A upload A, B and A, because
        // only the last message is remembered.
        if (_lastErr.equals(msg)) return ;
        JsonObject exception = new JsonObject();
        exception.addProperty("message", msg);
        exception.addProperty("stack", details);
        String e = exception.toString();

        JsonObject user_data = new JsonObject();
        // Every key/value pair in the game's local storage is copied into the report, so the
        // upload grows with the stored data.
        int len = Cocos2dxLocalStorage.getLength();
        for(int i = 0; i < len; ++i){
            String key = Cocos2dxLocalStorage.getKey(i);
            user_data.addProperty(key, Cocos2dxLocalStorage.getItem(key));
        }
        String u= user_data.toString();

        Activity activity = Cocos2dxHelper.getActivity();
        HashMap<String, String> map = new HashMap<>();
        map.put("client_id", activity.getPackageName());
        map.put("version", getVersion());
        map.put("type", "Android");
        map.put("exception", e);
        map.put("user_data", u);

        try {
            // The target comes from the soul.collector.url system property, falling back to a
            // built-in default when the property is unset.
            String err_result = SoulHttp.postFormData(System.getProperty("soul.collector.url", "https://collector.example/api/client/exception"),map);
            Log.e("SoulSdk","err_result: " +err_result);

        } catch (Exception ex) {
            System.out.println("上传，发生异常"+ex.getMessage());
        }
        // Recorded after the attempt whether or not the upload threw, so a failed report of a
        // message is not retried on the next identical call.
        _lastErr = msg;
    }

    public static void copyTextToClipboard(final String text) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Stored as plain text under the label "text"; the clipboard service must be
                // reached on the UI thread, hence the posted runnable.
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }


    public static void showEmail(String email){
        Cocos2dxHelper.getActivity().runOnUiThread(()->{
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email, with
            // the address taken as given.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:"+email;
            sendIntent.setData(Uri.parse(uriText));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Cocos2dxHelper.getActivity(), Intent.createChooser(sendIntent, "Select email application."));
        });

    }

    public static void showPrivacy(String url) {
        Cocos2dxHelper.getActivity().runOnUiThread(()->{
            Intent toPrivacyPage = new Intent(Cocos2dxHelper.getActivity(), PrivacyActivity.class);
            // The privacy URL travels as the intent's data for PrivacyActivity to read.
            toPrivacyPage.setData(Uri.parse(url));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Cocos2dxHelper.getActivity(), toPrivacyPage);

        });
    }

    public static void showPrivatePolicy(){
        Cocos2dxHelper.getActivity().runOnUiThread(()->{
            // The dialog hides the disagree option and is set for the overseas publishing area;
            // the user's choice comes back only through the listener below.
            EwPolicySDK.createPrivatePolicyDialog(Cocos2dxHelper.getActivity())
                    .setPublishArea(EwPolicySDK.GP_OVERSEAS)
                    .setDisagreeState(EwPolicySDK.DisagreeState.Invisible)
                    .setOnClickDisagreeAction(EwPolicySDK.DisagreeAction.ShowDialog)
                    .setOnPrivatePolicyClickListener(new OnPrivatePolicyClickListener() {
                        @Override
                        public void onAccept() {
                            Log.e("EwPolicySDK","onAccept");
                            // Accepting and exiting each send their own event through SDKWrapper
                            // with an empty parameter string.
                            SDKWrapper.getInstance().event("SOUl_SDK_PRIVATEPOLICY_ACCEPT" , "");
                        }
                        @Override
                        public void onExit() {
                            Log.e("EwPolicySDK","onExit");
                            SDKWrapper.getInstance().event("SOUl_SDK_PRIVATEPOLICY_FAIL" , "");
                        }
                    }).show();

        });
    }

    public static int umpCode(){
        return 1;
    }

    /**
     * Returns 1 only when payments are possible and the helper is connected; either check failing
     * gives 0.
     */
    public static int isConnection() {
        if (SoulPay.getInstance().isCanPay()) {
            return SoulPay.getInstance().isConnection() ? 1 : 0;
        } else {
            return 0;
        }
    }

    public static int isCanPay() {
        return SoulPay.getInstance().isCanPay() ? 1 : 0;
    }

    public static int getAreaHeight() {
        int height = SoulArea.getInstance().getAreaHeight();

        // The helper's height is halved with integer division: 120 gives 60, and 121 also gives
        // 60.
        return height / 2;
    }

    public static void setIsRuningGame(boolean isRuning) {
        isRuningGame = isRuning;
    }

    public static void toWebGame(String gameName) {
        Cocos2dxHelper.getActivity().runOnUiThread(()->{
            Intent intent = new Intent(Cocos2dxHelper.getActivity(), SoulWebView.class);
            // The game name is passed under the "web_game_name" extra for SoulWebView to read.
            intent.putExtra("web_game_name" , gameName);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Cocos2dxHelper.getActivity() , intent);
        });
    }

    public static void signInGameCenter() {
        Cocos2dxHelper.getActivity().runOnUiThread(()->{
            // Sign-in, sign-out and score submission are all posted to the UI thread and return
            // before the helper runs.
            SoulGameCenter.getInstance().startSignInIntent();
        });
    }

    public static void signOutGameCenter() {
        Cocos2dxHelper.getActivity().runOnUiThread(()->{
            SoulGameCenter.getInstance().signOut();
        });
    }

    public static void submitScore(String leaderBoard , int score) {
        Cocos2dxHelper.getActivity().runOnUiThread(()->{
            SoulGameCenter.getInstance().submitScore(leaderBoard , score);
        });
    }

    public static void authLogout(){
        // Unlike the game-service calls, sign-out and auth run on the caller's thread.
        SoulAuth.Instance().signOut();
    }

    public static void auth(String param){
        SoulAuth.Instance().authStart(param);
    }

    public static boolean getIsRuningGame() {
        return isRuningGame;
    }

    // SafeDK wrapper: reports the intent for ad-click detection before starting it
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }
}
