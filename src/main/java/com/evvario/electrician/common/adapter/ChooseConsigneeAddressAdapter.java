/*
 * Lists consignee addresses, each row showing the address, the recipient's name and phone from the
 * bean.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.ConsigneeAddressBean;

/**
 * 选择收货地址
 */
public class ChooseConsigneeAddressAdapter extends BaseQuickAdapter<ConsigneeAddressBean, BaseViewHolder> {

    public ChooseConsigneeAddressAdapter() {
        super(R.layout.item_choose_consignee_address);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsigneeAddressBean item) {
        // The address text comes from the bean's getAddress() rather than a single field.
        helper.setText(R.id.tv_address, item.getAddress());
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_mobile, item.phone);
        // Taps on the edit control reach the host's child-click listener, separately from
        // whole-row clicks.
        helper.addOnClickListener(R.id.tv_edit_address);
    }
}
