/*
 * A login answer: CommResp's code and msg plus the server's uid and token, filled in by Gson and
 * read through getters.
 */
package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

/**
 * 登录响应
 */
public class LoginResp extends CommResp {
    @Expose
    private String uid;
    @Expose
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
