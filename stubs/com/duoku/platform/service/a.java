// Stand-in for the Duoku platform's service started after a sign-in; nothing of it runs here.
package com.duoku.platform.service;

import android.app.Activity;
import android.util.Log;

public class a {
    private static final a instance = new a();

    public static a a() {
        return instance;
    }

    public void a(Activity activity) {
        Log.i("DkPlatform", "service started for " + activity);
    }
}
