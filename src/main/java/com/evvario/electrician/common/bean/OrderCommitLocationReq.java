/*
 * Reports a position as double longitude and latitude.
 */
package com.evvario.electrician.common.bean;

public class OrderCommitLocationReq extends AppBaseRequest {
    public double longitude;
    public double latitude;
}
