/*
 * Shows the brand header for a group of goods in the material application list. It shares
 * MaterialApplyGoodsBean with the goods rows and is told apart from them only by view type 1,
 * while reusing the order-service title layout.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;

public class MaterialApplyGoodsTitleAdapter extends BaseItemProvider<MaterialApplyGoodsBean, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, MaterialApplyGoodsBean item, int i) {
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
