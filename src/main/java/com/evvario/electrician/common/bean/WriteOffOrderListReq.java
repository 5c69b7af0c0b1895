/*
 * Paged query for write-off orders, filtered by the order type and order state held in conditions.
 */
package com.evvario.electrician.common.bean;

//查询核销订单列表请求
public class WriteOffOrderListReq extends AppBaseRequest{

    public static class Conditions {
        public String orderType;
        public String orderState;
    }

    public Conditions conditions = new Conditions();
    public int pageNo;
    public int pageSize;
}
