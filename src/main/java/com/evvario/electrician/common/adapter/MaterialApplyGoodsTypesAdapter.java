/*
 * Category list for material goods where the row at selectedPosition is drawn highlighted;
 * setSelectedPosition moves the highlight.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;

public class MaterialApplyGoodsTypesAdapter extends BaseQuickAdapter<MaterialApplyGoodsBean, BaseViewHolder> {

    /**
     * Defaults to 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition;

    public MaterialApplyGoodsTypesAdapter() {
        super(R.layout.item_choose_good_typs);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind redraws both the old and the new selected rows.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialApplyGoodsBean item) {
        helper.setText(R.id.tv_category_name, item.type);
        // Compared with the holder's adapter position at bind time; the selected row gets 40424c
        // text on white, the others 737c83 text on f9f9f9.
        boolean chooseCategory = selectedPosition == helper.getAdapterPosition();
        helper.setTextColor(R.id.tv_category_name, chooseCategory ?
                mContext.getResources().getColor(R.color.color_40424c) :
                mContext.getResources().getColor(R.color.color_737c83));
        helper.setBackgroundColor(R.id.tv_category_name, chooseCategory ?
                mContext.getResources().getColor(R.color.color_ffffff) :
                mContext.getResources().getColor(R.color.color_f9f9f9));
    }
}
