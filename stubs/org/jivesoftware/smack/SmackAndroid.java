// Stand-in for the Android port's SmackAndroid, which Smack 3.2.1 from Maven Central lacks. On a
// plain JVM Smack needs no Android set-up, so this only keeps the lifecycle calls.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private SmackAndroid() {
    }

    public static SmackAndroid init(Context context) {
        return new SmackAndroid();
    }

    public void onDestroy() {
    }
}
