/*
 * Share poster result typed to a String.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class SharePosterRes extends BaseSxResult<String> {
}
