/*
 * Request to take the order given by id.
 */
package com.evvario.electrician.common.bean;

public class GrabOrderReq extends AppBaseRequest {

    public String id;
}
