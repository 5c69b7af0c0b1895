/*
 * Request that submits a set of order ids for write-off, together with the requester's name, id
 * and common text.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class ApplyWriteOffOrderReq extends AppBaseRequest {
    public String userName;

    public String userId;

    public String common;

    public ArrayList<String> orderIds;
}
