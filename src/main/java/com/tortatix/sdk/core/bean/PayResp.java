/*
 * A payment answer: CommResp's code and msg plus the server's order id.
 */
package com.tortatix.sdk.core.bean;

import com.google.gson.annotations.Expose;

/**
 * 支付响应
 */
public class PayResp extends CommResp {
    @Expose
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
