/*
 * Form request with only the token header and no fields of its own.
 */
package com.evvario.electrician.common.bean;

public class GrabDetailByIdReq extends AppBaseFromRequest {

}
