/*
 * Boolean result for the star rank visibility query.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class StarRankIsShow extends BaseSxResult<Boolean> {
}
