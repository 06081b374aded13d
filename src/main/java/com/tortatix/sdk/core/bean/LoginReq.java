/*
 * Holds the platform token and user id for a login request. Gson is set to skip fields lacking
 * @Expose, so both fields here reach the JSON that HttpRequester encrypts and posts.
 */
package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

/**
 * 登录请求
 */
public class LoginReq
        extends CommReq {
    @Expose
    private String platToken; //token
    @Expose
    private String platUid; //uid

    public String getPlatToken() {
        return this.platToken;
    }

    public String getPlatUid() {
        return this.platUid;
    }

    public void setPlatToken(String platToken) {
        this.platToken = platToken;
    }

    public void setPlatUid(String platUid) {
        this.platUid = platUid;
    }
}
