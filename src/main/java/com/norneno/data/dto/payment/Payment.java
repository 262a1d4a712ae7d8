package com.norneno.data.dto.payment;

import com.google.gson.annotations.SerializedName;

/**
 * A payment method; web methods are paid on the payment page and come back by urlBack.
 */
public class Payment {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name = "";

    @SerializedName("cash")
    private boolean cash;

    @SerializedName("web")
    private boolean web;

    @SerializedName("url_back")
    private UrlBack urlBack;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCash() {
        return cash;
    }

    public boolean isWeb() {
        return web;
    }

    public UrlBack getUrlBack() {
        return urlBack;
    }
}
