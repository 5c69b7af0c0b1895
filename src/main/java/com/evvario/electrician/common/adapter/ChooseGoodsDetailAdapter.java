/*
 * Lists service goods, each with an image, name, price and an amount stepper. A divider is drawn
 * under each row except the last when the adapter is built with showDivider. The plus and minus
 * controls only report taps. The amount is changed elsewhere and shows here once the list is
 * refreshed.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.ServiceGoodsBean;

/**
 * 选择的商品详情
 */
public class ChooseGoodsDetailAdapter extends BaseQuickAdapter<ServiceGoodsBean, BaseViewHolder> {

    public boolean showDivider;

    public ChooseGoodsDetailAdapter(boolean showDivider) {
        super(R.layout.item_order_service_goods);
        this.showDivider = showDivider;
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceGoodsBean item) {
        // Loads pictureUrl with a placeholder shown while loading, corners rounded by 4dp
        // converted to pixels for the screen density, and center-crop scaling.
        ImageLoader.with(mContext)
                .load(item.pictureUrl)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                .centerCrop()
                .into(helper.getView(R.id.iv_goods_icon));

        helper.setText(R.id.tv_good_name, item.goodsName);
        // price is divided by 100 as a float before formatting, so a stored 1250 shows as 12.5.
        helper.setText(R.id.tv_good_price, mContext.getString(R.string.s_cash_format, NumberUtils.formatMoney(item.price / 100.f + "")));
        helper.setText(R.id.tv_good_num, item.amount + "");
        // At amount 0 the minus icon switches to its grey version, but the tap is still reported
        // to the listener.
        helper.setImageResource(R.id.iv_reduce, item.amount == 0 ? R.mipmap.icon_good_reduce_gray : R.mipmap.icon_good_reduce);
        helper.addOnClickListener(R.id.iv_reduce);
        helper.addOnClickListener(R.id.iv_add);

        // With three rows, positions 0 and 1 get the divider and position 2 does not.
        boolean is_last = helper.getAdapterPosition() == CollectionUtil.size(getData()) - 1;
        helper.setVisible(R.id.v_goods_line, showDivider && !is_last);
    }

}
