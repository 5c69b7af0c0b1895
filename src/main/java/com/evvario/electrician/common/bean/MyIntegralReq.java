/*
 * Integral query scoped by an integer city level.
 */
package com.evvario.electrician.common.bean;

public class MyIntegralReq extends AppBaseRequest {

    public int cityLevel;
}
