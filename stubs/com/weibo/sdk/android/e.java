// Stand-in for the Weibo SDK's dialog error: description, code and the failing address.
package com.weibo.sdk.android;

public class e extends Throwable {
    private final int code;
    private final String url;

    public e(String description, int code, String url) {
        super(description);
        this.code = code;
        this.url = url;
    }
}
