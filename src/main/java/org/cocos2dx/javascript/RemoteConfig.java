/*
 * Keeps one lazily created instance whose init starts EwConfigSDK with FIREBASE as the source, on
 * the application of the current Cocos activity.
 */
package org.cocos2dx.javascript;

import com.ixtafen.config.EwConfigSDK;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's remote config: EwConfigSDK with Firebase as its main source.
 */
public class RemoteConfig {

    private static RemoteConfig mInstace = null;

    public static RemoteConfig getInstance() {
        if (mInstace == null) {
            mInstace = new RemoteConfig();
        }
        return mInstace;
    }

    /**
     * Must run once Cocos2dxHelper holds an activity, since the application is read from it.
     */
    public void init() {
        EwConfigSDK.initialize(Cocos2dxHelper.getActivity().getApplication(), EwConfigSDK.RemoteSource.FIREBASE);
    }
}
