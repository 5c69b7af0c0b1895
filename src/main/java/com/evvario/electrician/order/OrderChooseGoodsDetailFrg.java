/*
 * Lists the goods of one category, with add and reduce buttons that change each item's amount.
 * setGoodsByCategory has to be called before selectCategory, which reads the map to swap the
 * adapter's data. Amount changes are made on the bean objects themselves and then reported to the
 * parent fragment through updateChosenGoods when the parent is an OrderChooseGoodsFrg.
 * onGoodsChanged redraws the list when a change touches the category on screen.
 */
package com.evvario.electrician.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ChooseGoodsDetailAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.ServiceGoodsBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单：商品详情列表
 */
public class OrderChooseGoodsDetailFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener {
    SmartRefreshLayout refreshLayout;

    private HashMap<String, ArrayList<ServiceGoodsBean>> goodsByCategory;
    private RecyclerView goodsRecyclerView;
    private ChooseGoodsDetailAdapter goodsAdapter;
    private String selectedCategory;

    @Override
    public int getLayoutId() {
        return R.layout.frg_order_choose_goods_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout = findView(R.id.smart_refresh_layout);
        // Both pull gestures are off, so the refresh layout only wraps the list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        goodsRecyclerView = findView(R.id.rv_goods_list);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter = new ChooseGoodsDetailAdapter(false);
        goodsAdapter.setOnItemChildClickListener(this);
        goodsRecyclerView.setAdapter(goodsAdapter);
    }

    public void setGoodsByCategory(HashMap<String, ArrayList<ServiceGoodsBean>> goodsByCategory) {
        this.goodsByCategory = goodsByCategory;
    }

    public void selectCategory(String categoryId) {
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        // Selecting the shown category again keeps the current data. A new map therefore only
        // appears after a switch to another category.
        if (!TextUtils.equals(selectedCategory, categoryId)) {
            // A category with no entry in the map passes null to the adapter.
            ArrayList<ServiceGoodsBean> goodsList = goodsByCategory.get(categoryId);
            goodsAdapter.setNewData(goodsList);
            selectedCategory = categoryId;
        }
    }

    public void onGoodsChanged(String categoryId, ServiceGoodsBean goods) {
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        // The whole list is redrawn rather than one row.
        if (TextUtils.equals(selectedCategory, categoryId)) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ServiceGoodsBean goods = goodsAdapter.getItem(position);
        if (goods == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_reduce) {
            // Reduce stops at 0, so an amount never goes negative.
            if (goods.amount == 0) {
                return;
            }
            goods.amount--;
        } else if (id == R.id.iv_add) {
            goods.amount++;
        }
        // The row is redrawn first, then the parent gets the same changed bean.
        goodsAdapter.notifyItemChanged(position);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof OrderChooseGoodsFrg) {
            ((OrderChooseGoodsFrg) parentFragment).updateChosenGoods(goods);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

}
