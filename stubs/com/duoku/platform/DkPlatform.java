// Stand-in for the Duoku platform (a sign-in and billing service): it keeps the signed-in user and
// session that its login manager (l.a) sets, logs out through the registered listener, and shows
// its account manager as a toast.
package com.duoku.platform;

import android.content.Context;
import android.widget.Toast;

public class DkPlatform {
    private static final DkPlatform instance = new DkPlatform();
    private final DkPlatformSettings settings = new DkPlatformSettings();
    private DkProCallbackListener.OnUserLogoutLister logoutListener;
    private String uid;
    private String sessionId;

    public static DkPlatform getInstance() {
        return instance;
    }

    public DkPlatformSettings getGameSettings() {
        return settings;
    }

    public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
        logoutListener = listener;
    }

    public void dkAccountManager(Context context) {
        Toast.makeText(context, "账号管理: " + uid, Toast.LENGTH_SHORT).show();
    }

    public String dkGetLoginUid() {
        return uid;
    }

    public String dkGetSessionId() {
        return sessionId;
    }

    public void dkLogin(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public void dkLogout(Context context) {
        dkLogin(null, null);
        if (logoutListener != null) {
            logoutListener.onUserLogout();
        }
    }
}
