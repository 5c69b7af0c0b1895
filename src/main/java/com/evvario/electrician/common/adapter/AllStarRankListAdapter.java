/*
 * Binds each leaderboard entry to a row showing its rank, name, area and total score. The list
 * library calls convert once per row with that row's RankInfo, and the adapter keeps no state of
 * its own.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.AllStarRankListRes;

public class AllStarRankListAdapter extends BaseQuickAdapter<AllStarRankListRes.RankInfo, BaseViewHolder> {

    public AllStarRankListAdapter() {
        super(R.layout.item_all_star_rank_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllStarRankListRes.RankInfo item) {
        helper.setText(R.id.tv_star_rank, item.rank + "");
        helper.setText(R.id.tv_rank_name, item.name);
        helper.setText(R.id.tv_rank_area, item.area);
        helper.setText(R.id.tv_integral, item.total+"");

        // Even ranks get a white background and odd ranks light grey, so rank 1 is grey and rank 2
        // is white. Consecutive ranks therefore give striped rows.
        if(item.rank % 2 == 0){
            helper.setBackgroundColor(R.id.ll_root_content, mContext.getResources().getColor(R.color.color_ffffff));
        }else{
            helper.setBackgroundColor(R.id.ll_root_content, mContext.getResources().getColor(R.color.color_f5f5f5));
        }
    }
}
