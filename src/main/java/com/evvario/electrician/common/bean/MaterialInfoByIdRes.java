/*
 * Goods lines of one material application, returned as records.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class MaterialInfoByIdRes {

    public ArrayList<MaterialApplyGoodsBean> records;
}
