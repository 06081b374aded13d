// Stand-in for the Weibo SDK's access token: the token and when it expires.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class a {
    private final String token;
    private long expiresTime;

    public a(String token, String expiresIn) {
        this.token = token;
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    /**
     * The token is set and not expired.
     */
    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String b() {
        return token;
    }
}
