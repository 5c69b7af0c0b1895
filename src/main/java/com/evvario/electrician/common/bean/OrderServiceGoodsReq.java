/*
 * Paged goods query filtered by type, category name and organization. Conditions is allocated up
 * front, so callers fill it directly.
 */
package com.evvario.electrician.common.bean;

public class OrderServiceGoodsReq extends AppBaseRequest {
    public static class Conditions {

        public String type;
        public String categoryName;
        public String organId;
    }

    public Conditions conditions = new Conditions();
    public int pageNo;
    public int pageSize;
}
