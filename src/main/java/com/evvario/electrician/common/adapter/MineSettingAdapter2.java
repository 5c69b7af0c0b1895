/*
 * Binds one settings row: the title, the description, and a next arrow that is shown only when the
 * item can be clicked.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.SettingBean;

public class MineSettingAdapter2 extends BaseItemProvider<SettingBean, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder holder, SettingBean item, int i) {
        holder.setText(R.id.tv_title, item.title);
        // setVisible hides the arrow without removing it, so rows keep the same alignment whether
        // they are clickable or not.
        holder.setVisible(R.id.iv_next, item.canClick);
        holder.setText(R.id.tv_desc, item.desc);
    }

    @Override
    public int layout() {
        return R.layout.item_mine_setting_style1;
    }

    @Override
    public int viewType() {
        // The host list dispatches rows to this provider by type 1.
        return 1;
    }
}
