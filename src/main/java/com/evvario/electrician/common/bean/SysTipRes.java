/*
 * System tip result typed to a String.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class SysTipRes extends BaseSxResult<String> {

}
