/*
 * List of material goods mixing two view types, each drawn by its own registered provider. After a
 * provider binds a row, convertGoods sets the row's divider: showLine turns dividers on and the
 * last row never gets one.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;

public class MaterialApplyGoodsDetailAdapter extends MultipleItemRvAdapter {

    /**
     * When false, no row shows the divider.
     */
    public boolean showLine;

    public MaterialApplyGoodsDetailAdapter(boolean showLine) {
        super(null);
        this.showLine = showLine;
        // Must come after showLine is set and after the super call, because the library registers
        // the providers here.
        finishInitialize();
    }

    @Override
    protected int getViewType(Object o) {
        return getItemType((MaterialApplyGoodsBean) o);
    }

    protected int getItemType(MaterialApplyGoodsBean goodBean) {
        // A materialId of "-1" gives type 1; every other value, including null, gives type 0.
        if(TextUtils.equals(goodBean.materialId, "-1")){
            return 1;
        }
        return 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Every row goes through convertGoods, so the divider rule applies to both view types.
        convertGoods(holder, (MaterialApplyGoodsBean)o);
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new MaterialApplyGoodsAdapter());
        mProviderDelegate.registerProvider(new MaterialApplyGoodsTitleAdapter());
    }

    protected void convertGoods(BaseViewHolder helper, MaterialApplyGoodsBean item) {
        // Lets the library's multi-type convert bind the row first; the divider setting then runs
        // on top of that.
        super.convert(helper, item);
        // Example: with 5 items, positions 0 to 3 show the divider when showLine is true, and
        // position 4 never does.
        boolean isLast = helper.getAdapterPosition() == CollectionUtil.size(getData()) - 1;
        helper.setVisible(R.id.v_goods_line, showLine && !isLast);
    }

}
