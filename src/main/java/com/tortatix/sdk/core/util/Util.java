/*
 * Formats the current date and time, and describes the handset as the device model and the OS
 * release joined by a comma.
 */
package com.tortatix.sdk.core.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Util {
    public static String getCurrentDate() {
        // A new formatter is made on each call.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * 手机型号和系统版本
     */
    public static String getHandSetInfo() {
        return Build.MODEL + "," + Build.VERSION.RELEASE;
    }
}
