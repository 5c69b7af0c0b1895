/*
 * Asks for the material goods of a service within an organization.
 */
package com.evvario.electrician.common.bean;

public class ServerMaterialGoodsReq extends AppBaseRequest {
    public String serviceId;
    public String organId;
}
