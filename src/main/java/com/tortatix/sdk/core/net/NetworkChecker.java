/*
 * Answers two questions about the device's network through one lazily made instance: which type of
 * network is connected, and which default proxy the system reports.
 */
package com.tortatix.sdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.net.InetSocketAddress;

/**
 * 网络状态检测
 */
public final class NetworkChecker {
    private static NetworkChecker instance;
    private Context context;

    private NetworkChecker(Context context) {
        // Keeps the application context, so holding the singleton doesn't keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    /**
     * The active network's ConnectivityManager type (0 mobile, 1 wifi ...), or -1 when none is
     * connected.
     */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network not yet connected both give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * The system's default proxy, or null when none is set.
     */
    @SuppressWarnings("deprecation")
    public InetSocketAddress getProxyAddress() {
        String host = Proxy.getDefaultHost();
        if (host == null) {
            return null;
        }
        return new InetSocketAddress(host, Proxy.getDefaultPort());
    }
}
