/*
 * Paged request for points-shop goods, using pageNo and pageSize.
 */
package com.evvario.electrician.common.bean;

public class IntegralGoodsReq extends AppBaseRequest {

    public int pageNo;
    public int pageSize;


}
