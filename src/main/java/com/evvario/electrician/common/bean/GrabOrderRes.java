/*
 * Result whose payload is a Boolean for the grab attempt.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class GrabOrderRes extends BaseSxResult<Boolean> {
}
