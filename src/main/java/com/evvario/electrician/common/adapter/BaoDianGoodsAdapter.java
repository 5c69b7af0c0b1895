/*
 * Binds each GoodBean to a row whose price column shows the line total rather than the unit price.
 * The wording of the count label changes for items whose name contains 台班费.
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
public class BaoDianGoodsAdapter extends BaseQuickAdapter<GoodBean, BaseViewHolder> {

    public BaoDianGoodsAdapter() {
        super(R.layout.item_baodian_good_finish_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodBean item) {
        String itemName = TextUtils.isEmpty(item.goods_name) ? item.type : item.goods_name;
        helper.setText(R.id.tv_good_name, itemName);
        // The total is parseDouble(getPrice()) times num, turned back into a string for
        // formatMoney. For example, price "12.5" with num 3 gives 37.5.
        helper.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(NumberUtils.parseDouble(item.getPrice()) * item.num + "")));
        // Names containing 台班费 use the baodian_service_tbf format for the count, and all other
        // names use baodian_service_duration.
        if(itemName.contains("台班费")){
            helper.setText(R.id.tv_good_num, mContext.getString(R.string.baodian_service_tbf, item.num + ""));
        }else{
            helper.setText(R.id.tv_good_num, mContext.getString(R.string.baodian_service_duration, item.num + ""));
        }

        boolean is_last = helper.getAdapterPosition() == CollectionUtil.size(getData());
        helper.setVisible(R.id.v_goods_line, is_last);
    }
}
