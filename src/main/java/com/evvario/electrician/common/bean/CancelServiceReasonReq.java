/*
 * Request that cancels an order, carrying the order id, a type string and the reason text.
 */
package com.evvario.electrician.common.bean;

public class CancelServiceReasonReq extends AppBaseRequest {

    public String type;
    public String orderId;
    public String cancelReason;

}
