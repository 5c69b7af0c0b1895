package com.evvario.electrician.common.bean;

/**
 * Paged query of points records; conditions.type filters by how the points were earned.
 */
public class ExtendsRecordListReq extends AppBaseRequest {


    public int pageNo;

    public int pageSize;

    public Conditions conditions;

    public static class Conditions {
        /**
         * 获取方式
         * INTEGRAL_REGISTER 注册
         * INTEGRAL_SERVICE    服务费
         * EXCHANGE    积分兑换
         * ACTIVITY    活动
         */
        public String type;
    }

}
