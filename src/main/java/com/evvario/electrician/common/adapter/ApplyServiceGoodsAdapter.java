package com.evvario.electrician.common.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.c.a_2;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

/**
 * Like OrderServiceGoodsAdapter, but shows num through a format string in place of the price.
 */
public class ApplyServiceGoodsAdapter extends a_2<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public void a(BaseViewHolder holder, MaterialGoodsBean item, int i) {
        ImageLoader.with(a).load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .cornerRadius(DensityUtils.dp2px(a, 4.0F))
                .build()
                .into((ImageView) holder.b(R.id.iv_goods_icon));

        holder.a(R.id.tv_good_name, item.name);
        // num is turned into a string first, so the format string must take a string argument
        // here.
        String realNum = a.getString(R.string.meterial_goods_real_num, item.num + "");
        holder.a(R.id.tv_good_real_num, realNum);
        holder.a(R.id.tv_good_num, item.amount + "");
        // Only an amount of exactly 0 selects the gray reduce icon.
        holder.b(R.id.iv_reduce, item.amount == 0 ? R.mipmap.icon_good_reduce_gray : R.mipmap.icon_good_reduce);
        holder.a(R.id.iv_reduce);
        holder.a(R.id.iv_add);
    }

    @Override
    public int b() {
        return R.layout.item_apply_service_goods;
    }

    @Override
    public int a() {
        return 0;
    }
}
