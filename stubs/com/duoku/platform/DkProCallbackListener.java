// Stand-in for the Duoku platform's callbacks: the login progress code is logged.
package com.duoku.platform;

import android.util.Log;

public class DkProCallbackListener {
    public interface OnUserLogoutLister {
        public void onUserLogout();
    }

    public static void onLoginProcess(int code) {
        Log.i("DkPlatform", "onLoginProcess " + code);
    }
}
