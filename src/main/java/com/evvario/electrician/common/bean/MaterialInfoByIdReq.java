/*
 * Paged request for the goods of one application, keyed by applyId inside conditions.
 */
package com.evvario.electrician.common.bean;

public class MaterialInfoByIdReq extends AppBaseRequest {
    public static class Conditions {
        public String applyId;
    }

    public Conditions conditions = new Conditions();
    public int pageNo;
    public int pageSize;

}
