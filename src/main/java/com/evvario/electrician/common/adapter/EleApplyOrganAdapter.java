/*
 * Binds each organization entry to a row showing its organName. The adapter holds no selection
 * state, so what a tap does is left to the host's item-click listener.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.ElectricianOrganRes;

/**
 * 电工认证，选择所属机构
 */
public class EleApplyOrganAdapter extends BaseQuickAdapter<ElectricianOrganRes.OrganInfo, BaseViewHolder> {

    public EleApplyOrganAdapter() {
        super(R.layout.item_ele_apply_organ);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElectricianOrganRes.OrganInfo item) {
        helper.setText(R.id.tv_organ_name, item.organName);
    }
}
