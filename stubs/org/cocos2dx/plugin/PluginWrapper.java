// Stand-in for the cocos2d-x plug-in host's PluginWrapper: runs plug-in work on the main thread.
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }
}
