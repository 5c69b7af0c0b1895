/*
 * Parses a reply whose numeric code key lands in isUp, plus a message and a download URL.
 */
package com.evvario.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

public class LoadingResult {
    @SerializedName("code")
    public int isUp;
    public String message;
    public String downloadUrl;
}
