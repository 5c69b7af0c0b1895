/*
 * A points-shop item: picture, name, description, price in points held as text, stock limit and
 * sold count.
 */
package com.evvario.electrician.common.bean;

public class IntegralGoodsBean {

    /**
     * 商品ID
     */
    public String id;
    /**
     * 图片
     */
    public String pictureUrl;
    /**
     * 名字
     */
    public String name;
    /**
     * 描述
     */
    public String description;
    /**
     * 兑换积分
     */
    public String integral;

    /**
     * 限制数量
     */
    public int stock;
    /**
     * 已销售数量
     */
    public int sales;



}
