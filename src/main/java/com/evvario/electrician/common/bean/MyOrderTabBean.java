/*
 * Tab label paired with a query key; toString yields the label text for display.
 */
package com.evvario.electrician.common.bean;

public class MyOrderTabBean {
    public String text;
    public String where; //allOrder costLimit serviceLimit

    @Override
    public String toString() {
        return text;
    }
}
