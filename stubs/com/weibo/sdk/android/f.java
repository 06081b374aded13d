// Stand-in for the Weibo SDK's exception: a message and a code.
package com.weibo.sdk.android;

public class f extends Exception {
    private final int code;

    public f(String message, int code) {
        super(message);
        this.code = code;
    }
}
