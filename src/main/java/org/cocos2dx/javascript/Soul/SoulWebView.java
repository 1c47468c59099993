/*
 * An activity that fills its window with a WebView, turns on JavaScript and DOM storage for the
 * game page, and loads index.html from the asset folder named by its intent extra.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays a web game bundled in the app's assets, named by the "web_game_name" extra
 * (SoulSdk.toWebGame): assets/<name>/index.html.
 */
public class SoulWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String gameName = getIntent().getStringExtra("web_game_name");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);
        // A missing extra puts the text null into the path.
        webView.loadUrl("file:///android_asset/" + gameName + "/index.html");
    }
}
