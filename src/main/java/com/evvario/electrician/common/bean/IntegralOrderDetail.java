/*
 * Points-order detail with its goods, delivery and recipient data. Two getters turn the status
 * code into a display label and a color resource for the order screens.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import com.evvario.electrician.R;

public class IntegralOrderDetail {

    /**
     * 订单id
     */
    public String id;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 消费积分
     */
    public String payIntegral;
    /**
     * 状态
     * CANCEL 已取消
     * FINISH 已收货
     * WAIT_DELIVER 待发货
     * DELIVER 已发货
     */
    public String status;
    /**
     * 商品id
     */
    public String goodsId;
    /**
     * 商品图片
     */
    public String pictureUrl;
    /**
     * 商品名称
     */
    public String goodsName;
    /**
     * 描述
     */
    public String description;
    /**
     * 兑换积分
     */
    public String needIntegral;
    /**
     * 收货地址
     */
    public String recipientsAddress;
    /**
     * 订单编号
     */
    public String orderNo;
    /**
     * 收货人姓名
     */
    public String recipients;
    /**
     * 收货人电话
     */
    public String recipientsMobile;
    /**
     * 发货快递单号
     */
    public String deliverNo;
    public String updateTime;

    /**
     * Maps each of the four known codes to its Chinese label; any other code, including null,
     * gives an empty string, so callers see a blank label rather than an error.
     */
    public String getOrderState() {
        if (TextUtils.equals(status,"CANCEL")){
            return "已取消";
        }else if (TextUtils.equals(status,"FINISH")){
            return "已收货";
        }else if (TextUtils.equals(status,"WAIT_DELIVER")){
            return "待发货";
        }else if (TextUtils.equals(status,"DELIVER")){
            return "已发货";
        }
        return "";
    }

    /**
     * Returns a color resource id, not a color value: WAIT_DELIVER and DELIVER share one, FINISH
     * has its own, and CANCEL shares its resource with every unknown or null status.
     */
    public int getOrderColor() {
        if (TextUtils.equals(status,"CANCEL")){
            return R.color.color_737c83;
        }else if (TextUtils.equals(status,"WAIT_DELIVER")){
            return R.color.color_fdad1f;
        }else if (TextUtils.equals(status,"DELIVER")){
            return R.color.color_fdad1f;
        }else if (TextUtils.equals(status,"FINISH")){
            return R.color.color_0dba54;
        }
        return R.color.color_737c83;
    }

}
