/*
 * Payment parameters parsed from the server. Gson accepts the alternate key spellings listed for
 * two of the fields.
 */
package com.evvario.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

public class OrderWXPayRes {
    public String appId;
    public String prepayId;
    @SerializedName(value = "partnerId", alternate = {"partnerid", "parterid"})
    public String partnerId;
    public String nonceStr;
    /**
     * package is a Java keyword, so the field is named Package and its JSON names are set here.
     */
    @SerializedName(value = "package", alternate = {"packageValue"})
    public String Package;
    public String sign;
    public String timeStamp;
}
