/*
 * Lists goods category names and highlights the single selected row with dark text on white,
 * leaving the others grey on off-white. setSelectedPosition stores the index and redraws all rows,
 * so only the new row stays highlighted.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;

/**
 * 商品类别
 */
public class ChooseGoodsTypesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Defaults to 0, so the first category appears selected before any call.
     */
    private int selectedPosition;

    public ChooseGoodsTypesAdapter() {
        super(R.layout.item_choose_good_typs);
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_category_name, item);

        // Matched against the row's adapter position.
        boolean isSelected = selectedPosition == helper.getAdapterPosition();

        helper.setTextColor(R.id.tv_category_name, mContext.getResources().getColor(isSelected ? R.color.color_40424c : R.color.color_737c83));
        helper.setBackgroundColor(R.id.tv_category_name, mContext.getResources().getColor(isSelected ? R.color.color_ffffff : R.color.color_f9f9f9));
    }
}
