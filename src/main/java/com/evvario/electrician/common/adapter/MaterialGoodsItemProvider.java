/*
 * Binds one material-goods row as the view-type-0 provider of a multi-type list. It loads the
 * picture, shows the name, stock text and chosen amount, and greys the minus icon at zero. Taps on
 * minus and plus go to the hosting adapter's child-click listener.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

public class MaterialGoodsItemProvider extends com.chad.library.adapter.base.provider.BaseItemProvider<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public int viewType() {
        // The parent adapter routes items to this provider when its own type lookup returns 0.
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.item_apply_service_goods;
    }

    @Override
    public void convert(BaseViewHolder helper, MaterialGoodsBean item, int position) {
        ImageLoader.with(mContext)
                .load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(mContext, 4.0F))
                .centerCrop()
                .into(helper.getView(R.id.iv_goods_icon));

        helper.setText(R.id.tv_good_name, item.name);

        // A positive stock fills the format string, so usableStock 5 passes "5". Zero or a
        // negative value falls back to the fixed out-of-stock text.
        String realNum = item.usableStock > 0 ? mContext.getString(R.string.meterial_goods_real_num, item.usableStock + "") : "暂无库存";
        // The view is set invisible rather than gone, so it keeps its layout space while still
        // receiving the stock text below.
        helper.setVisible(R.id.tv_good_real_num, false);
        helper.setText(R.id.tv_good_real_num, realNum);

        //选中数量
        helper.setText(R.id.tv_good_num, item.amount + "");
        //是否置灰
        helper.setImageResource(R.id.iv_reduce, item.amount == 0 ? R.mipmap.icon_good_reduce_gray : R.mipmap.icon_good_reduce);

        // Only registration happens here; changing amount and refreshing the row is left to
        // whoever listens for child clicks.
        helper.addOnClickListener(R.id.iv_reduce);
        helper.addOnClickListener(R.id.iv_add);
    }
}
