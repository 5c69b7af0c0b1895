/*
 * Name, price and type of a custom goods item, all kept as strings.
 */
package com.evvario.electrician.common.bean;

public class CustomGoodsLocalBean {
    public String name;
    public String price;
    public String type;
}
