/*
 * Lists time choices as plain strings. The row whose adapter position equals selectedPosition is
 * drawn with the highlighted text colour and background.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;

public class ReportTimeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Left at its default of 0, so the first row is the one drawn as selected.
     */
    private int selectedPosition;
    public ReportTimeAdapter() {
        super(R.layout.item_choose_good_typs);
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_category_name, item);
        // The highlight is worked out per bind, so a row shows the change only after it is
        // rebound.
        boolean isSelected = selectedPosition == helper.getAdapterPosition();
        helper.setTextColor(R.id.tv_category_name, isSelected ? mContext.getResources().getColor(R.color.color_40424c) : mContext.getResources().getColor(R.color.color_737c83));
        helper.setBackgroundColor(R.id.tv_category_name, isSelected ? mContext.getResources().getColor(R.color.color_ffffff) : mContext.getResources().getColor(R.color.color_f9f9f9));
    }
}
