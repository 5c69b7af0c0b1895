/*
 * Paged request for orders open to grab, with sort choice and the caller's coordinates in
 * conditions.
 */
package com.evvario.electrician.common.bean;

public class GrabOrderListReq extends AppBaseRequest {

    public int pageNo;

    public int pageSize;

    /**
     * Built eagerly so callers can set orderBy, lat and lon without a null check.
     */
    public Conditions conditions=new Conditions();

    public static class Conditions {
        /**
         * 1距离 2预约时间
         */
        public int orderBy;
        public double lat;
        public double lon;
    }

}
