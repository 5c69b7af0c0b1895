/*
 * One page of material application records.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class MaterialListRes {
    public ArrayList<MaterialApplyBean> records;
}
