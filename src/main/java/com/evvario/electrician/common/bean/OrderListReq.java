/*
 * Paged order list request. Conditions is allocated with the object, so callers set type, keyword
 * and status on it without a null check.
 */
package com.evvario.electrician.common.bean;

public class OrderListReq extends AppBaseRequest {
    public static class Conditions {
        /**
         * type : costLimit
         * keyword :
         * status : all
         */

        public String type;
        public String keyword;
        public String status;
    }

    /**
     * conditions : {"type":"costLimit","keyword":"","status":"all"}
     * pageNo : 1
     * pageSize : 10
     */

    public Conditions conditions = new Conditions();
    public int pageNo;
    public int pageSize;


}
