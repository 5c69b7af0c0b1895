/*
 * Reply listing the material goods lines for the requested order ids. The num on each line is a
 * String.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class MaterialWriteOffByOrderIdsRes {


    /**
     * list : [{"materialId":"0a8d81a2776559ee9cbf73459a56ca9b","name":"物资B","type":"类型B","brand":"品牌b","photo":"0a8e1b7c7765659ee9cbf734b9a56ca9","num":2},{"materialId":"0a8d81a2776559ee9cbf734c9a56ca9d","name":"物资A","type":"类型A","brand":"品牌a","photo":"0a8d36947765659ee9cbf734c9a56ca9","num":1}]
     */

    public ArrayList<MaterialApplyGoodsBean> list;

}
