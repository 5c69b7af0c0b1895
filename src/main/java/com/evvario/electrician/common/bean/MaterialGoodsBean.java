/*
 * A selectable material item. The JSON id key fills goodId, and the class holds stock and unit
 * price, with amount tracking how many the user has picked.
 */
package com.evvario.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MaterialGoodsBean implements Serializable {
    @SerializedName("id")
    public String goodId;

    public String name;
    public String brand;
    public String type;
    public String photo;
    public int num;        //数量
    public int usableStock;   //可用库存
    public int price;    //单价
    /**
     * Starts at 0 for each new instance.
     */
    public int amount = 0;    //当前已选中的数量

    /**
     * The float cast avoids integer division, so a price of 1250 gives "12.5" and 100 gives "1.0".
     */
    public String getPrice() {
        float v = (float) price / 100;
        return "" + v;
    }
}
