/*
 * Result whose payload is a single string returned by the deposit withdrawal call.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class DepositWithdrawRes extends BaseSxResult<String> {
}
