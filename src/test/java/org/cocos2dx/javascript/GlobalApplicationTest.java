/*
 * Checks how the app handles an Adjust attribution once AppActivity is running. It looks at three
 * results: the fields saved as JSON under ADJUST_ATTRIBUTOIN in local storage, the
 * campaign_group_name it keeps, and the attribution events and user properties sent to
 * FirebaseAnalytics. The first test follows one install through three attributions. An organic one
 * has blank fields saved as "unknow" and stays open, a paid one settles it, and a later one is
 * ignored. The second test shows that a Facebook install referrer's JSON replaces only the fields
 * it names.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Fills only the five fields the handler reads in these tests; referrer is JSON text or null.
     */
    private static AdjustAttribution attribution(String campaign, String adgroup, String creative, String network, String referrer) {
        AdjustAttribution a = new AdjustAttribution();
        a.campaign = campaign;
        a.adgroup = adgroup;
        a.creative = creative;
        a.network = network;
        a.fbInstallReferrer = referrer;
        return a;
    }

    /**
     * Read again after each setAttribution, because every handled attribution overwrites the saved
     * JSON.
     */
    private static JSONObject stored() throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem("ADJUST_ATTRIBUTOIN"));
    }

    @Test
    public void attributionIsHandledOnceAndRetriedWhileUnknow() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        // The analytics event list is shared by every test in the run, so only events after this
        // index belong to this test.
        int before = analytics.events.size();

        // Organic with blank fields: the blanks are saved as "unknow", and the attribution is not
        // treated as final, so the next one is still handled.
        Adjust.setAttribution(attribution("", "", "", "Organic", null));
        assertEquals("unknow", Cocos2dxLocalStorage.getItem("campaign_group_name"));
        assertEquals("unknow", stored().getString("adgroup"));
        assertEquals("Organic", stored().getString("network"));

        AdjustAttribution paid = attribution("summer", "g1", "c1", "Facebook", null);
        Adjust.setAttribution(paid);
        assertEquals("summer", Cocos2dxLocalStorage.getItem("campaign_group_name"));
        assertEquals("g1", stored().getString("adgroup"));
        // The handled attribution's toString text is stored unchanged under the _UPLOAD key.
        assertEquals(paid.toString(), Cocos2dxLocalStorage.getItem("ADJUST_ATTRIBUTOIN_UPLOAD"));
        assertEquals("c1", analytics.userProperties.get("creative"));

        // Resolved: a later attribution changes nothing.
        Adjust.setAttribution(attribution("winter", "g2", "c2", "Google", null));
        assertEquals("summer", Cocos2dxLocalStorage.getItem("campaign_group_name"));
        assertEquals("c1", stored().getString("creative"));

        // Only the organic and the paid attribution log an "attribution" event, each with a
        // campaign key; the third, arriving after the paid one settled it, logs none, hence 2.
        int attributionEvents = 0;
        for (Object[] e : analytics.events.subList(before, analytics.events.size())) {
            if (e[0].equals("attribution")) {
                attributionEvents++;
                assertTrue(((Bundle) e[1]).containsKey("campaign"));
            }
        }
        assertEquals(2, attributionEvents);
    }

    @Test
    public void facebookReferrerOverridesOnlyTheKeysItHas() throws Exception {
        String referrer = "{\"fb_install_referrer_campaign_group_name\":\"fbGroup\","
                + "\"fb_install_referrer_publisher_platform\":\"instagram\"}";
        // This referrer names only the campaign group and publisher platform, so campaign and
        // network come from it, adgroup keeps Adjust's value and the empty creative becomes
        // "unknow".
        Adjust.setAttribution(attribution("adjCamp", "adjGroup", "", "Facebook Installs", referrer));
        JSONObject fields = stored();
        assertEquals("fbGroup", fields.getString("campaign"));
        assertEquals("adjGroup", fields.getString("adgroup"));
        assertEquals("unknow", fields.getString("creative"));
        assertEquals("instagram", fields.getString("network"));
        assertEquals("fbGroup", Cocos2dxLocalStorage.getItem("campaign_group_name"));

        String all = "{\"fb_install_referrer_campaign_group_name\":\"\",\"fb_install_referrer_campaign_name\":\"fbCamp\","
                + "\"fb_install_referrer_adgroup_name\":\"fbAd\"}";
        // Putting "unknow" back makes the app handle the next attribution again after the first
        // one settled it.
        Cocos2dxLocalStorage.setItem("campaign_group_name", "unknow");
        // An empty referrer value still overrides and is saved as "unknow". campaign_name goes to
        // adgroup and adgroup_name to creative. Network keeps Adjust's value because this referrer
        // has no publisher_platform.
        Adjust.setAttribution(attribution("adjCamp", "adjGroup", "adjCre", "Facebook Installs", all));
        fields = stored();
        assertEquals("unknow", fields.getString("campaign"));
        assertEquals("fbCamp", fields.getString("adgroup"));
        assertEquals("fbAd", fields.getString("creative"));
        assertEquals("Facebook Installs", fields.getString("network"));
    }
}
