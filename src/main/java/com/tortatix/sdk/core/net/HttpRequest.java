/*
 * Holds one HTTP call's settings for HttpClient: URL, method code, body or parameters, headers,
 * timeouts, referer and an optional proxy. The constructor asks NetworkChecker for the network
 * type and sets an HTTP proxy only on network type 0 with an Android SDK of 16 or lower.
 * Parameters become a query string through a ParamEncoder, by default DEFAULT_ENCODER.
 * HttpRequester passes method 1 with an encrypted body and method 0 with parameters.
 */
package com.tortatix.sdk.core.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HttpRequest {
    /**
     * Joins entries as key=value pairs separated by &, skipping null or empty values and escaping
     * nothing. For {a=1, b="", c=x} it gives a=1&c=x, in the map's iteration order. A null map
     * gives null, and a map with only empty values gives an empty string.
     */
    private static ParamEncoder DEFAULT_ENCODER = new ParamEncoder() {
        @Override
        public final String encode(Map<String, String> map) {
            String query;
            if (map == null) {
                query = null;
            } else {
                StringBuilder builder = new StringBuilder();
                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = map.get(key);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    builder.append(key).append("=").append(value).append("&");
                }
                // Drops the trailing &, so "a=1&" becomes "a=1"; an empty builder is left as it
                // is.
                if (builder.length() > 1) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                query = builder.toString();
            }
            return query;
        }
    };
    private String url;
    private short method;
    private String body;
    private String charset = "UTF-8";
    private HashMap<String,String> headers;
    /**
     * The connect and read timeouts both start at 10000, and this class offers getters but no
     * setters for them.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private Proxy proxy;
    private String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
    private String userAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";
    private String referer = "";
    private String result;
    private Map<String, String> params;
    private ParamEncoder encoder = DEFAULT_ENCODER;

    public HttpRequest(Context context, String url, short method, String body) {
        this.url = url;
        this.method = method;
        this.body = body;
        NetworkChecker checker = NetworkChecker.getInstance(context);
        int networkType = checker.getNetworkType();
        if (networkType == 0) {
            // On SDK levels above 16, and on any network type other than 0, the constructor ends
            // with proxy left null.
            if (Build.VERSION.SDK_INT > 16) {
                return;
            }

            // The checker may return no address, in which case proxy also stays null.
            InetSocketAddress proxyAddress = checker.getProxyAddress();
            if (proxyAddress != null) {
                this.proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
            }
        }
    }

    public final String getResult() {
        return this.result;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setHeaders(HashMap<String,String> headers) {
        this.headers = headers;
    }

    public final void setParams(Map<String, String> params) {
        this.params = params;
    }

    public final HashMap<String,String> getHeaders() {
        return this.headers;
    }

    public final void setReferer(String referer) {
        this.referer = referer;
    }

    public final String getUrl() {
        return this.url;
    }

    public final short getMethod() {
        return this.method;
    }

    public final String getBody() {
        return this.body;
    }

    public final int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final int getReadTimeout() {
        return this.readTimeout;
    }

    public final Proxy getProxy() {
        return this.proxy;
    }

    public final String getReferer() {
        return this.referer;
    }

    public final Map<String, String> getParams() {
        return this.params;
    }

    /**
     * Encodes params at call time, so params set after construction are included; it returns null
     * when params was never set.
     */
    public final String buildQueryString() {
        return this.encoder.encode(this.params);
    }

    public interface ParamEncoder {
        public String encode(Map<String, String> map);
    }
}
