/*
 * Identifies, by id, the order whose state is being submitted.
 */
package com.evvario.electrician.common.bean;

public class OrderCommitOrderStateReq extends AppBaseRequest {
    public String id;
}
