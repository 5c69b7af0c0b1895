/*
 * Deposit record from the server, with the amount in fen and the payment state kept as text.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import com.lc.baselib.util.NumberUtils;

public class DepositInfoRes {

    public String tradeNo;
    public int id;
    /**
     * 单位 分
     */
    public int amount;
    /**
     * 缴纳状态
     */
    public String state;
    public String payNo;
    public String userId;


    /**
     * 单位是元
     */
    public String getAmount() {
        // Converts fen to yuan by float division before formatting, e.g. 12345 becomes "123.45",
        // which is then passed to NumberUtils.formatMoney.
        return NumberUtils.formatMoney(amount/100f+"");
    }

    /**
     * True only when state exactly equals "已缴纳"; a null state gives false.
     */
    public boolean isPay(){
        return TextUtils.equals("已缴纳",state);
    }

}
