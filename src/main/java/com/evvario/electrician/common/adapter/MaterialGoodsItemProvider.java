package com.evvario.electrician.common.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.util.DensityUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MaterialGoodsBean;

/**
 * Binds MaterialGoodsBean rows to item_apply_service_goods. The reduce icon is gray only when
 * amount is exactly 0; a negative amount keeps the normal icon.
 */
public class MaterialGoodsItemProvider extends com.chad.library.adapter.base.c.a_2<MaterialGoodsBean, BaseViewHolder> {
    @Override
    public int a() {
        return 0;
    }

    @Override
    public int b() {
        return R.layout.item_apply_service_goods;
    }

    @Override
    public void a(BaseViewHolder helper, MaterialGoodsBean item, int position) {
        ImageLoader.with(a)
                .load(item.photo)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundedCorners(DensityUtils.dpToPx(a, 4.0F))
                .centerCrop()
                .into((ImageView) helper.b(R.id.iv_goods_icon));

        helper.a(R.id.tv_good_name, item.name);

        // Zero and negative stock both show "暂无库存".
        String realNum = item.usableStock > 0 ? a.getString(R.string.meterial_goods_real_num, item.usableStock + "") : "暂无库存";
        helper.b(R.id.tv_good_real_num, false);
        helper.a(R.id.tv_good_real_num, realNum);

        //选中数量
        helper.a(R.id.tv_good_num, item.amount + "");
        //是否置灰
        helper.b(R.id.iv_reduce, item.amount == 0 ? R.mipmap.icon_good_reduce_gray : R.mipmap.icon_good_reduce);

        helper.a(R.id.iv_reduce);
        helper.a(R.id.iv_add);
    }
}
