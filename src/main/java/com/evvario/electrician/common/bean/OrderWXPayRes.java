package com.evvario.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

public class OrderWXPayRes {
    public String appId;
    public String parterid;
    public String prepayId;
    public String partnerId;
    public String nonceStr;
    /**
     * package is a Java keyword, so the JSON key "package" fills Package instead.
     */
    @SerializedName("package")
    public String Package;
    public String packageValue;
    public String sign;
    public String timeStamp;
}
