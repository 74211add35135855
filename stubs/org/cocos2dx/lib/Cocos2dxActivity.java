// Stand-in for the Cocos2d-x engine's activity; the engine itself is not rebuilt here.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the engine's class, which builds its GL view and starts the native engine in onCreate,
 * this adds no lifecycle behavior to Activity.
 */
public class Cocos2dxActivity extends Activity {

    /** With no engine there is no GL thread, so the task runs on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
