/*
 * Carries the fields every request shares: app and channel ids and a map of extra string
 * parameters. They are set through setters and marked @Expose for Gson.
 */
package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

/**
 * 请求公共字段
 */
public class CommReq {
    @Expose
    private int appId;
    @Expose
    private int channelId;
    @Expose
    private HashMap<String, String> extraMap;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setExtraMap(HashMap<String, String> extraMap) {
        this.extraMap = extraMap;
    }
}
