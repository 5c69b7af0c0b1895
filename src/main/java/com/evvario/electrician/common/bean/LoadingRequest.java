/*
 * Request config that carries a version_code string.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.RequestCfgBean;

public class LoadingRequest extends RequestCfgBean {
    public String version_code;
}
