/*
 * Requests code-based payment for the order with this id.
 */
package com.evvario.electrician.common.bean;

public class OrderPayByCodeReq extends AppBaseRequest {
    public String id;
}
