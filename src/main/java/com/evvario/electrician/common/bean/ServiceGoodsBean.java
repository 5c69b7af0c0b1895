/*
 * Selectable service item parsed from JSON. The id key fills goodId, the price is kept in
 * hundredths, and amount counts the user's picks.
 */
package com.evvario.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceGoodsBean implements Serializable {
    @SerializedName("id")
    public String goodId;
    public String goodsName;
    public String categoryName;
    public String pictureUrl;
    public int price;  //  单价（分）
    public int amount = 0;// 当前已选中的数量

    /**
     * The float cast avoids integer division, so 1999 gives "19.99" and 100 gives "1.0".
     */
    public String getPrice() {
        float v = (float) price / 100;
        return "" + v;
    }
}
