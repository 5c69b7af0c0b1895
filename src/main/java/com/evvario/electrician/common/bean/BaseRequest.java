/*
 * Adds nothing to the library's RequestCfgBean; gives the app's requests a local base type.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.RequestCfgBean;

public class BaseRequest extends RequestCfgBean {
}
