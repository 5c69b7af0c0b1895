/*
 * Binds rank rows showing the rank number, name and points, with a background that alternates
 * between two colors.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.IntegralRankListRes;

public class IntegralRankListAdapter extends BaseQuickAdapter<IntegralRankListRes.RankInfo, BaseViewHolder> {

    public IntegralRankListAdapter() {
        super(R.layout.item_integral_rank_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralRankListRes.RankInfo item) {
        helper.setText(R.id.tv_integral_rank, item.rank + "");
        helper.setText(R.id.tv_rank_name, item.name);
        helper.setText(R.id.tv_integral, item.integral + "");
        // Colors alternate by rank value, not by list position: an even rank such as 4 gets white,
        // and an odd rank such as 3 gets f5f5f5.
        helper.setBackgroundColor(R.id.ll_root_content, item.rank % 2 == 0 ? mContext.getResources().getColor(R.color.color_ffffff) :
                mContext.getResources().getColor(R.color.color_f5f5f5));


    }


}
