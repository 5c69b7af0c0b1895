/*
 * Shows searched users, each with a round avatar, nickname plus masked phone, and a choose button
 * that raises a child click. Each row also holds a nested three-column grid listing the user's
 * business types through a small inner adapter.
 */
package com.evvario.electrician.common.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.UserInfo;
import com.evvario.electrician.common.widget.SpaceDecoration;

import java.util.List;

public class SearchEleUserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {
    public SearchEleUserAdapter() {
        super(R.layout.item_search_ele_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        ImageView ivHead = helper.getView(R.id.iv_head);
        ImageLoader.with(mContext)
                .placeholder(R.mipmap.ic_launcher_round)
                .circleCrop()
                .skipMemoryCache()
                .load(item.headImg)
                .into(ivHead);

        // The phone is passed through the masking helper before it goes into the formatted text.
        helper.setText(R.id.tv_user_name, mContext.getString(R.string.search_user_info,
                item.nickName,
                NumberUtils.maskPhone(item.phone)));

        helper.addOnClickListener(R.id.tv_choose);

        RecyclerView rvUserType = helper.getView(R.id.rv_user_type);
        // A new layout manager and adapter are set on every bind, so a recycled row shows the
        // current user's types.
        rvUserType.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvUserType.setItemAnimator(null);
        // A decoration is built on every bind, but it is attached only when the row has none yet.
        SpaceDecoration spaceDecoration = new SpaceDecoration(DensityUtil.dp2px(mContext, 8.0F),
                DensityUtil.dp2px(mContext, 6.0F), 0);
        spaceDecoration.setIncludeEdge(false);
        // a recycled holder already carries its decoration
        if (rvUserType.getItemDecorationCount() == 0) {
            rvUserType.addItemDecoration(spaceDecoration);
        }
        // The list is handed over as given; a null list is accepted because the constructor
        // parameter is nullable.
        BusinessTypeAdapter typeAdapter = new BusinessTypeAdapter(item.businessTypes);
        rvUserType.setAdapter(typeAdapter);
    }

    /**
     * Static, so it keeps no reference to the outer adapter and only renders each type string.
     */
    private static class BusinessTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public BusinessTypeAdapter(@Nullable List<String> data) {
            super(R.layout.item_business_type, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_business_type, item);
        }
    }
}
