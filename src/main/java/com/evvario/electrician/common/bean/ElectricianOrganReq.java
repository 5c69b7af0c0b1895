/*
 * Request that names one organization by its numeric id.
 */
package com.evvario.electrician.common.bean;

public class ElectricianOrganReq extends AppBaseRequest {

    public int organId;
}
