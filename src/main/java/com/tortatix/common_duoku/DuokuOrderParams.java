package com.tortatix.common_duoku;

import com.tortatix.sdk.core.param.OrderParams;

import java.util.HashMap;

/**
 * An order on the Duoku channel: the coin ratio and the role go with it.
 */
public class DuokuOrderParams extends OrderParams {
    private int ratio;
    private String roleId;

    public DuokuOrderParams(int ratio, String roleId) {
        this.ratio = ratio;
        this.roleId = roleId;
    }

    @Override
    public HashMap<String, String> getExtraParams() {
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("ratio", String.valueOf(ratio));
        extra.put("roleId", roleId);
        return extra;
    }
}
