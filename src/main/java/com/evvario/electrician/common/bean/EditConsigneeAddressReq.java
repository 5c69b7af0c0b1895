/*
 * Request body that both adds and edits a delivery address; the id field tells the two cases
 * apart.
 */
package com.evvario.electrician.common.bean;

public class EditConsigneeAddressReq extends AppBaseRequest {

    /**
     * 地址 id :添加不传，编辑必传
     */
    public String id;
    public String name;
    public String phone;
    public String area;
    public String detailAddress;
    public boolean defaultFlag;
}
