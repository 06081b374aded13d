/*
 * Bridges the game's plug-in and the SDK tasks. It reads the platform's current uid and session
 * into LoginParams, builds orders as DuokuOrderParams, and runs LoginTask and PayTask with the
 * stored context. init must be called first, since every task and the logout are given that
 * context.
 */
package com.tortatix.common_duoku;

import android.content.Context;

import com.duoku.platform.DkPlatform;
import com.tortatix.sdk.core.LibCore;
import com.tortatix.sdk.core.param.LoginParams;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.task.PayTask;

/**
 * The Duoku channel's adapter between the game's plug-in and the SDK.
 */
public final class Duoku {
    /**
     * Created lazily on the first getInstance call; the synchronized method keeps it to one
     * instance.
     */
    private static Duoku instance;
    private Context context;

    public static synchronized Duoku getInstance() {
        if (instance == null) {
            instance = new Duoku();
        }
        return instance;
    }

    /**
     * The game's Activity, which the tasks' progress dialogs need.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * The Duoku platform's current user and session.
     */
    public static LoginParams getLoginParams() {
        LoginParams params = new LoginParams();
        params.setChannelUid(DkPlatform.getInstance().dkGetLoginUid());
        params.setChannelToken(DkPlatform.getInstance().dkGetSessionId());
        return params;
    }

    public void doLogin(LoginParams params, LoginTask.LoginListener listener) {
        new LoginTask(context, params, listener).execute();
    }

    public void doLogout() {
        DkPlatform.getInstance().dkLogout(context);
    }

    public String getToken() {
        return LibCore.getInstance().getAccount().getToken();
    }

    public String getUserId() {
        return LibCore.getInstance().getAccount().getUserId();
    }

    /**
     * Fills the shared order fields here. ratio and roleId go through the constructor so that
     * getExtraParams sends them, for example ratio 10 as "10" next to the role id.
     */
    public static DuokuOrderParams getDongleOrderParams(int money, String appOrder, int serverId,
            String productName, String productDesc, int ratio, String roleId) {
        DuokuOrderParams params = new DuokuOrderParams(ratio, roleId);
        params.setMoney(money);
        params.setAppOrder(appOrder);
        params.setServerId(serverId);
        params.setProductName(productName);
        params.setProductDesc(productDesc);
        return params;
    }

    public void doPay(DuokuOrderParams params, PayTask.PayListener listener) {
        new PayTask(context, params, listener).execute();
    }
}
