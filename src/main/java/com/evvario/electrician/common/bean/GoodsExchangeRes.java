/*
 * Result of a points exchange, giving the new order's number and id.
 */
package com.evvario.electrician.common.bean;

public class GoodsExchangeRes {

    public String orderNo;
    public String orderId;

}
