package com.evvario.electrician.common.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.c.a_2;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;

/**
 * Goods row for a material application; it shows the requested num through a format string in
 * place of a price.
 */
public class MaterialApplyGoodsAdapter extends a_2<MaterialApplyGoodsBean, BaseViewHolder> {
    @Override
    public void a(BaseViewHolder holder, MaterialApplyGoodsBean item, int i) {
        // Same 4 dp rounded image and placeholder as the service goods rows.
        ImageLoader.with(a).load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .cornerRadius(DensityUtils.dp2px(a, 4.0F))
                .build()
                .into((ImageView) holder.b(R.id.iv_goods_icon));

        holder.a(R.id.tv_good_name, item.name);
        String tip = a.getString(R.string.meterial_apply_goods_num, item.num);
        holder.a(R.id.tv_apply_good_num, tip);
        holder.a(R.id.iv_reduce);
        holder.a(R.id.iv_add);
    }

    @Override
    public int b() {
        return R.layout.item_material_apply_goods;
    }

    @Override
    public int a() {
        return 0;
    }

}
