/*
 * Sets an appointment time, stored as a long, for the order id.
 */
package com.evvario.electrician.common.bean;

public class OrderCommitOrderServiceTimeReq extends AppBaseRequest {
    public String id;
    public long appointTime;
}
