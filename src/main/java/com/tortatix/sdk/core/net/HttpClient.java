/*
 * Sends one request described by HttpRequest over HttpURLConnection and returns the whole answer
 * as a string. Timeouts, proxy, Referer and extra headers all come from the request. Any exception
 * ends in an empty string after logging, including an error status that makes getInputStream
 * throw.
 */
package com.tortatix.sdk.core.net;

import com.tortatix.sdk.core.util.IoUtils;
import com.tortatix.sdk.core.util.Log2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs an HttpRequest over HttpURLConnection.
 */
public final class HttpClient {

    /**
     * Method 1 posts the body, method 0 gets the url with the query string. A failed request is
     * logged and gives "", never null.
     */
    public static String execute(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            String url = request.getUrl();
            String query = request.buildQueryString();
            // Only GET requests get the query string, and only a non-empty one; for example, query
            // "a=1" turns url into url?a=1.
            if (request.getMethod() == 0 && query != null && query.length() > 0) {
                url += "?" + query;
            }
            URL target = new URL(url);
            conn = (HttpURLConnection) (request.getProxy() == null ? target.openConnection()
                    : target.openConnection(request.getProxy()));
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setRequestProperty("Referer", request.getReferer());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A method other than 0 or 1 sends neither query nor body and goes out as a plain GET.
            // The body is encoded as UTF-8.
            if (request.getMethod() == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.getBody().getBytes("UTF-8"));
                out.close();
            }
            return IoUtils.readString(conn.getInputStream());
        } catch (Exception e) {
            Log2.error("HttpClient", request.getUrl() + " failed: " + e);
            return "";
        } finally {
            // Releases the connection on both the success and the failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
