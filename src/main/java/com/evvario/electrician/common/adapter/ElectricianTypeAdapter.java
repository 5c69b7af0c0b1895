/*
 * Lists electrician types with a check icon driven by each item's isClick flag. The adapter stores
 * no selection itself, so a caller changes isClick on the items and refreshes the list for the
 * icons to follow.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.ElectricianTypeRes;

/**
 * 电工类型
 */
public class ElectricianTypeAdapter extends BaseQuickAdapter<ElectricianTypeRes.ElectricianType, BaseViewHolder> {

    public ElectricianTypeAdapter() {
        super(R.layout.item_electrician_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElectricianTypeRes.ElectricianType item) {
        helper.setText(R.id.tv_electrician_type, item.name);
        helper.setImageResource(R.id.iv_select, item.isClick ? R.drawable.icon_choose_pic_selected : R.drawable.icon_choose_pic_unselect);
    }
}
