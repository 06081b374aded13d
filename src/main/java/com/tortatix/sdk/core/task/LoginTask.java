/*
 * Sends the channel user id, token and extra parameters to the login endpoint. On code 0 it stores
 * the returned uid and token in the shared account and points the conversation database at that
 * user's table. The listener then gets the code and message for every outcome, while the base
 * class shows a verifying dialog during the request.
 */
package com.tortatix.sdk.core.task;

import android.content.Context;

import com.tortatix.sdk.core.LibCore;
import com.tortatix.sdk.core.bean.LoginReq;
import com.tortatix.sdk.core.bean.LoginResp;
import com.tortatix.sdk.core.db.ConversationDbHelper;
import com.tortatix.sdk.core.net.HttpRequester;
import com.tortatix.sdk.core.net.JsonUtils;
import com.tortatix.sdk.core.param.LoginParams;

/**
 * 登录任务
 */
public final class LoginTask extends BaseAsyncTask {

    public interface LoginListener {
        public void onLoginResult(int code, String msg);
    }

    private LoginParams params;
    private LoginListener listener;

    public LoginTask(Context context, LoginParams params, LoginListener listener) {
        super(context, "验证中，请稍候...");
        this.params = params;
        this.listener = listener;
    }

    @Override
    public final Integer runRequest() {
        HttpRequester requester = new HttpRequester(context);
        LoginReq req = new LoginReq();
        req.setPlatUid(params.getChannelUid());
        req.setPlatToken(params.getChannelToken());
        req.setExtraMap(params.getExtraParams());
        String resp = requester.login(req);
        // The parsed reply goes into the shared response field so onRequestResult can read the uid
        // and token from it.
        response = JsonUtils.fromJson(resp, LoginResp.class);

        return response.getCode();
    }

    @Override
    protected final void onRequestResult(Integer result) {
        super.onRequestResult(result);

        switch (result) {
            case 0:
                // Only code 0 reaches this cast; the no-network path stores a plain response with
                // code -10 and never gets here.
                LoginResp loginResp = (LoginResp) response;

                LibCore.getInstance().getAccount()
                        .setUserId(loginResp.getUid());
                LibCore.getInstance().getAccount()
                        .setToken(loginResp.getToken());

                // This must follow setUserId, so the table name is built from the id that was just
                // stored.
                ConversationDbHelper.setTableName(LibCore.getInstance()
                        .getAccount().getUserId());

                break;

            default:
                break;
        }
        // The code and message come from response, which the base class also fills when there is
        // no network.
        listener.onLoginResult(response.getCode(), response.getMsg());
    }

    @Override
    protected final void onPostExecute(Object result) {
        onRequestResult((Integer) result);
    }
}
