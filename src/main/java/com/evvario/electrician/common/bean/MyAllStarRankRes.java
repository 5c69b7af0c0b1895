/*
 * Result carrying an Integer for the all-star rank query.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class MyAllStarRankRes extends BaseSxResult<Integer> {
}
