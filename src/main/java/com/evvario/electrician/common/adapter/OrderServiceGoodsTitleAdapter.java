/*
 * Shows the brand header above a group of goods in the order-service list. It shares
 * MaterialGoodsBean with the goods rows and is dispatched by view type 1.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

public class OrderServiceGoodsTitleAdapter extends BaseItemProvider<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, MaterialGoodsBean item, int i) {
        // Only brand is read, so a title item needs no price, photo or amount.
        holder.setText(R.id.tv_good_brand, item.brand);
    }

    @Override
    public int layout() {
        return R.layout.item_order_service_goods_title;
    }

    @Override
    public int viewType() {
        return 1;
    }
}
