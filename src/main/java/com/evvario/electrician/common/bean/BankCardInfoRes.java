/*
 * One saved bank card as returned by the server, with id, bank name and card number.
 */
package com.evvario.electrician.common.bean;

public class BankCardInfoRes {

    public String id;
    /**
     * 银行名称
     */
    public String bankType;
    /**
     * 卡号
     */
    public String cardNo;

}
