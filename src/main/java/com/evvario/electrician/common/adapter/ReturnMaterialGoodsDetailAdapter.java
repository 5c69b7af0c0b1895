/*
 * Shows a material list through a multi-type adapter with two registered providers. Goods whose id
 * is "-1" get view type 1 and all others 0. After the provider binds a row, a divider appears only
 * when showLine is on and the row is not last.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

/**
 * @desc 物料清单
 */
public class ReturnMaterialGoodsDetailAdapter extends MultipleItemRvAdapter {
    /**
     * Read on every bind, so a change shows only on rows bound afterwards.
     */
    public boolean showLine;

    @Override
    protected int getViewType(Object data) {
        MaterialGoodsBean materialGoodsBean = (MaterialGoodsBean) data;
        return getViewTypeForGoods(materialGoodsBean);
    }

    public ReturnMaterialGoodsDetailAdapter(boolean showLine) {
        super(null);
        this.showLine = showLine;
        // Providers are registered here, once the flag is stored.
        finishInitialize();
    }

    protected int getViewTypeForGoods(MaterialGoodsBean goodsBean) {
        // The string comparison is null-tolerant, so a null goodId falls into view type 0.
        if (TextUtils.equals(goodsBean.goodId, "-1")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new ApplyServiceGoodsAdapter());
        mProviderDelegate.registerProvider(new OrderServiceGoodsTitleAdapter());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        MaterialGoodsBean materialGoodsBean = (MaterialGoodsBean) item;
        convertGoods(helper, materialGoodsBean);
    }

    protected void convertGoods(BaseViewHolder helper, MaterialGoodsBean item) {
        super.convert(helper, item);
        boolean last = helper.getAdapterPosition() == CollectionUtil.size(getData()) - 1;
        // A hidden divider stays invisible rather than gone, keeping its space. With 4 rows,
        // position 3 never shows one, even when showLine is true.
        helper.setVisible(R.id.v_goods_line, showLine && !last);
    }
}
