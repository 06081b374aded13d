/*
 * Sends the SDK's login, poll, close and payment requests as encrypted JSON posts and returns the
 * decrypted JSON answer as a string; reportEvent instead sends plain parameters. Both sendRequest
 * and reportEvent add the app id as an appId header. sendRequest fills in the app and channel ids
 * from LibCore, serializes through JsonUtils, encrypts with Codec and Base64-encodes the result.
 * After HttpClient.execute it reverses those steps on the response.
 */
package com.tortatix.sdk.core.net;

import android.content.Context;
import android.util.Base64;

import com.tortatix.sdk.core.LibCore;
import com.tortatix.sdk.core.bean.CommReq;
import com.tortatix.sdk.core.bean.LoginReq;
import com.tortatix.sdk.core.bean.PayReq;
import com.tortatix.sdk.core.cs.message.CloseReq;
import com.tortatix.sdk.core.cs.message.PollReq;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.util.Codec;
import com.tortatix.sdk.core.util.Log2;

import java.util.HashMap;

public final class HttpRequester {
    private Context context;
    private HttpClient client;

    public HttpRequester(Context context) {
        this.context = context.getApplicationContext();
        this.client = new HttpClient();
    }

    /**
     * Encrypts the request with the last 16 characters of the app key, posts it and returns the decrypted response.
     */
    private <T> String sendRequest(String url, CommReq req, Class<T> reqClass) {
        // These values are written into the caller's request object before serialization, so they
        // replace any the caller set.
        req.setAppId(LibCore.getInstance().getAppId());
        req.setChannelId(LibCore.getInstance().getChannelId());

        // reqClass fixes the type Gson writes, so each public method passes its own subclass to
        // have that subclass's @Expose fields included.
        String json = JsonUtils.toJson(req, reqClass);

        // Requests and answers carry tokens and user ids, so they are logged only in debug mode.
        if (LibCore.getInstance().isDebug())
            Log2.info("LibDownloader", "jsonStr:\n" + " " + json);
        String appKey = LibCore.getInstance().getAppKey();
        // The key is the last 16 characters of the app key, so an app key shorter than 16 throws
        // StringIndexOutOfBoundsException. Base64.NO_WRAP keeps the body one unbroken line.
        String body = Base64.encodeToString(Codec.encrypt(json, appKey.substring(appKey.length() - 16, appKey.length())), Base64.NO_WRAP);
        // Uses method 1 with the encrypted body; no params are set, so no query string is built.
        HttpRequest request = new HttpRequest(this.context, url, (short) 1, body);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appId", String.valueOf(LibCore.getInstance().getAppId()));
        request.setHeaders(headers);
        String response = HttpClient.execute(request);
        String respAppKey = LibCore.getInstance().getAppKey();
        // The key is read again from LibCore for decryption, and the same 16-character rule
        // applies.
        String key = respAppKey.substring(respAppKey.length() - 16, respAppKey.length());
        // The response is expected to be Base64 text of encrypted JSON and is decrypted with the
        // same key.
        String respJson = Codec.decrypt(Base64.decode(response, Base64.NO_WRAP), key);
        if (LibCore.getInstance().isDebug())
            Log2.info("LibDownloader", "resp jsonStr:\n" + " " + respJson);

        return respJson;
    }

    public final String login(LoginReq loginReq) {
        return sendRequest(ApiConstants.URL_LOGIN, loginReq, LoginReq.class);
    }

    public final String submitInfo(PollReq pollReq) {
        return sendRequest(ApiConstants.URL_POLL, pollReq, PollReq.class);
    }

    public final String submitReport(CloseReq closeReq) {
        return sendRequest(ApiConstants.URL_CLOSE, closeReq, CloseReq.class);
    }

    /**
     * Builds a PayReq from the order and adds the user id of LibCore's current account, so
     * getAccount must return an account here.
     */
    public final String pay(OrderParams orderParams) {
        PayReq payReq = new PayReq();
        payReq.setAmount(orderParams.getMoney());
        payReq.setAppOrder(orderParams.getAppOrder());
        payReq.setExt(orderParams.getExt());
        payReq.setUid(LibCore.getInstance().getAccount().getUserId());
        payReq.setServerId(orderParams.getServerId());
        // productName and productDesc are put into the map from getExtraParams, so that map must
        // not be null. They travel in the extra map rather than as fields of their own.
        HashMap<String, String> extraParams = orderParams.getExtraParams();
        extraParams.put("productName", orderParams.getProductName());
        extraParams.put("productDesc", orderParams.getProductDesc());
        payReq.setExtraMap(extraParams);

        return sendRequest(ApiConstants.URL_PAY, payReq, PayReq.class);
    }

    /**
     * Unlike the other calls, the parameters go unencrypted with method 0 through HttpRequest's
     * query encoding. The response is logged even outside debug mode and then discarded.
     */
    public final void reportEvent(String url, HashMap<String, String> params) {
        HttpRequest request = new HttpRequest(this.context, url, (short) 0, null);
        request.setParams(params);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appId", String.valueOf(LibCore.getInstance().getAppId()));
        request.setHeaders(headers);
        String response = HttpClient.execute(request);
        Log2.info("LibDownloader", "resp jsonStr:\n" + " " + response);
    }
}
