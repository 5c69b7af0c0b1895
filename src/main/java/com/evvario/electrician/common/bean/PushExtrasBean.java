/*
 * Push extras: an action string and the related order id.
 */
package com.evvario.electrician.common.bean;

public class PushExtrasBean {
    public String act;
    public String order_id;
}
