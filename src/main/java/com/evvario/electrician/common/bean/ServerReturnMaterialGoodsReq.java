/*
 * Return-material goods query keyed by service id and user id.
 */
package com.evvario.electrician.common.bean;

public class ServerReturnMaterialGoodsReq extends AppBaseRequest {
    public String serviceId;
    public String userId;
}
