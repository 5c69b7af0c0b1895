/*
 * Search request matching a user by name or phone text.
 */
package com.evvario.electrician.common.bean;

public class SearchEleUserReq extends AppBaseRequest {

    public String nameOrPhone;
}
