package com.evvario.electrician.common.bean;

public class IntegralOrderListReq extends AppBaseRequest {

    public int pageNo;
    public int pageSize;
    public Conditions conditions;

    /**
     * Filters by a month in yyyy-MM form and by one status code.
     */
    public static class Conditions {

        /**
         * 查询年月
         * 格式：yyyy-MM
         */
        public String month;

        /**
         * 状态
         * CANCEL 已取消
         * FINISH 已收货
         * WAIT_DELIVER 待发货
         * DELIVER 已发货
         */
        public String status;

    }

}
