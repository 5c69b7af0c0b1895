/*
 * Shows the goods of one material category, grouped under brand placeholder rows, and lets the
 * user change each good's amount. The parent OrderChooseMaterialGoodsFrg calls setGoodsMap with
 * the whole catalogue and then showType for the category to display; showType must not run before
 * setGoodsMap, because it reads goodsMap directly. Plus and minus taps change the bean in place
 * and report it to the parent's updateChosenGoods. onGoodsChanged lets the parent ask for a redraw
 * after edits made in its own chosen-goods panel.
 */
package com.evvario.electrician.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ChooseMaterialGoodsDetailAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单_选择辅料(详情)
 */
public class OrderChooseMaterialGoodsDetailFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener {

    /* view */
    SmartRefreshLayout refreshLayout;
    private RecyclerView goodsRecycler;//主list


    /**
     * 辅料商品具体品牌adapter
     */
    private ChooseMaterialGoodsDetailAdapter goodsAdapter;


    /**
     * 辅料商品列表数据
     */
    private HashMap<String, ArrayList<MaterialGoodsBean>> goodsMap;
    /**
     * 当前默认展示辅料类型标记
     */
    private String currentType;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout = findView(R.id.smart_refresh_layout);
        // Pull-to-refresh and load-more are both switched off; the layout only hosts the list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        goodsRecycler = findView(R.id.rv_goods_list);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter = new ChooseMaterialGoodsDetailAdapter(false);
        goodsAdapter.setOnItemChildClickListener(this);
        goodsRecycler.setAdapter(goodsAdapter);
    }

    public void setGoodsMap(HashMap<String, ArrayList<MaterialGoodsBean>> goodsMap) {
        this.goodsMap = goodsMap;
    }

    public void showType(String type) {
        // Ignores blank types and a repeat of the type already shown, so tapping the current
        // category again does not rebuild the list.
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (TextUtils.equals(currentType, type)) {
            // 同一种类型不需要重复处理逻辑
            return;
        }

        //展示当前辅料分类商品
        ArrayList<MaterialGoodsBean> dataList = goodsMap.get(type);
        // Placeholders are inserted into the server list itself, and a first element with goodId
        // "-1" marks a list that already has them, so returning to a category does not insert them
        // twice. Each new brand gets a placeholder just before its first good, and count grows
        // with each insertion so the loop reaches the shifted tail. Example: [A1 brand X, A2 brand
        // X, B1 brand Y] becomes [X placeholder, A1, A2, Y placeholder, B1], with count going from
        // 3 to 5.
        if (CollectionUtil.size(dataList) > 0 && !TextUtils.equals(dataList.get(0).goodId, "-1")) {//同一品牌前插入对应品牌占位
            int count = CollectionUtil.size(dataList);
            ArrayList<String> brands = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String brand = dataList.get(i).brand;
                if (brands.indexOf(brand) != -1) {
                    continue;
                }
                // The placeholder inserted at i carries this brand, so the good pushed to i + 1 is
                // skipped on the next pass.
                MaterialGoodsBean placeholderBean = new MaterialGoodsBean();
                placeholderBean.goodId = "-1";
                placeholderBean.brand = brand;
                dataList.add(i, placeholderBean);
                brands.add(brand);
                // 插入占位后列表变长
                count++;
            }
        }
        goodsAdapter.setNewData(dataList);
        // Recorded only after the data is set, so an early return leaves the previous type in
        // place.
        currentType = type;
    }

    public void onGoodsChanged(String type, MaterialGoodsBean goodsBean) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // Only the list on screen is redrawn; other categories pick up new amounts when showType
        // later sets their data.
        if (TextUtils.equals(currentType, type)) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MaterialGoodsBean goodsBean = goodsAdapter.getItem(position);
        // Brand placeholder rows carry no amount and are ignored, as are missing items.
        if (goodsBean == null || TextUtils.equals(goodsBean.goodId, "-1")) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_reduce) {//减
            // Amounts stop at 0.
            if (goodsBean.amount == 0) {
                return;
            }
            goodsBean.amount--;//减
        } else if (id == R.id.iv_add) {//加
            goodsBean.amount++;
        }
        // Redraws only the tapped row, then reports the bean so the parent's chosen list, badge
        // and total follow.
        goodsAdapter.notifyItemChanged(position);

        Fragment parentFragment = getParentFragment();
        // The report is skipped when the parent is any other fragment type.
        if (parentFragment instanceof OrderChooseMaterialGoodsFrg) {
            ((OrderChooseMaterialGoodsFrg) parentFragment).updateChosenGoods(goodsBean);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.frg_order_choose_goods_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
}
