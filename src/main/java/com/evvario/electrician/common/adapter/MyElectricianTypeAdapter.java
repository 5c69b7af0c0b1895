/*
 * Lists electrician type names and highlights the one at selectedPosition. The highlighted row
 * gets a brighter colour, a one-step larger text size and a visible point marker.
 */
package com.evvario.electrician.common.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;

public class MyElectricianTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Starts at 0, so the first row is highlighted until a caller picks another.
     */
    private int selectedPosition = 0;

    public MyElectricianTypeAdapter() {
        super(R.layout.item_my_electrician_type);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Every row is rebound so the previous highlight is cleared as well as the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvName = helper.getView(R.id.tv_electrician_type_name);
        tvName.setText(item);
        boolean isSelected = helper.getAdapterPosition() == selectedPosition;
        tvName.setTextColor(isSelected ? mContext.getResources().getColor(R.color.color_ffffff) : mContext.getResources().getColor(R.color.color_99ffffff));
        // Sizes are in dp rather than sp, so the text does not follow the system font scale: 17
        // selected, 16 otherwise.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSelected ? 17 : 16);
        helper.setVisible(R.id.iv_point, isSelected);
    }
}
