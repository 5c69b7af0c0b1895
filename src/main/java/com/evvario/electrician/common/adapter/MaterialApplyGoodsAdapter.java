/*
 * Binds one goods row in the material application list. It loads the rounded photo, shows the
 * name, and shows the applied count through a string resource. The reduce and add taps are passed
 * to the host list's child-click listener, which owns the count.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;

public class MaterialApplyGoodsAdapter extends BaseItemProvider<MaterialApplyGoodsBean, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, MaterialApplyGoodsBean item, int i) {
        ImageLoader.with(mContext).load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                .build()
                .into(holder.getView(R.id.iv_goods_icon));

        holder.setText(R.id.tv_good_name, item.name);
        // num is passed to the format as is, so the resource placeholder has to match num's type.
        String tip = mContext.getString(R.string.meterial_apply_goods_num, item.num);
        holder.setText(R.id.tv_apply_good_num, tip);
        // Both buttons are registered for every row. The click handler decides whether a change is
        // allowed, because this row never grays out the reduce icon.
        holder.addOnClickListener(R.id.iv_reduce);
        holder.addOnClickListener(R.id.iv_add);
    }

    @Override
    public int layout() {
        return R.layout.item_material_apply_goods;
    }

    @Override
    public int viewType() {
        // Type 0 separates these goods rows from the brand title rows, which use type 1 on the
        // same bean.
        return 0;
    }

}
