// Stand-in for the Weibo SDK's OAuth settings: c is the callback address, and b.a.a parses an
// address's query and fragment into a Bundle.
package com.weibo.sdk.android;

import android.os.Bundle;
import android.net.Uri;

public class b {
    public static String c = "http://localhost/weibo/callback";

    public static class a {
        public static Bundle a(String url) {
            Bundle values = new Bundle();
            Uri uri = Uri.parse(url);
            for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
                if (part == null) {
                    continue;
                }
                for (String pair : part.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                    }
                }
            }
            return values;
        }
    }
}
