/*
 * Carries the channel's uid and token for a login, both null until set.
 */
package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * 登录信息
 */
public class LoginParams implements IncludeExtraParams {
    private String channelUid;
    private String channelToken;

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    @Override
    public HashMap<String, String> getExtraParams() {
        // Returns a new empty map on each call, so a login sends no extra parameters.
        return new HashMap<String, String>();
    }
}
