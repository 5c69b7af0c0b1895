package com.evvario.electrician.common.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.c.a_2;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtils;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

/**
 * Goods row for an order's service materials; shares its image and reduce-icon handling with
 * ApplyServiceGoodsAdapter.
 */
public class OrderServiceGoodsAdapter extends a_2<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public void a(BaseViewHolder holder, MaterialGoodsBean item, int i) {
        // Corner radius is 4 dp, converted to pixels for the current density.
        ImageLoader.with(a).load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .cornerRadius(DensityUtils.dp2px(a, 4.0F))
                .build()
                .into((ImageView) holder.b(R.id.iv_goods_icon));

        holder.a(R.id.tv_good_name, item.name);
        // price is divided by 100 before formatMoney sees it, so 1999 becomes "19.99" and 500
        // becomes "5.0".
        String tip = a.getString(R.string.s_cash_format, NumberUtils.formatMoney(item.price / 100f + ""));
        holder.a(R.id.tv_good_price, tip);
        holder.a(R.id.tv_good_num, item.amount + "");
        // Only an amount of exactly 0 gets the gray reduce icon; any other amount gets the normal
        // one.
        holder.b(R.id.iv_reduce, item.amount == 0 ? R.mipmap.icon_good_reduce_gray : R.mipmap.icon_good_reduce);
        holder.a(R.id.iv_reduce);
        holder.a(R.id.iv_add);
    }

    @Override
    public int b() {
        return R.layout.item_order_service_goods;
    }

    @Override
    public int a() {
        return 0;
    }

}
