// Stand-in for the Cocos engine's AppActivity (the engine is not rebuilt): a plain activity without a GL view,
// whose "GL thread" is the UI thread.
package org.cocos2dx.javascript;

import android.app.Activity;

public class AppActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
