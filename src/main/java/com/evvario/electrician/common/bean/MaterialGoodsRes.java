/*
 * Result typed as a map from string keys to lists of material goods.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;
import java.util.HashMap;

public class MaterialGoodsRes extends BaseSxResult<HashMap<String, ArrayList<MaterialGoodsBean>>> {

}
