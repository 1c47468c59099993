/*
 * Plays a game session end to end. The local server, the store and the ad fill are set up before
 * AppActivity starts, then each SoulSdk call runs in the order a script would make it. After every
 * call, step drains the main looper and prints only the bridge events new since the last step, so
 * each call's output stands under it. The policy dialog and the Google sign-in wait on the player,
 * so the test answers them itself.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.StandInStore;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.hdsoul.fish.R;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The game script's part, played under Robolectric: the phone starts AppActivity, then the script
 * calls SoulSdk as it would through the JS bridge, and every event SDKWrapper hands back to the
 * script is printed. Run by name: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Index into Cocos2dxJavascriptJavaBridge.evaluated() up to which events have been printed.
     */
    private int seen = 0;

    private void step(String call) {
        // Billing answers on the main looper; let it run before reading what the game heard.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("script> " + call);
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        for (String event : all.subList(seen, all.size())) System.out.println("   game< " + event);
        seen = all.size();
    }

    @Test
    public void run() throws InterruptedException {
        StandInServer.start();
        // The store sells one product; the player pays for it.
        StandInStore.reset();
        // The amount is in micros: 0.99 × 1,000,000 = 990,000 for the "$0.99" display price.
        StandInStore.sell("coins_100", "$0.99", 990_000L, "USD");
        // The ads the stand-in MAX fills come from this network at this revenue.
        MaxAd.setFill("ExampleNetwork", 0.0012);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A phone has an Android id (Robolectric's has none); the pay server is sent it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c01d4e8a736");
        // Start-up events are skipped so the first step prints only what initSdk produced.
        seen = Cocos2dxJavascriptJavaBridge.evaluated().size();

        SoulSdk.initSdk();
        step("initSdk()");
        SoulSdk.showPrivatePolicy();
        ShadowDialog.getLatestDialog().findViewById(R.id.ew_policy_accept).performClick();
        step("showPrivatePolicy() and the player accepts");

        SoulSdk.initAds("reward-unit", "inters-unit");
        step("initAds(\"reward-unit\", \"inters-unit\")");
        // rewardLoaded and the getters at the end return values directly, so they are printed
        // without a step.
        System.out.println("script> rewardLoaded() = " + SoulSdk.rewardLoaded());
        SoulSdk.playReward("daily_bonus");
        step("playReward(\"daily_bonus\")");
        SoulSdk.playInters("level_end");
        step("playInters(\"level_end\")");

        SoulSdk.getGoodsInfo("coins_100");
        step("getGoodsInfo(\"coins_100\")");
        System.out.println("script> getPrice(\"coins_100\") = " + SoulSdk.getPrice("coins_100"));
        // Makes the store complete the next purchase, so the pay call below goes through.
        StandInStore.payNext();
        SoulSdk.pay("coins_100");
        // The purchase is verified with the pay server on SoulPay's own thread.
        for (int i = 0; i < 100 && !String.join("", Cocos2dxJavascriptJavaBridge.evaluated()).contains("SOUL_SDK_PAY_VERIFY"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        step("pay(\"coins_100\") and the player pays");

        SoulSdk.auth("google");
        // auth started the sign-in activity for a result; returning RESULT_OK with an account
        // carrying the given ID token completes it.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignIn.standInAccount("google-id-token"));
        step("auth(\"google\") and the player picks an account");

        System.out.println("script> getVersion() = " + SoulSdk.getVersion() + ", getVersionCode() = " + SoulSdk.getVersionCode());
        System.out.println("script> getCountry() = " + SoulSdk.getCountry() + ", getLocationTimeZone() = " + SoulSdk.getLocationTimeZone());
        System.out.println("script> getAreaHeight() = " + SoulSdk.getAreaHeight() + ", isConnection() = " + SoulSdk.isConnection());
    }
}
