// Stand-in for the Duoku platform's login manager: a(uid, token, type, callback) signs the user in
// to the DkPlatform stand-in with a new session and calls back on the main thread; a() cancels a
// call back not yet delivered.
package com.duoku.platform.l;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.duoku.platform.DkPlatform;

import java.util.UUID;

public class a {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void a() {
        handler.removeCallbacksAndMessages(null);
    }

    public void a(final String uid, String token, int type, final b callback) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            handler.post(new Runnable() {
                public void run() {
                    callback.a(1, 1001, "uid or token missing");
                }
            });
            return;
        }
        DkPlatform.getInstance().dkLogin(uid, UUID.randomUUID().toString());
        handler.post(new Runnable() {
            public void run() {
                callback.a(0, uid);
            }
        });
    }
}
