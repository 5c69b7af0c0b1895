/*
 * Holds app configuration from the server: status and type lookup maps, the tab lists for the
 * order screens, and a raw key-to-text map named daiyunwei.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class AppCfgBean {
    /**
     * 电工订单状态下拉数据
     */
    public HashMap<String, String> dianGongOperaStatus;
    /**
     * 电工类型
     */
    public HashMap<String, String> dianGongType;
    /**
     * 需求类型
     */
    public ArrayList<MyOrderTabBean> orderTab;

    /**
     * 物料需求订单 tab
     */
    public ArrayList<MyOrderTabBean> materialTab;

    /**
     * 商家核销订单 tab
     */
    public ArrayList<MyOrderTabBean> materialWriteOffTab;
    public HashMap<String, String> daiyunwei;

    public static class ContentValue {

        public String value;
        public String txt;

        /**
         * Returns txt rather than value, so any code that renders this object through toString,
         * such as a list adapter, shows the label text.
         */
        @Override
        public String toString() {
            return txt;
        }
    }

}
