package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.c.a_2;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;

/**
 * Reuses the service goods title layout and binds only the brand, so both title rows look the
 * same.
 */
public class MaterialApplyGoodsTitleAdapter extends a_2<MaterialApplyGoodsBean, BaseViewHolder> {
    @Override
    public void a(BaseViewHolder holder, MaterialApplyGoodsBean item, int i) {
        holder.a(R.id.tv_good_brand, item.brand);
    }

    @Override
    public int b() {
        return R.layout.item_order_service_goods_title;
    }

    @Override
    public int a() {
        return 1;
    }
}
