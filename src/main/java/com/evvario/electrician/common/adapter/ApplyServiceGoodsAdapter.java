/*
 * Binds one goods row in a multi-type list. It loads the photo with 4dp rounded corners, shows the
 * name, the num value formatted through a string resource and the chosen amount, and registers the
 * reduce and add buttons. Taps on those buttons reach the host list's child-click listener, which
 * changes the quantity and refreshes the row.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

public class ApplyServiceGoodsAdapter extends BaseItemProvider<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, MaterialGoodsBean item, int i) {
        ImageLoader.with(mContext).load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                .build()
                .into(holder.getView(R.id.iv_goods_icon));

        holder.setText(R.id.tv_good_name, item.name);
        // Appending "" turns num into text so the resource placeholder receives a string.
        String realNum = mContext.getString(R.string.meterial_goods_real_num, item.num + "");
        holder.setText(R.id.tv_good_real_num, realNum);
        holder.setText(R.id.tv_good_num, item.amount + "");
        // The icon turns gray at amount 0, but the click listener below is still registered, so
        // the click handler has to keep the amount from going below zero.
        holder.setImageResource(R.id.iv_reduce, item.amount == 0 ? R.mipmap.icon_good_reduce_gray : R.mipmap.icon_good_reduce);
        holder.addOnClickListener(R.id.iv_reduce);
        holder.addOnClickListener(R.id.iv_add);
    }

    @Override
    public int layout() {
        return R.layout.item_apply_service_goods;
    }

    @Override
    public int viewType() {
        // Type 0 has to differ from the type of every other provider registered in the same list.
        return 0;
    }
}
