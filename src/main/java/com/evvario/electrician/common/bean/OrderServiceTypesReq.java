/*
 * Paged query by type and organization; conditions exists from construction, so callers set it
 * directly.
 */
package com.evvario.electrician.common.bean;

public class OrderServiceTypesReq extends AppBaseRequest {
    public static class Conditions {

        public String type;
        public String organId;
    }

     public Conditions conditions = new Conditions();
     public int pageNo;
     public int pageSize;
}
