/*
 * Binds points-exchange orders into rows showing the state in its own color, the goods image and
 * name, the points needed, the points paid and the creation time.
 */
package com.evvario.electrician.common.adapter;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.IntegralOrderDetail;

public class IntegralOrderListAdapter extends BaseQuickAdapter<IntegralOrderDetail, BaseViewHolder> {

    public IntegralOrderListAdapter() {
        super(R.layout.item_integral_order_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralOrderDetail item) {
        // Both the state text and its color resource come from getters on the bean.
        helper.setText(R.id.tv_order_state, item.getOrderState());
        helper.setTextColor(R.id.tv_order_state, mContext.getResources().getColor(item.getOrderColor()));
        helper.setText(R.id.tv_goods_name, item.goodsName);

        ImageLoader.with(mContext).load(item.pictureUrl)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(mContext, 8.0F))
                .centerCrop().into(helper.getView(R.id.iv_goods_icon));

        // Points needed are shown as the raw value followed by a fixed points suffix, with no
        // format string.
        helper.setText(R.id.tv_goods_need_integral, item.needIntegral + "积分");
        // payIntegral is a string; a value that parses above zero, e.g. "15", goes through the
        // HTML-enabled format string in the f52149 color, while "0" gets the fixed zero-points
        // text in 40424c.
        boolean hasPayIntegral = NumberUtils.parseFloat(item.payIntegral) > 0;
        helper.setText(R.id.tv_order_pay_price, hasPayIntegral ?
                Html.fromHtml(mContext.getResources().getString(R.string.exchang_goods_integral, item.payIntegral)) : "0积分");
        helper.setTextColor(R.id.tv_order_pay_price, hasPayIntegral ?
                mContext.getResources().getColor(R.color.color_f52149) : mContext.getResources().getColor(R.color.color_40424c));
        // The creation time is put into the format string exactly as it is stored, with no date
        // formatting.
        helper.setText(R.id.tv_order_time, mContext.getResources().getString(R.string.integral_order_create_time, item.createTime));

    }


}
