package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

/**
 * 响应公共字段. code starts at -1, so an empty or unreadable answer counts as a failure.
 */
public class CommResp {
    @Expose
    protected int code = -1;
    @Expose
    protected String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
