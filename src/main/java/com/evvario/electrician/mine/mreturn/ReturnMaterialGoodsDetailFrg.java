/*
 * Holds the goods list for the return screen, split by material type, and tracks how many of each
 * good the user has picked. setGoods groups the incoming goods by type and records the first good
 * of each type as that type's header. selectType then shows one group, adding brand header rows
 * the first time it is shown. The add and reduce buttons change a good's amount and keep
 * selectedGoods in step. Amounts are stored on the good objects themselves, so they survive
 * switching between types.
 */
package com.evvario.electrician.mine.mreturn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ReturnMaterialGoodsDetailAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 材料详情
 */
public class ReturnMaterialGoodsDetailFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener {
    SmartRefreshLayout refreshLayout;
    private RecyclerView goodsRecyclerView;
    private ReturnMaterialGoodsDetailAdapter adapter;
    /**
     * First good of each distinct type, in the order the types first appear; getTypeHeaders hands
     * out this same list object for the parent's type list.
     */
    private ArrayList<MaterialGoodsBean> typeHeaders = new ArrayList();
    /**
     * Maps each type to its goods in input order; selectType later inserts brand header rows into
     * these lists in place.
     */
    private HashMap<String, ArrayList<MaterialGoodsBean>> goodsByType;

    /**
     * Type now shown in the adapter, or null when nothing has been shown since the last setGoods.
     */
    private String currentType;
    /**
     * Goods with a non-zero amount, with at most one entry per goodId; null until the first button
     * press after setGoods.
     */
    private ArrayList<MaterialGoodsBean> selectedGoods;

    @Override
    public int getLayoutId() {
        return R.layout.frg_order_choose_goods_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        refreshLayout = findView(R.id.smart_refresh_layout);
        // Refresh and load-more are both switched off, so the list changes only through setGoods
        // and selectType.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        goodsRecyclerView = findView(R.id.rv_goods_list);

        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        goodsRecyclerView.setItemAnimator(null);
        adapter = new ReturnMaterialGoodsDetailAdapter(false);
        adapter.setOnItemChildClickListener(this);
        goodsRecyclerView.setAdapter(adapter);
    }

    public void setGoods(ArrayList<MaterialGoodsBean> goods) {
        // Each call rebuilds the grouping from scratch and clears the selection and current type,
        // so the next selectType reloads the adapter even for the same type name.
        goodsByType = new HashMap<>();
        selectedGoods = null;
        typeHeaders.clear();
        currentType = null;
        for (MaterialGoodsBean good : goods) {
            ArrayList<MaterialGoodsBean> typeGoods;
            if (goodsByType.containsKey(good.type)) {
                typeGoods = goodsByType.get(good.type);
            } else {
                typeGoods = new ArrayList<>();
                goodsByType.put(good.type, typeGoods);

                // The good itself stands for its type in the header list; goods of types P, Q, P
                // give the headers [first P good, first Q good].
                typeHeaders.add(good);
            }

            typeGoods.add(good);
        }
    }

    public ArrayList<MaterialGoodsBean> getTypeHeaders() {
        return typeHeaders;
    }

    /**
     * Ignored before initView has created the adapter. currentType is left unchanged then, so a
     * later call with the same type still loads.
     */
    public void selectType(String type) {
        if (TextUtils.isEmpty(type) || adapter == null) {
            return;
        }

        // Choosing the type already shown returns without reloading the adapter.
        if (!TextUtils.equals(currentType, type)) {
            ArrayList<MaterialGoodsBean> typeGoods = goodsByType.get(type);
            // The goodId check skips insertion when the group already starts with a header row
            // because it was shown before, so headers are added only once per setGoods.
            if (CollectionUtil.size(typeGoods) > 0 && !TextUtils.equals(typeGoods.get(0).goodId,"-1")) {
                int count = CollectionUtil.size(typeGoods);
                ArrayList<String> inserted = new ArrayList<>();
                // count grows with each insert so the loop still reaches the end. Example: A(brand
                // X), B(X), C(Y) become [X header, A, B, Y header, C]; after the insert at index 0
                // the loop moves on to A at index 1, whose brand is already recorded. Each brand
                // gets one header, placed before its first good.
                for (int i = 0; i < count; i ++) {
                    MaterialGoodsBean good = typeGoods.get(i);
                    String brand = good.brand;
                    if (inserted.indexOf(brand) == -1) {
                        // brand header item, marked by goodId "-1"
                        MaterialGoodsBean fakeGood = new MaterialGoodsBean();
                        fakeGood.goodId = "-1";
                        fakeGood.brand = brand;
                        typeGoods.add(i, fakeGood);
                        count++;

                        inserted.add(brand);
                    }
                }
            }
            adapter.setNewData(typeGoods);

            currentType = type;
        }
    }

    public ArrayList<MaterialGoodsBean> getSelectedGoods() {
        return selectedGoods;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        final MaterialGoodsBean good = (MaterialGoodsBean) this.adapter.getItem(position);
        // Brand header rows have no amount and ignore button presses.
        if (good == null || TextUtils.equals(good.goodId, "-1")) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_reduce: {
                if (good.amount == 0) {
                    return;
                }
                good.amount --;
                break;
            }
            case R.id.iv_add: {
                // Together with the zero check above, this keeps amount within 0 to num.
                if (good.amount >= good.num) {
                    return;
                }
                good.amount ++;
                break;
            }
        }

        // Any other child view id reaches this point with the amount unchanged.
        updateSelection(good);

        // Only this row is redrawn, to show the new amount.
        this.adapter.notifyItemChanged(position);
    }

    private void updateSelection(MaterialGoodsBean good) {
        if (selectedGoods == null) {
            selectedGoods = new ArrayList<>();
        }
        boolean isNew = true;
        // The removal inside the for-each is followed at once by break, so the iterator is never
        // used after the list changes.
        for (MaterialGoodsBean selected : selectedGoods) {
            if (TextUtils.equals(selected.goodId, good.goodId)) {
                if (good.amount == 0) {
                    selectedGoods.remove(selected);
                } else {
                    selected.amount = good.amount;
                }

                isNew = false;
                break;
            }
        }

        // The good object itself is stored, so later presses on the same row update the stored
        // amount directly.
        if (isNew) {
            selectedGoods.add(good);
        }
    }
}
