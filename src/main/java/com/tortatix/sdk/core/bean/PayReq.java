/*
 * A payment request. On top of CommReq's app, channel and extra fields it carries the amount, the
 * game's order id, an ext string, the user id and the server id. All are set through setters and
 * marked @Expose for Gson.
 */
package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

/**
 * 支付请求
 */
public class PayReq extends CommReq {
    @Expose
    private int amount;
    @Expose
    private String appOrder;
    @Expose
    private String ext;
    @Expose
    private String uid;
    @Expose
    private int serverId;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAppOrder(String appOrder) {
        this.appOrder = appOrder;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
