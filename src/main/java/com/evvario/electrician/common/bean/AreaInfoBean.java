/*
 * One node of an area tree: the same type nests through childrens, so districts hold communities.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class AreaInfoBean {

    /**
     * 区ID
     */
    public int id;
    /**
     * 区名称
     */
    public String name;
    /**
     * 社区列表
     */
    public ArrayList<AreaInfoBean> childrens;

}
