// Stand-in for the Duoku platform's Weibo token store: the token and uid go to SharedPreferences.
package com.duoku.platform.util;

import android.content.Context;

public class a {
    private static final String PREFS = "dk_weibo";

    public static void a(Context context, com.weibo.sdk.android.a token) {
        context.getSharedPreferences(PREFS, 0).edit().putString("token", token.b()).apply();
    }

    public static void a(Context context, String uid) {
        context.getSharedPreferences(PREFS, 0).edit().putString("uid", uid).apply();
    }
}
