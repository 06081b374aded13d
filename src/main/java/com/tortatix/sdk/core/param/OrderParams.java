/*
 * Holds a purchase order's amount, app order number, server id, product name and description, and
 * an ext string as mutable fields, with every string starting out empty rather than null. Callers
 * fill it through the setters before handing it on. Subclasses must supply their own extra
 * parameters as a map, and toString joins all six fields into one line.
 */
package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * 订单信息
 */
public abstract class OrderParams implements IncludeExtraParams {
    private int money;
    private String appOrder = "";
    private int serverId;
    private String productName = "";
    private String productDesc = "";
    private String ext = "";

    public OrderParams() {
        super();
    }


    public String getAppOrder() {
        return appOrder;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public abstract HashMap<String, String> getExtraParams();

    public int getMoney() {
        return money;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Unlike setExt, this setter and the product setters store null as given, so the matching
     * getter can return null afterwards.
     */
    public void setAppOrder(String orderNum) {
        this.appOrder = orderNum;
    }

    /**
     * A null argument is ignored, so ext keeps its previous value, which is initially empty; any
     * other value is stored trimmed, so " abc " becomes "abc".
     */
    public void setExt(String ext) {
        if (ext != null)
            this.ext = ext.trim();
    }

    public void setMoney(int price) {
        this.money = price;
    }


    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "OrderParams [money=" + money + ", appOrder="
                + appOrder + ", serverId=" + serverId
                + ", productName=" + productName + ", productDesc=" + productDesc + ", ext="
                + ext + "]";
    }

}
