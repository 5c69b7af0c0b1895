/*
 * One page of points-history records, each with time, source, detail source, points, remark, order
 * number and the user the points came from.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class ExtendsRecordRes {

    public ArrayList<ExtendsRecord> records;


    /**
     * createTime is a long while the other fields are text or points, so callers must format the
     * time themselves.
     */
    public static class ExtendsRecord {
        /**
         * 日期
         */
        public long createTime;
        /**
         *来源
         */
        public String origin;
        /**
         * 详细来源
         */
        public String originDesc;
        /**
         * 积分
         */
        public int integral;
        /**
         * 备注
         */
        public String remark;
        /**
         * 订单编号
         */
        public String orderNo;
        /**
         * 姓名（用户姓名和电话）
         */
        public String fromUser;

    }

}
