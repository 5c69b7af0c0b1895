/*
 * Paged request for one return's goods, with revertId set inside the preallocated conditions.
 */
package com.evvario.electrician.common.bean;

public class MaterialReturnInfoByIdReq extends AppBaseRequest {
    public static class Conditions {
        public String revertId;
    }

    public Conditions conditions = new Conditions();
    public int pageNo;
    public int pageSize;

}
