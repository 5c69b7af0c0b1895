/*
 * Shows material goods in two row kinds, chosen per item from its goodId. Each row is drawn by a
 * registered item provider. After that provider binds the row, this class sets the divider,
 * showing it only when showDivider is on and the row is not last.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

public class ChooseMaterialGoodsDetailAdapter extends MultipleItemRvAdapter<MaterialGoodsBean, BaseViewHolder> {

    public boolean showDivider;

    public ChooseMaterialGoodsDetailAdapter(boolean showDivider) {
        super(null);
        this.showDivider = showDivider;
        // finishInitialize must follow super(null) in the constructor, so registerItemProvider
        // runs and the provider delegate is set up before binding starts.
        finishInitialize();
    }

    /**
     * A goodId equal to "-1" maps to view type 1, and every other value, null included, maps to 0.
     */
    @Override
    protected int getViewType(MaterialGoodsBean entity) {
        //根据你的实体类来判断布局类型
        if (TextUtils.equals(entity.goodId, "-1")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new OrderServiceGoodsAdapter());
        mProviderDelegate.registerProvider(new OrderServiceGoodsTitleAdapter());
    }

    @Override
    protected void convert(BaseViewHolder holder, MaterialGoodsBean item) {
        super.convert(holder, item);
        // For four rows, positions 0 to 2 show the divider and position 3 hides it.
        boolean is_last = holder.getAdapterPosition() == CollectionUtil.size(getData()) - 1;
        holder.setVisible(R.id.v_goods_line, showDivider && !is_last);
    }
}
