/*
 * One-method callback that WXPayEntryBaseActivity calls with the pay outcome.
 */
package com.lc.baselib.pay.listener;

/**
 * The answer of a WeChat payment.
 */
public interface PayResultListener {
    void onPayResult(boolean success);
}
