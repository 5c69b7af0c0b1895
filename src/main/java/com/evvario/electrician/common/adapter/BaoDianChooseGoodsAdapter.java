/*
 * Binds each GoodBean to a row showing its name, its formatted unit price and its count, all read
 * from the item itself.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.GoodBean;

/**
 * 报点完成后，选择需要的事项
 */
public class BaoDianChooseGoodsAdapter extends BaseQuickAdapter<GoodBean, BaseViewHolder> {

    public BaoDianChooseGoodsAdapter() {
        super(R.layout.item_baodian_choose_good_finish_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodBean item) {
        String itemName = item.goods_name;
        // A null or empty goods_name falls back to the item's type, so rows without a goods name
        // still get a label.
        helper.setText(R.id.tv_good_name, TextUtils.isEmpty(itemName) ? item.type : itemName);
        // The price shown is the unit price from getPrice(), not multiplied by num. It is passed
        // through formatMoney and then the cash format string.
        helper.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(item.getPrice())));
        helper.setText(R.id.tv_good_num, mContext.getString(R.string.baodian_service_duration, item.num+""));

        boolean is_last = helper.getAdapterPosition() == CollectionUtil.size(getData());
        helper.setVisible(R.id.v_goods_line, is_last);
    }
}
