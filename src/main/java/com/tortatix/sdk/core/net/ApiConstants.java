/*
 * Builds the HTTP endpoints and the queue port from LibCore's host, httpPort and queuePort
 * settings.
 */
package com.tortatix.sdk.core.net;

import com.tortatix.sdk.core.LibCore;

/**
 * Server addresses, all taken from the SDK's settings file.
 */
public final class ApiConstants {
    private static final String BASE_URL = "http://" + getHost() + ":"
            + LibCore.getInstance().getSetting("httpPort");

    public static final String URL_LOGIN = BASE_URL + "/login";
    public static final String URL_POLL = BASE_URL + "/poll";
    public static final String URL_CLOSE = BASE_URL + "/close";
    public static final String URL_PAY = BASE_URL + "/pay";

    public static String getHost() {
        return LibCore.getInstance().getSetting("host");
    }

    /**
     * The customer-service queue's socket port.
     */
    public static int getPort() {
        return Integer.parseInt(LibCore.getInstance().getSetting("queuePort"));
    }
}
