package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.c.a_2;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

/**
 * Binds only the item's brand; name, price and amount play no part in this layout.
 */
public class OrderServiceGoodsTitleAdapter extends a_2<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public void a(BaseViewHolder holder, MaterialGoodsBean item, int i) {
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
