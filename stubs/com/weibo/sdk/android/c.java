// Stand-in for the Weibo SDK's dialog listener: told of a page error.
package com.weibo.sdk.android;

public interface c {
    public void a(e error);
}
