/*
 * Binds points-redeemable goods into rows showing an image, a name, the points needed, an
 * exchanged count, and an exchange button whose text and colors depend on stock. Clicks on that
 * button reach the host through the adapter's child click listener.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.IntegralGoodsBean;

public class IntegralGoodsAdapter extends BaseQuickAdapter<IntegralGoodsBean, BaseViewHolder> {

    public IntegralGoodsAdapter() {
        super(R.layout.item_integral_goods_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralGoodsBean item) {
        // Rounded 8dp corners with center crop; the placeholder drawable shows until the image
        // loads.
        ImageLoader.with(mContext).load(item.pictureUrl)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(mContext, 8.0F))
                .centerCrop().into(helper.getView(R.id.iv_goods_icon));

        helper.setText(R.id.tv_goods_name, item.name);
        helper.setText(R.id.tv_goods_need_integral, mContext.getString(R.string.exchang_goods_integral, item.integral));

        // A sales count of 0 hides the exchanged-count label instead of showing zero; any other
        // count shows it in the format string.
        if(item.sales == 0) {
            helper.setVisible(R.id.tv_goods_exchange_num, false);
        } else {
            helper.setVisible(R.id.tv_goods_exchange_num, true);
            helper.setText(R.id.tv_goods_exchange_num, mContext.getString(R.string.exchang_goods_num, item.sales + ""));

        }

        // Stock 0 switches the button to the fixed sold-out text with grey text and background;
        // any other stock uses the exchange text, white on the fdad1f background. Both branches
        // set text, color and background, so a recycled row never keeps the other state.
        if(item.stock == 0) {
            helper.setText(R.id.tv_exchange, "已抢完");
            helper.setTextColor(R.id.tv_exchange, mContext.getResources().getColor(R.color.color_666666));
            helper.setBackgroundRes(R.id.tv_exchange, R.drawable.bg_color_d8d8d8_r_5);
        } else {
            helper.setText(R.id.tv_exchange, "兑换");
            helper.setTextColor(R.id.tv_exchange, mContext.getResources().getColor(R.color.color_ffffff));
            helper.setBackgroundRes(R.id.tv_exchange, R.drawable.bg_color_fdad1f_r_5);
        }
        // The click is registered whatever the stock is, so out-of-stock buttons still report
        // clicks.
        helper.addOnClickListener(R.id.tv_exchange);

    }
}
