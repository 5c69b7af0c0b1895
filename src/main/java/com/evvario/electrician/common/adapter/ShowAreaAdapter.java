/*
 * Shows area names. A row whose id is the sentinel -99999 gets the highlight colour and a visible
 * choose-space marker. Every other row gets the normal colour with the marker hidden.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.AreaInfoBean;

public class ShowAreaAdapter extends BaseQuickAdapter<AreaInfoBean, BaseViewHolder> {
    public ShowAreaAdapter() {
        super(R.layout.item_show_area_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaInfoBean item) {
        helper.setText(R.id.tv_area_name, item.name);
        // The sentinel test is repeated below, so colour and marker always change together.
        helper.setTextColor(R.id.tv_area_name, item.id == -99999 ?
                mContext.getResources().getColor(R.color.color_ff6a62)
                : mContext.getResources().getColor(R.color.color_40424c));
        // Hidden means invisible, not gone, so each row keeps the same height.
        helper.setVisible(R.id.tv_choose_space, item.id == -99999);
    }
}
