/*
 * Write-off detail: its material lines and the related orders as GrabBean entries.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class MaterialWriteOffInfoByIdRes {

    public ArrayList<MaterialApplyGoodsBean> materialList;
    public ArrayList<GrabBean> orderList;
}
