/*
 * One month choice for meter rental, pairing a month count with its label text.
 */
package com.evvario.electrician.common.bean;

public class LeaseMonthBean {

    /**
     * 月份
     */
    public int month;
    /**
     * 文本
     */
    public String txt;

    /**
     * Returns txt so a picker that renders items through toString shows the label.
     */
    @Override
    public String toString() {
        return txt;
    }

}
