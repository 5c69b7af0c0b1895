/*
 * Binds each AreaInfoBean to a row showing only its name. The adapter keeps no state of its own,
 * so picking an area is left to the host's item-click listener.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.AreaInfoBean;

/**
 * 选择地区
 */
public class ChooseAreaAdapter extends BaseQuickAdapter<AreaInfoBean, BaseViewHolder> {

    public ChooseAreaAdapter() {
        super(R.layout.item_choose_area_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaInfoBean item) {
        helper.setText(R.id.tv_area_name, item.name);
    }
}
