/*
 * Launcher activity that registers itself with NativeAppHelper only after the Cocos2d-x base has
 * finished creating, so the static bridge calls have an activity to use.
 */
package app.melrador.gg.official;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity; it hands itself to NativeAppHelper so the JS layer's calls reach Android.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAppHelper.setActivity(this);
    }
}
