/*
 * Covers SoulSdk's device, sharing, analytics and error-report calls as the game script uses them,
 * against an AppActivity launched under Robolectric with StandInServer running. Each call is
 * checked by its effect. These are system services and started intents through Robolectric
 * shadows, the FirebaseAnalytics and Adjust records, the reports GameRoutes received, and
 * SDKWrapper.event lines evaluated after launch. ev builds those lines and is shared with
 * SoulAdTest.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hdsoul.fish.R;
import com.ixtafen.config.EwConfigSDK;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import javax.imageio.ImageIO;

import org.cocos2dx.javascript.Soul.SoulWebView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.GameRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SoulSdkTest {
    private AppActivity activity;
    private int mark;

    @Before
    public void launch() {
        StandInServer.start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        mark = Cocos2dxJavascriptJavaBridge.evaluated().size();
    }

    /**
     * Builds the exact line evaluated for an event; values go in unescaped, so a value containing
     * a quote would not match.
     */
    static String ev(String name, String value) {
        return "SDKWrapper.event(\"" + name + "\",\"" + value + "\")";
    }

    private List<String> events() {
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        return all.subList(mark, all.size());
    }

    private static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(null);
    }

    @Test
    public void initSdkStartsRemoteConfigFromFirebase() throws Exception {
        File values = new File(activity.getCacheDir(), "firebase.json");
        Files.write(values.toPath(), "{\"fish_speed\":\"7\"}".getBytes(StandardCharsets.UTF_8));
        // The property names the file of remote values; initSdk is expected to load them into
        // EwConfigSDK, so fish_speed reads 7 rather than the default 1. It is cleared in finally
        // so other tests never see it.
        System.setProperty("standin.firebase.remoteconfig", values.getPath());
        try {
            SoulSdk.initSdk();
            assertEquals(7, EwConfigSDK.getIntValue("fish_speed", 1));
        } finally {
            System.clearProperty("standin.firebase.remoteconfig");
        }
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        byte[] cert = {0x01, (byte) 0xFF, 0x0A, 0x7F};
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Replaces the app's signing certificate with these four bytes, so the expected digests
        // can be computed right here.
        info.signatures = new Signature[]{new Signature(cert)};
        // SHA-1 in 40 upper-case hex characters, MD5 in 32 lower-case ones, zero-padded.
        String sha1 = SoulSdk.getSha1();
        String md5 = SoulSdk.getMd5();
        assertTrue(sha1, sha1.matches("[0-9A-F]{40}"));
        assertTrue(md5, md5.matches("[0-9a-f]{32}"));
        // Compared as numbers, which ignores leading zeros; the patterns above already checked
        // length, padding and case.
        assertEquals(new BigInteger(1, MessageDigest.getInstance("SHA1").digest(cert)), new BigInteger(sha1, 16));
        assertEquals(new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert)), new BigInteger(md5, 16));

        assertEquals("1.0.0", SoulSdk.getVersion());
        assertEquals(1, SoulSdk.getVersionCode());
        assertEquals(android.os.Build.VERSION.RELEASE, SoulSdk.getAndroidVersion());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", SoulSdk.getAndroidId());
        assertEquals(TimeZone.getDefault().getID(), SoulSdk.getLocationTimeZone());
        // These fixed values are what the default Robolectric device is expected to give.
        assertEquals("en", SoulSdk.getSimCountryIso());
        assertTrue(Long.parseLong(SoulSdk.elapsedRealtime()) >= 0);
        assertEquals(1, SoulSdk.umpCode());
        assertEquals(3, SoulSdk.packageState());
        assertEquals(0, SoulSdk.getAreaHeight());
        SoulSdk.setIsRuningGame(true);
        assertTrue(SoulSdk.getIsRuningGame());
        // Set back to false so the flag does not carry into later tests run in the same JVM.
        SoulSdk.setIsRuningGame(false);
    }

    @Test
    public void phoneJobsOpenTheirScreens() throws Exception {
        SoulSdk.vibrate();
        // vibrate runs the motor for 50 ms.
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        SoulSdk.copyTextToClipboard("code-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        SoulSdk.showEmail("help@example.com");
        // showEmail, ShareText and sharegame each start a chooser; the wrapped intent under
        // EXTRA_INTENT holds the mailto data or the share text.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.com", email.getDataString());

        SoulSdk.ShareText("come and play");
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come and play", text.getStringExtra(Intent.EXTRA_TEXT));
        SoulSdk.sharegame();
        text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with the store details path for the app's package id.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.hdsoul.fish"));

        SoulSdk.showPrivacy("https://example.com/privacy");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // The page is built from the very intent SoulSdk started, so its URL arrives as it would
        // on a phone; loadedUrl reads it from the page's WebView.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertEquals("https://example.com/privacy", loadedUrl(page));

        SoulSdk.toWebGame("bubble");
        Intent web = shadowOf(activity).getNextStartedActivity();
        SoulWebView game = Robolectric.buildActivity(SoulWebView.class, web).setup().get();
        // toWebGame maps the name to that folder's index.html under the app's assets.
        assertEquals("file:///android_asset/bubble/index.html", loadedUrl(game));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the file through ImageDecoder
    public void shareImageSharesEachScreenshotFromTheMediaStore() throws Exception {
        List<String> shared = new java.util.ArrayList<>();
        for (String name : new String[]{"first.png", "second.png"}) {
            File shot = new File(activity.getCacheDir(), name);
            // A real 4 by 4 PNG, because the media store decodes the file.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", shot);
            SoulSdk.ShareImage(shot.getPath());
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            assertEquals("media", stream.getAuthority());
            shared.add(stream.toString());
        }
        // Each screenshot must get its own content URI, not a reused one.
        assertTrue(shared.toString(), !shared.get(0).equals(shared.get(1)));
        try {
            // A missing file must raise FileNotFoundException to the caller instead of sharing
            // nothing.
            SoulSdk.ShareImage("/no/such/shot.png");
            throw new AssertionError("missing screenshot shared");
        } catch (FileNotFoundException expected) {
        }
    }

    private static String loadedUrl(android.app.Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // Expects the page's WebView to be the first child of the content view; any other layout
        // makes this cast fail.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void eventsReachFirebaseAndAdjust() {
        SoulSdk.on_event_firebase("level_up", "3");
        Object[] last = analytics().events.get(analytics().events.size() - 1);
        assertEquals("level_up", last[0]);
        // on_event_firebase and on_event_object both log the name with the value under "param".
        // on_event_um is only required not to throw. on_event_adjust tracks its argument as an
        // Adjust event token.
        assertEquals("3", ((Bundle) last[1]).getString("param"));
        SoulSdk.on_event_object("shop_open", "daily");
        last = analytics().events.get(analytics().events.size() - 1);
        assertEquals("shop_open", last[0]);
        assertEquals("daily", ((Bundle) last[1]).getString("param"));
        SoulSdk.on_event_um("ignored", "x");
        SoulSdk.on_event_adjust("tok123");
        assertEquals("tok123", Adjust.tracked().get(Adjust.tracked().size() - 1).eventToken);
    }

    @Test
    public void postExceptionDropsOnlyConsecutiveRepeats() {
        Cocos2dxLocalStorage.setItem("coins", "250");
        int before = GameRoutes.reports().size();
        // nanoTime makes the messages unique per run, so a repeat remembered from an earlier test
        // cannot hide the first report.
        String a = "TypeError " + System.nanoTime();
        String b = "RangeError " + System.nanoTime();
        SoulSdk.postException("js", a, "at main.js:1");
        SoulSdk.postException("js", a, "at main.js:1");
        SoulSdk.postException("js", b, "at main.js:2");
        SoulSdk.postException("js", a, "at main.js:1");
        List<Map<String, String>> reports = GameRoutes.reports().subList(before, GameRoutes.reports().size());
        // Four calls give three reports. Only the second is dropped, as an exact repeat of the one
        // just before; a sent again after b is kept.
        assertEquals(3, reports.size());
        assertTrue(reports.get(0).get("exception").contains(a));
        assertTrue(reports.get(1).get("exception").contains(b));
        assertTrue(reports.get(2).get("exception").contains(a));
        assertEquals("com.hdsoul.fish", reports.get(0).get("client_id"));
        assertEquals("Android", reports.get(0).get("type"));
        // Reports carry the package id, the platform type and local storage as JSON in user_data,
        // which is why coins was set first.
        assertTrue(reports.get(0).get("user_data").contains("\"coins\":\"250\""));
    }

    @Test
    public void privatePolicyAcceptReachesTheGame() {
        SoulSdk.showPrivatePolicy();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the dialog's accept button must send ACCEPT to the game.
        dialog.findViewById(R.id.ew_policy_accept).performClick();
        assertTrue(events().contains(ev("SOUl_SDK_PRIVATEPOLICY_ACCEPT", "")));
    }

    @Test
    public void reviewFlowAnswersTheGame() {
        SoulSdk.userJudge();
        // userJudge answers straight away with an empty REVIRE_RESULT and nothing else.
        assertEquals(List.of(ev("SOUl_SDK_REVIRE_RESULT", "")), events());
    }
}
