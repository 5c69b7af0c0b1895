/*
 * Paged request for message sessions, using pageNo and pageSize.
 */
package com.evvario.electrician.common.bean;

public class ImMessageListReq extends AppBaseRequest {

    public int pageNo;
    public int pageSize;

}
