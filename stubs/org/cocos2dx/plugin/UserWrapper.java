// Stand-in for the cocos2d-x plug-in host's UserWrapper. The engine would hand the result to its
// native code; here it is logged.
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
    public static void onActionResult(InterfaceUser obj, int ret, String msg) {
        Log.i("UserWrapper", "onActionResult " + ret + " " + msg);
    }
}
