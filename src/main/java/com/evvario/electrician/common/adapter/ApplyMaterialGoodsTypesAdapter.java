/*
 * Lists material goods categories by their type text, with one row highlighted as selected. The
 * selected row gets dark text on white and the others grey text on off-white. setSelectedPosition
 * stores the position and redraws every row, so the old row loses its highlight.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

/**
 * 商品类别
 */
public class ApplyMaterialGoodsTypesAdapter extends BaseQuickAdapter<MaterialGoodsBean, BaseViewHolder> {

    /**
     * The field starts at 0, so the first row shows as selected until a caller picks another.
     */
    private int selectedPosition;

    public ApplyMaterialGoodsTypesAdapter() {
        super(R.layout.item_choose_good_typs);
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialGoodsBean item) {
        helper.setText(R.id.tv_category_name, item.type);

        // The check compares against the row's adapter position, so callers must pass positions in
        // the same terms.
        boolean isSelected = selectedPosition == helper.getAdapterPosition();

        helper.setTextColor(R.id.tv_category_name, mContext.getResources().getColor(isSelected ? R.color.color_40424c : R.color.color_737c83));
        helper.setBackgroundColor(R.id.tv_category_name, mContext.getResources().getColor(isSelected ? R.color.color_ffffff : R.color.color_f9f9f9));
    }
}
