/*
 * Paged star ranking request whose conditions is a plain string.
 */
package com.evvario.electrician.common.bean;

public class StarRankListReq extends AppBaseRequest {

    public String conditions;
    public int pageNo;
    public int pageSize;
}
