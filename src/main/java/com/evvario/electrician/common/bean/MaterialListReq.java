/*
 * Paged request for material applications filtered by state. Conditions is allocated at
 * construction, so callers set state on it directly.
 */
package com.evvario.electrician.common.bean;

public class MaterialListReq extends AppBaseRequest {
    public static class Conditions {
        /**
         * state : 0
         */

        public String state;
    }

    /**
     * conditions : {"state":0}
     * pageNo : 1
     * pageSize : 10
     */

    public Conditions conditions = new Conditions();
    public int pageNo;
    public int pageSize;

}
