/*
 * Response wrapper whose area list holds the top level of the area tree.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class AreaInfoList {


    /**
     * 区列表
     */
    public ArrayList<AreaInfoBean> area;

}
