/*
 * Looks up an organization from longitude and latitude sent as strings.
 */
package com.evvario.electrician.common.bean;

public class RequestOrganByLocationReq extends AppBaseRequest {
    public String lon;
    public String lat;

}
