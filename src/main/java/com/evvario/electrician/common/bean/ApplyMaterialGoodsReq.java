/*
 * Request to apply for material goods: requester name and id, a remark field named common, and one
 * id-and-quantity entry per material.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class ApplyMaterialGoodsReq extends AppBaseRequest{

    public String userName;

    public String userId;

    public String common;

    public ArrayList<MaterialInfo> materials;


    /**
     * One requested material; both id and quantity are sent as strings.
     */
    public static class MaterialInfo {
        public String id;
        public String num;
    }

}
