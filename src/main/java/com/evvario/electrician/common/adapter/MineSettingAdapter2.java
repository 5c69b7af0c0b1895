package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.c.a_2;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.SettingBean;

/**
 * Setting row in the style1 layout; every bind sets title, desc and iv_next, so reused rows carry
 * nothing over.
 */
public class MineSettingAdapter2 extends a_2<SettingBean, BaseViewHolder> {
    @Override
    public void a(BaseViewHolder holder, SettingBean item, int i) {
        holder.a(R.id.tv_title, item.title);
        holder.b(R.id.iv_next, item.canClick);
        holder.a(R.id.tv_desc, item.desc);
    }

    @Override
    public int b() {
        return R.layout.item_mine_setting_style1;
    }

    @Override
    public int a() {
        return 1;
    }
}
