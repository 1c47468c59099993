/*
 * Exercises in-app purchase as the script calls it through SoulSdk: the product query, pay, server
 * verification, consumption and order history. StandInStore supplies billing and StandInServer the
 * pay server. Each test starts the server, resets the store with two priced products, launches
 * AppActivity, sets an Android ID and calls initSdk. Results are read from the SDKWrapper.event
 * lines evaluated after that point. Billing callbacks run on the main looper, so the tests idle
 * it. The pay server answers on a worker thread, so await polls until the events arrive.
 */
package org.cocos2dx.javascript.Soul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.StandInStore;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SoulSdk;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Game pay as the script uses it through SoulSdk, against the store and pay server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SoulPayTest {
    /**
     * Taken before initSdk, so whatever initSdk evaluates counts as part of the test.
     */
    private int mark;

    @Before
    public void launch() {
        StandInServer.start();
        StandInStore.reset();
        // Prices are in micros, so 990000 is the 0.99 that later appears as the amount in the pay
        // result text.
        StandInStore.sell("gem", "$0.99", 990000, "USD");
        StandInStore.sell("coin", "$1.99", 1990000, "USD");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A phone has an Android ID (the pay server gets it as uid); Robolectric's has none.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        mark = Cocos2dxJavascriptJavaBridge.evaluated().size();
        SoulSdk.initSdk();
    }

    private void openShop() {
        // Product ids are joined with '&' as the script sends them; idling lets the billing
        // connection and the product query complete.
        SoulSdk.getGoodsInfo("gem&coin");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> events(String name) {
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        List<String> values = new ArrayList<>();
        String head = "SDKWrapper.event(\"" + name + "\",\"";
        for (String e : all.subList(mark, all.size())) {
            // Keeps only the quoted value by dropping the head and the last two characters, the
            // closing quote and parenthesis, so SDKWrapper.event("X","gem") yields gem.
            if (e.startsWith(head)) values.add(e.substring(head.length(), e.length() - 2));
        }
        return values;
    }

    /** Runs the main looper until the game has heard the event `count` times (the pay server answers on a worker). */
    private List<String> await(String name, int count) throws InterruptedException {
        // Polls at most 1000 times 10 ms, about 10 s, and returns whatever arrived even if short
        // of count. The final 100 ms and idle give a late duplicate event time to show, so the
        // size checks can catch it.
        for (int i = 0; i < 1000 && events(name).size() < count; i++) {
            Thread.sleep(10);
            idle();
        }
        Thread.sleep(100);
        idle();
        return events(name);
    }

    private static int purchaseEvents() {
        int n = 0;
        // Counts Purchase events in the shared analytics list, including those from earlier tests,
        // hence the before and after comparison.
        for (Object[] e : FirebaseAnalytics.getInstance(null).events) if ("Purchase".equals(e[0])) n++;
        return n;
    }

    private static int tracked(String token) {
        int n = 0;
        for (AdjustEvent e : Adjust.tracked()) if (token.equals(e.eventToken)) n++;
        return n;
    }

    @Test
    public void goodsAskedBeforeTheConnectionAreFetchedOnceItIsUp() {
        // "unknown" is not sold; the request comes before the billing connection is up, so
        // isConnection and isCanPay stay 0 until the looper runs.
        SoulSdk.getGoodsInfo("gem&coin&unknown");
        assertEquals(0, SoulSdk.isConnection());
        assertEquals(0, SoulSdk.isCanPay());
        idle();
        assertEquals(1, SoulSdk.isConnection());
        assertEquals(1, SoulSdk.isCanPay());
        assertEquals("$0.99", SoulSdk.getPrice("gem"));
        assertEquals("$1.99", SoulSdk.getPrice("coin"));
        // A product the store did not return gets "???" as its price.
        assertEquals("???", SoulSdk.getPrice("unknown"));
    }

    @Test
    public void unknownGoodsAreRefusedAndAnUnpaidFlowIsCancelled() throws Exception {
        openShop();
        // Paying for a product not in the shop evaluates no script at all, so the list size is
        // unchanged.
        SoulSdk.pay("unknown");
        idle();
        assertEquals(mark, Cocos2dxJavascriptJavaBridge.evaluated().size());

        // Without StandInStore.payNext the purchase ends unpaid, which gives one CANCEL and no
        // RESULT or SUC.
        SoulSdk.pay("gem");
        assertEquals(1, await("SOUl_SDK_PAY_ITEM_CANCEL", 1).size());
        assertTrue(events("SOUl_SDK_PAY_ITEM_RESULT").isEmpty());
        assertTrue(events("SOUl_SDK_PAY_ITEM_SUC").isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumedOnce() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        // The chained assignment sets all four attribution fields to "spring".
        attribution.network = attribution.campaign = attribution.adgroup = attribution.creative = "spring";
        Adjust.setAttribution(attribution);
        int purchasesBefore = purchaseEvents();
        openShop();

        StandInStore.payNext();
        SoulSdk.pay("gem");
        assertEquals(List.of("gem"), await("SOUl_SDK_PAY_ITEM_SUC", 1));
        // RESULT is '#'-separated text holding the product, the order id, the amount from micros,
        // the currency and the formatted price among other fields; VERIFY joins product, order id
        // and one more field with {&&}.
        assertEquals(List.of("gem#GPA.STANDIN-1#0#0.99#USD#1#$0.99"), events("SOUl_SDK_PAY_ITEM_RESULT"));
        assertEquals(List.of("gem{&&}GPA.STANDIN-1{&&}0"), await("SOUL_SDK_PAY_VERIFY", 1));
        assertEquals(purchasesBefore + 1, purchaseEvents());
        // One paid purchase tracks ADJUST_REVENUE_EVENT_TOKEN and pbrgcc once each and stores
        // pbrgcc as "1"; after a second purchase pbrgcc is still tracked only once.
        assertEquals(1, tracked("ADJUST_REVENUE_EVENT_TOKEN"));
        assertEquals(1, tracked("pbrgcc"));
        assertEquals("1", Cocos2dxLocalStorage.getItem("pbrgcc"));

        // Nothing is left to consume; a second purchase succeeds, but pbrgcc is sent once only.
        SoulSdk.queryMakeOrder();
        idle();
        assertEquals(1, events("SOUl_SDK_PAY_ITEM_SUC").size());
        StandInStore.payNext();
        SoulSdk.pay("coin");
        assertEquals(List.of("gem", "coin"), await("SOUl_SDK_PAY_ITEM_SUC", 2));
        assertEquals(1, tracked("pbrgcc"));
        assertTrue(events("SOUl_SDK_PAY_ITEM_FAIL").isEmpty());
    }

    @Test
    public void refusedVerificationFailsAfterTheOneQueuedBeforeIt() throws Exception {
        openShop();
        StandInStore.payNext();
        SoulSdk.pay("gem");
        idle(); // the paid purchase is now waiting for the pay server
        // A purchase whose token the store never issued as paid, queued second.
        SoulPay.getInstance().handlerPayverify("forged-token", "coin", "GPA.FORGED", 1.99, "USD");

        assertEquals(List.of("coin"), await("SOUl_SDK_PAY_ITEM_FAIL", 1)); // refused once, not retried
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        all = all.subList(mark, all.size());
        // The gem verification must come before the coin refusal, so answers follow the order the
        // purchases were queued in.
        int verified = all.indexOf("SDKWrapper.event(\"SOUL_SDK_PAY_VERIFY\",\"gem{&&}GPA.STANDIN-1{&&}0\")");
        int refused = all.indexOf("SDKWrapper.event(\"SOUl_SDK_PAY_ITEM_FAIL\",\"coin\")");
        assertTrue(verified >= 0 && verified < refused);
        assertEquals(List.of("gem"), events("SOUl_SDK_PAY_ITEM_SUC"));
    }

    @Test
    public void historyIdsAreJoinedAndResumed() throws Exception {
        openShop();
        for (String sku : new String[]{"gem", "coin"}) {
            StandInStore.payNext();
            SoulSdk.pay(sku);
            // The SUC count is cumulative: 1 after gem and 2 after coin.
            await("SOUl_SDK_PAY_ITEM_SUC", sku.equals("gem") ? 1 : 2);
        }
        SoulSdk.queryHistoryOrder();
        idle();
        // Querying history alone sends nothing; only resumeHistoryOrder sends the ids, joined with
        // '&' in purchase order.
        assertTrue(events("SOUL_SDK_PAY_RESUME_ITEM").isEmpty());
        SoulSdk.resumeHistoryOrder();
        idle();
        assertEquals(List.of("gem&coin"), events("SOUL_SDK_PAY_RESUME_ITEM"));
    }
}
