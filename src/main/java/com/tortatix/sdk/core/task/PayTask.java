/*
 * Posts an order to the payment endpoint. The listener gets the response code and message, plus
 * the server's order id on code 0 only. The whole order object goes to the requester, and the base
 * class shows an ordering dialog while the request runs.
 */
package com.tortatix.sdk.core.task;

import android.content.Context;

import com.tortatix.sdk.core.bean.PayResp;
import com.tortatix.sdk.core.net.HttpRequester;
import com.tortatix.sdk.core.net.JsonUtils;
import com.tortatix.sdk.core.param.OrderParams;

/**
 * 支付请求
 */
public final class PayTask extends BaseAsyncTask {

    public interface PayListener {
        public void onPayResult(int code, String msg, String orderId);
    }

    private OrderParams orderParams;
    private PayListener listener;

    public PayTask(Context context, OrderParams orderParams, PayListener listener) {
        super(context, "下单中，请稍候...");
        this.orderParams = orderParams;
        this.listener = listener;
    }

    @Override
    public final Integer runRequest() {
        HttpRequester requester = new HttpRequester(context);
        String resp = requester.pay(orderParams);
        response = JsonUtils.fromJson(resp, PayResp.class);

        return response.getCode();
    }

    @Override
    protected final void onRequestResult(Integer result) {
        super.onRequestResult(result);

        // The id starts empty rather than null, so on failure or with no network the listener
        // receives "".
        String orderId = "";
        switch (result) {
            case 0:
                // The cast holds only for code 0; the no-network path sets code -10 and never gets
                // here.
                PayResp payResp = (PayResp) response;
                orderId = payResp.getOrderId();
                break;

            default:
                break;
        }

        listener.onPayResult(response.getCode(), response.getMsg(), orderId);
    }

    @Override
    protected final void onPostExecute(Object result) {
        onRequestResult((Integer) result);
    }
}
