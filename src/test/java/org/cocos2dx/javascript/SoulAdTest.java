/*
 * Tests rewarded and interstitial ads as the script drives them through SoulSdk on top of the
 * AppLovin MAX classes. MaxAd.setFill sets the network and revenue reported for ads loaded
 * afterwards, and MaxAd.setShowError makes a later show fail. Each step is checked by the
 * SDKWrapper.event lines evaluated since the previous take, built with SoulSdkTest.ev. For the
 * rewarded path it is also checked by the FirebaseAnalytics events logged.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.SoulSdkTest.ev;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoulAdTest {
    private int mark;

    @Before
    public void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Set before initAds so the first ads report NetA with revenue 0.0001, which
        // Double.toString prints as 1.0E-4.
        MaxAd.setFill("NetA", 0.0001);
        mark = Cocos2dxJavascriptJavaBridge.evaluated().size();
        // initAds loads both units at once, which is where the two LOAD_SUC events of the first
        // take come from.
        SoulSdk.initAds("reward-unit", "inters-unit");
    }

    private List<String> take() {
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        // Copied so the returned list stays valid as the shared list grows; moving the mark lets
        // each assertion see only the last step's events.
        List<String> events = new ArrayList<>(all.subList(mark, all.size()));
        mark = all.size();
        return events;
    }

    @Test
    public void rewardedVideoLoadsPlaysAndPays() {
        assertEquals(List.of(ev("SOUl_SDK_REWARD_LOAD_SUC", ""), ev("SOUl_SDK_INTERS_LOAD_SUC", "")), take());
        assertEquals(1, SoulSdk.rewardLoaded());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        int before = analytics.events.size();
        SoulSdk.playReward("shop");
        // Revenue text is "unitId#network#revenue", the revenue as Double.toString prints it.
        assertEquals(List.of(ev("SOUl_SDK_REWARD_SUC", "shop"), ev("SOUl_SDK_REWARD_CLOSE", ""),
                ev("SOUL_SDK_REWARD_PAID", "reward-unit#NetA#1.0E-4")), take());
        List<String> names = new ArrayList<>();
        for (Object[] e : analytics.events.subList(before, analytics.events.size())) names.add((String) e[0]);
        // One rewarded play logs these four analytics events in this order; the first carries the
        // placement as ad_pos and the network as ad_source.
        assertEquals(List.of("custom_ad_impression", "Ad_Impression_Revenue", "ad_impression", "iap_ad"), names);
        Bundle impression = (Bundle) analytics.events.get(before)[1];
        assertEquals("shop", impression.getString("ad_pos"));
        assertEquals("NetA", impression.getString("ad_source"));
        // Playing uses up the loaded ad and no new one is loaded by itself, which is why the next
        // play shows nothing.
        assertEquals(0, SoulSdk.rewardLoaded());

        // Played before the next ad is ready: nothing is shown and the game hears nothing.
        SoulSdk.playReward("shop");
        assertEquals(List.of(), take());

        SoulSdk.loadReward();
        assertEquals(List.of(ev("SOUl_SDK_REWARD_LOAD_SUC", "")), take());
        assertEquals(1, SoulSdk.rewardLoaded());
    }

    @Test
    public void interstitialLoadsAndPlays() {
        take();
        SoulSdk.playInters("level_end");
        // Showing an interstitial sends only the close and paid events; the placement does not
        // appear in them.
        assertEquals(List.of(ev("SOUl_SDK_INTERS_CLOSE", ""), ev("SOUL_SDK_REWARD_PAID", "inters-unit#NetA#1.0E-4")), take());
        SoulSdk.playInters("level_end");
        assertEquals(List.of(), take());
        // The new fill applies to the ad loaded next, so this play reports NetB and 0.25.
        MaxAd.setFill("NetB", 0.25);
        SoulSdk.loadInters();
        SoulSdk.playInters("level_end");
        assertEquals(List.of(ev("SOUl_SDK_INTERS_LOAD_SUC", ""), ev("SOUl_SDK_INTERS_CLOSE", ""),
                ev("SOUL_SDK_REWARD_PAID", "inters-unit#NetB#0.25")), take());
    }

    @Test
    public void displayFailureReachesTheGameAsLoadFailure() {
        take();
        // A failed show reaches the game as the unit's LOAD_FAIL; the error is set again before
        // the rewarded play and leaves no rewarded ad loaded.
        MaxAd.setShowError("renderer crashed");
        SoulSdk.playInters("pause");
        assertEquals(List.of(ev("SOUl_SDK_INTERS_LOAD_FAIL", "")), take());
        MaxAd.setShowError("renderer crashed");
        SoulSdk.playReward("revive");
        assertEquals(List.of(ev("SOUl_SDK_REWARD_LOAD_FAIL", "")), take());
        assertEquals(0, SoulSdk.rewardLoaded());
    }

    @Test
    public void openDebugShowsTheMediationDebugger() {
        AppLovinSdk sdk = AppLovinSdk.getInstance(null);
        // Compared with the count before, since the AppLovinSdk instance is shared across tests.
        int shown = sdk.debuggerShown();
        SoulSdk.openDebug();
        assertEquals(shown + 1, sdk.debuggerShown());
    }
}
