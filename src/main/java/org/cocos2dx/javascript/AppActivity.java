/*
 * Runs the engine's onCreate first, then initialises SDKWrapper and the game center on the
 * engine's frame layout. Each activity result goes to exactly one handler, chosen by request code.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.Soul.SoulAuth;
import org.cocos2dx.javascript.Soul.SoulGameCenter;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine's activity, with the SDK bridge and the game center set up.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        SoulSdk.initGameCenter(mFrameLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the engine sees every result before the SDK handlers do.
        super.onActivityResult(requestCode, resultCode, data);
        // The game center's sign-in has its own request code; SoulAuth takes the rest (1001, 64206).
        if (requestCode == SoulGameCenter.RC_SIGN_IN) {
            SoulGameCenter.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            SoulAuth.Instance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
