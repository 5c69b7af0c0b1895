/*
 * Message record whose order type is derived from msgType through AppConfigManager, with 1 as the
 * first argument and no caching, so it is recomputed on every call.
 */
package com.evvario.electrician.common.bean;

import com.evvario.electrician.common.dictionary.AppConfigManager;

public class SessionBean {

    public String orderId;
    public String msgType;
    public String alert;
    public long createTime;
    public String title;

    public int getOrderType() {
        return AppConfigManager.getInstance().getDianGongStatus(1, msgType);
    }
}
