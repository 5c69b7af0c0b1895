/*
 * Binds a priced goods row in the order-service list. It loads the rounded photo, shows the name
 * and a formatted price, shows the chosen amount, and registers reduce and add taps for the host
 * list's child-click listener. The reduce icon turns gray when the amount is 0.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

public class OrderServiceGoodsAdapter extends BaseItemProvider<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, MaterialGoodsBean item, int i) {
        ImageLoader.with(mContext).load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                .build()
                .into(holder.getView(R.id.iv_goods_icon));

        holder.setText(R.id.tv_good_name, item.name);
        // price is divided by 100 before formatting, for example 1999 becomes "19.99", which
        // formatMoney then formats and s_cash_format wraps.
        String tip = mContext.getString(R.string.s_cash_format, NumberUtils.formatMoney(item.price / 100f + ""));
        holder.setText(R.id.tv_good_price, tip);
        holder.setText(R.id.tv_good_num, item.amount + "");
        // Gray at 0 only shows that the amount cannot be reduced. The click is still registered,
        // so the handler must keep the amount at 0 or above.
        holder.setImageResource(R.id.iv_reduce, item.amount == 0 ? R.mipmap.icon_good_reduce_gray : R.mipmap.icon_good_reduce);
        holder.addOnClickListener(R.id.iv_reduce);
        holder.addOnClickListener(R.id.iv_add);
    }

    @Override
    public int layout() {
        return R.layout.item_order_service_goods;
    }

    @Override
    public int viewType() {
        // Type 0 separates goods rows from the brand title rows of type 1.
        return 0;
    }

}
