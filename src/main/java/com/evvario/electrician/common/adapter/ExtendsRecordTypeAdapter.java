/*
 * Shows score record categories as tabs, highlighting in white on green the tab whose text matches
 * selectedType. setSelectedType stores the text and redraws every tab. Tab taps are passed to the
 * host's child-click listener.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MyOrderTabBean;

/**
 * 积分记录类别
 */
public class ExtendsRecordTypeAdapter extends BaseQuickAdapter<MyOrderTabBean, BaseViewHolder> {

    /**
     * Tabs are matched by text, so tabs sharing a label highlight together. While this is null, no
     * tab with non-null text is selected.
     */
    private String selectedType;

    public ExtendsRecordTypeAdapter() {
        super(R.layout.item_extends_record_type_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOrderTabBean item) {
        helper.setText(R.id.tv_record_type_name, item.text);
        helper.setTextColor(R.id.tv_record_type_name, mContext.getResources().getColor(TextUtils.equals(selectedType, item.text) ? R.color.color_ffffff : R.color.color_737c83));
        helper.setBackgroundRes(R.id.tv_record_type_name, TextUtils.equals(selectedType, item.text) ? R.drawable.bg_color_0dba54_r_4 : R.drawable.bg_color_f5f5f5_r_4);
        helper.addOnClickListener(R.id.tv_record_type_name);
    }

    public void setSelectedType(String selectedType ){
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }
}
