/*
 * Goods item parsed with Gson, whose SerializedName keys map the JSON names id, name, price and
 * amount onto fields named otherwise here. The price is kept in fen and shown in yuan through
 * getPrice.
 */
package com.evvario.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodBean implements Serializable {

    /**
     * The JSON keys on the annotations, not the field names, are what Gson reads and writes.
     */
    @SerializedName("id")
    public String goods_id;
    @SerializedName("name")
    public String goods_name;
    @SerializedName("price")
    public int shop_price;
    /**
     * 商品数量
     */
    @SerializedName("amount")
    public int num = 0;

    /**
     * Divides the fen price by 100f with no formatting, e.g. 250 gives "2.5" and 1000 gives
     * "10.0".
     */
    public String getPrice() {
        return shop_price / 100f + "";
    }

    /**
     * 产品类型
     */
    public String type;
    public String units;

    /**
     * 是否自定义物料
     */
    public boolean isCustom;
    public String costId;
    public String photo;


    /**
     * Returns goods_name, so a list that renders items through toString shows the goods name.
     */
    @Override
    public String toString() {
        return goods_name;
    }
}
