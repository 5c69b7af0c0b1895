/*
 * Result typed as a map from string keys to lists of service goods.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderServiceTypesRes extends BaseSxResult<HashMap<String, ArrayList<ServiceGoodsBean>>> {
}
