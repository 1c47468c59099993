/*
 * Chooses between two local layouts for ew-scheme links and a WebView for any other intent data.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.hdsoul.fish.R;

/**
 * Shows the privacy page whose URL SoulSdk.showPrivacy puts in the intent's data, or, for the
 * policy dialog's ew://<package>/privacy_policy and /terms_of_service links, the policy SDK's own
 * page for this game's policy account.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null && "ew".equals(data.getScheme())) {
            // Any ew path other than /terms_of_service, including an unknown one, shows the
            // privacy policy layout.
            setContentView("/terms_of_service".equals(data.getPath()) ? R.layout.privacy_terms_page : R.layout.privacy_policy_page);
            return;
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        // Non-ew intents load the raw data string unchanged, including http and https links.
        webView.loadUrl(getIntent().getDataString());
    }
}
