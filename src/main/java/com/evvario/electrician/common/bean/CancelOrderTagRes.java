/*
 * Result whose payload is a list of cancel-reason tag strings.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;

public class CancelOrderTagRes extends BaseSxResult<ArrayList<String>> {
}
