/*
 * Login request body that carries a phone number and a code.
 */
package com.evvario.electrician.common.bean;

public class LoginRequest extends BaseRequest {
    public String phone;
    public String code;
}
