/*
 * Shows the organization levels picked so far, one row per OrganInfo, with a different look for
 * one marked kind of row.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.ElectricianOrganRes;

/**
 * 电工认证，显示选中的机构层级
 */
public class EleShowApplyOrganLevelAdapter extends BaseQuickAdapter<ElectricianOrganRes.OrganInfo, BaseViewHolder> {

    public EleShowApplyOrganLevelAdapter() {
        super(R.layout.item_ele_apply_organ_level);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElectricianOrganRes.OrganInfo item) {
        helper.setText(R.id.tv_organ_name, item.organName);
        // Rows whose supId is -99999 get the ff6a62 text color and a visible tv_choose_space view.
        // All other rows use the normal text color with that view hidden.
        helper.setTextColor(R.id.tv_organ_name, mContext.getResources().getColor(item.supId == -99999 ? R.color.color_ff6a62 : R.color.color_40424c));

        helper.setVisible(R.id.tv_choose_space, item.supId == -99999);
    }
}
