/*
 * Search result typed as a list of UserInfo.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;

public class SearchEleUserRes extends BaseSxResult<ArrayList<UserInfo>> {
}
