/*
 * Binds each GoodBean into a goods row that shows a name, a line total computed from unit price
 * and quantity, the quantity itself, and a divider.
 */
package com.evvario.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.GoodBean;

public class GoodsAdapter extends BaseQuickAdapter<GoodBean, BaseViewHolder> {

    public GoodsAdapter() {
        super(R.layout.item_good_finish_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodBean item) {
        String title = item.goods_name;
        // When goods_name is empty, the item's type is shown in its place.
        helper.setText(R.id.tv_good_name, TextUtils.isEmpty(title) ? item.type : title);
        double unitPrice = NumberUtils.parseDouble(item.getPrice());
        // Line total, e.g. a price of "12.5" with num 3 gives 37.5, which formatMoney turns into
        // text for the cash format string.
        double price = unitPrice * item.num;
        helper.setText(R.id.tv_good_price,
                mContext.getResources().getString(R.string.s_cash_format,
                        NumberUtils.formatMoney("" + price)));
        helper.setText(R.id.tv_good_num, "" + item.num);
        // The divider shows only when the holder's adapter position equals the item count returned
        // by CollectionUtil.size.
        helper.setVisible(R.id.v_goods_line, helper.getAdapterPosition() == CollectionUtil.size(getData()));
    }


}
