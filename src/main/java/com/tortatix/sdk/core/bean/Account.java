/*
 * Holds the signed-in user's id and token, both null until set; LibCore owns the shared instance.
 */
package com.tortatix.sdk.core.bean;

/**
 * 当前登录的账号
 */
public class Account {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
