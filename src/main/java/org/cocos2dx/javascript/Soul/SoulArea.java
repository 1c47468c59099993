/*
 * Reports the top safe inset of the display cutout, in pixels, read from the root window insets of
 * the current Cocos activity. getInstance lazily creates one shared instance.
 */
package org.cocos2dx.javascript.Soul;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The unsafe area at the top of the screen: the display cutout's height, 0 when there is none.
 */
public class SoulArea {

    private static SoulArea mInstace = null;

    public static SoulArea getInstance() {
        if (mInstace == null) {
            mInstace = new SoulArea();
        }
        return mInstace;
    }

    public int getAreaHeight() {
        // Cutouts are reported from Android 9 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return 0;
        // The root insets are null while the decor view is not attached, and a null inset or a
        // null cutout both give 0.
        WindowInsets insets = Cocos2dxHelper.getActivity().getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
