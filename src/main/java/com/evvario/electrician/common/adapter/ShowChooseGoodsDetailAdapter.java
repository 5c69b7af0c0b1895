/*
 * Shows chosen goods from a mixed list of service goods and material goods in one layout. Each
 * kind supplies its own picture, name, price and amount fields, and every row except the last
 * shows a divider.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.evvario.electrician.common.bean.ServiceGoodsBean;

public class ShowChooseGoodsDetailAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public ShowChooseGoodsDetailAdapter() {
        super(R.layout.item_show_order_service_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items of any other type skip the content and only get the divider step.
        if (item instanceof ServiceGoodsBean) {
            ServiceGoodsBean orderServiceGoodsBean = (ServiceGoodsBean) item;
            ImageLoader.with(mContext)
                    .load(orderServiceGoodsBean.pictureUrl)
                    .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                    .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                    .centerCrop()
                    .into(helper.getView(R.id.iv_goods_icon));


            helper.setText(R.id.tv_good_name, orderServiceGoodsBean.goodsName);
            // Price is divided by 100 before formatting: 1999 becomes 19.99, which is then passed
            // as a string to the money formatter.
            helper.setText(R.id.tv_good_price, mContext.getString(R.string.s_cash_format,
                    NumberUtils.formatMoney("" + orderServiceGoodsBean.price / 100f)));
            // The amount is shown with an x prefix, so 3 is shown as x3.
            helper.setText(R.id.tv_good_num, "x" + orderServiceGoodsBean.amount);
        } else if (item instanceof MaterialGoodsBean) {
            MaterialGoodsBean materialGoodsBean = (MaterialGoodsBean) item;
            ImageLoader.with(mContext)
                    .load(materialGoodsBean.photo)
                    .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                    .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                    .centerCrop()
                    .into(helper.getView(R.id.iv_goods_icon));

            helper.setText(R.id.tv_good_name, materialGoodsBean.name);
            helper.setText(R.id.tv_good_price, mContext.getString(R.string.s_cash_format,
                    NumberUtils.formatMoney("" + materialGoodsBean.price / 100f)));
            helper.setText(R.id.tv_good_num, "x" + materialGoodsBean.amount);
        }

        // With 6 rows, only position 5 hides its divider.
        boolean last = helper.getAdapterPosition() == CollectionUtil.size(getData()) - 1;
        helper.setVisible(R.id.v_goods_line, !last);
    }
}
