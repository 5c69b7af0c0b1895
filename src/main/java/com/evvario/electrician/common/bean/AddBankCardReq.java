/*
 * Request body for adding a bank card: a bank type and a card number, with the token header set by
 * AppBaseRequest.
 */
package com.evvario.electrician.common.bean;

public class AddBankCardReq extends AppBaseRequest {

    public String bankType;
    public String cardNo;

}
