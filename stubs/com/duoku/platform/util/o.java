// Stand-in for the Duoku platform's preferences: a(key, value) stores a flag in SharedPreferences.
package com.duoku.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

public class o {
    private final SharedPreferences prefs;

    private o(Context context) {
        prefs = context.getSharedPreferences("dk_prefs", 0);
    }

    public static o a(Context context) {
        return new o(context);
    }

    public void a(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
