package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.hdsoul.fish.R;

import java.io.FileNotFoundException;

import org.cocos2dx.javascript.SoulSdk;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The system share sheet for a screenshot, a text, or the game's store page.
 */
public class SoulShare {

    public static void ShareImage(String screenShotPath) throws FileNotFoundException {
        Activity activity = Cocos2dxHelper.getActivity();
        // The screenshot is copied into the media store so that other apps may read it; a missing
        // file throws FileNotFoundException.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), screenShotPath, "screenshot", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        SoulSdk.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent.createChooser(intent, "Share"));
    }

    public static void ShareText(String shareInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type lets any app that accepts shared text appear in the chooser.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        SoulSdk.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Cocos2dxHelper.getActivity(), Intent.createChooser(intent, "Share"));
    }

    // Shares the game's name and its store page.
    public static void sharegame() {
        Activity activity = Cocos2dxHelper.getActivity();
        // For example, package a.b gives the app name, a space, then a link ending in
        // details?id=a.b.
        ShareText(activity.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }
}
