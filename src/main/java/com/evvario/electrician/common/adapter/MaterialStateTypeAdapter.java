/*
 * Row of state tabs where the row at selectedPosition is enlarged, fully white and marked with a
 * dot; setSelectedPosition moves the selection.
 */
package com.evvario.electrician.common.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MyOrderTabBean;

public class MaterialStateTypeAdapter extends BaseQuickAdapter<MyOrderTabBean, BaseViewHolder> {

    /**
     * Starts at 0, so the first tab is selected until the host changes it.
     */
    private int selectedPosition = 0;

    public MaterialStateTypeAdapter() {
        super(R.layout.item_material_state_type);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind restyles both the previous and the new selected tab.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOrderTabBean item) {
        TextView tv = helper.getView(R.id.tv_electrician_type_name);
        tv.setText(item.text);
        boolean selected = helper.getAdapterPosition() == selectedPosition;
        tv.setTextColor(selected ? mContext.getResources().getColor(R.color.color_ffffff)
                : mContext.getResources().getColor(R.color.color_99ffffff));
        // Selected tab is 17dp with the white color; other tabs are 15dp with 99ffffff and have
        // their dot hidden.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selected ? 17 : 15);
        helper.setVisible(R.id.iv_point, selected);
    }
}
