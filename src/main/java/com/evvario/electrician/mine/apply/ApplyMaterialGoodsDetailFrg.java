/*
 * Shows the goods of one material type at a time and tracks the quantities the user picks.
 * setGoods groups a flat goods list into per-type lists and records the first good of each type as
 * that type's representative. The parent fragment puts those representatives in its type list and
 * then calls selectType. selectType inserts brand header items, marked by goodId "-1", into the
 * chosen type's list and hands that list to the adapter. Add and reduce taps change a good's
 * amount and keep selectedGoods in step, and the parent reads selectedGoods when the user submits.
 */
package com.evvario.electrician.mine.apply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ApplyMaterialGoodsDetailAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplyMaterialGoodsDetailFrg extends AppBaseFrg
        implements BaseQuickAdapter.OnItemChildClickListener {

    SmartRefreshLayout refreshLayout;
    private RecyclerView goodsList;
    private ApplyMaterialGoodsDetailAdapter adapter;
    /**
     * Maps each type to its goods in input order. selectType later inserts brand header items into
     * these same lists.
     */
    private HashMap<String, ArrayList<MaterialGoodsBean>> goodsByType;
    /**
     * Type shown last. setGoods sets it to null, so the next selectType of any non-empty type
     * rebuilds the list.
     */
    private String currentType;

    /**
     * First good seen for each type, in first-appearance order. The parent shows this list as its
     * type entries.
     */
    private ArrayList<MaterialGoodsBean> typeRepresentatives = new ArrayList<>();
    /**
     * Goods whose amount the user has changed, matched by goodId. It is null until the first tap
     * after setGoods.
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
    public void initView(Bundle bundle) {
        super.initView(bundle);

        refreshLayout = findView(R.id.smart_refresh_layout);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        goodsList = findView(R.id.rv_goods_list);
        goodsList.setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, notifyItemChanged after each tap redraws the row without a change
        // animation.
        goodsList.setItemAnimator(null);

        adapter = new ApplyMaterialGoodsDetailAdapter(false);
        adapter.setOnItemChildClickListener(this);
        goodsList.setAdapter(adapter);
    }

    /**
     * Call before selectType. It resets the grouping, the selection and the current type, so picks
     * made earlier no longer reach the parent. For example, goods g1, g2, g3 of types A, B, A give
     * the map {A: [g1, g3], B: [g2]} and the representatives [g1, g2].
     */
    public void setGoods(ArrayList<MaterialGoodsBean> goods) {
        goodsByType = new HashMap<>();
        selectedGoods = null;
        typeRepresentatives.clear();
        currentType = null;

        ArrayList<MaterialGoodsBean> goodsOfType;
        for (MaterialGoodsBean good : goods) {
            if (goodsByType.containsKey(good.type)) {
                goodsOfType = goodsByType.get(good.type);
            } else {
                goodsOfType = new ArrayList<>();
                goodsByType.put(good.type, goodsOfType);
                // Only the first good of a new type becomes its representative.
                typeRepresentatives.add(good);
            }

            goodsOfType.add(good);
        }

    }

    public ArrayList<MaterialGoodsBean> getTypeRepresentatives() {
        return typeRepresentatives;
    }

    /**
     * Empty types and calls made before initView are ignored. Picking the current type again does
     * nothing.
     */
    public void selectType(String type) {
        if (TextUtils.isEmpty(type)
                || adapter == null) return;

        if (!TextUtils.equals(currentType, type)) {
            ArrayList<MaterialGoodsBean> goods = goodsByType.get(type);
            // A list whose first item is already a header was expanded on an earlier selection. It
            // is shown as it is, so headers are not inserted twice.
            if (CollectionUtil.size(goods) > 0
                    && !TextUtils.equals(goods.get(0).goodId, "-1")) {
                int count = CollectionUtil.size(goods);
                ArrayList<String> brandRecord = new ArrayList<>();
                // A header goes before the first good of each brand, and count grows with each
                // insert so the loop still reaches the end. Example: [A:x, B:x, C:y] with count 3
                // becomes [hx, A, B, hy, C] with count 5. After an insert at i, the next step
                // lands on the good pushed to i + 1, whose brand is already recorded.
                for (int i = 0; i < count; i++) {
                    MaterialGoodsBean good = goods.get(i);
                    String brand = good.brand;
                    if (brandRecord.indexOf(brand) == -1) {
                        //Add brand info before the brand.
                        MaterialGoodsBean brandInfoItem = new MaterialGoodsBean();
                        //Mock id as "-1" to identify brand info item.
                        brandInfoItem.goodId = "-1";
                        brandInfoItem.brand = brand;
                        goods.add(i, brandInfoItem);
                        brandRecord.add(brand);
                        count++;
                    }
                }
            }

            adapter.setNewData(goods);

            currentType = type;
        }

    }

    public ArrayList<MaterialGoodsBean> getSelectedGoods() {
        return selectedGoods;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Header rows with goodId "-1" and positions that have no item ignore taps.
        MaterialGoodsBean good = this.adapter.getItem(position);
        if (good != null
                && !TextUtils.equals(good.goodId, "-1")) {
            int btnId = view.getId();
            if (btnId == R.id.iv_reduce) {
                // Reduce stops at zero, so this path never makes an amount negative.
                if (good.amount == 0) return;
                good.amount--;
            } else if (btnId == R.id.iv_add) {
                good.amount++;
            }

            // Keeps selectedGoods in step before the row is redrawn.
            updateSelected(good);

            // Only the tapped row is redrawn.
            this.adapter.notifyItemChanged(position);
        }

    }

    /**
     * Matches by goodId. An amount of zero removes the entry, any other amount is copied onto it,
     * and a good not yet listed is appended. The break right after remove stops the for-each
     * before its iterator advances over the changed list.
     */
    private void updateSelected(MaterialGoodsBean good) {
        if (selectedGoods == null) {
            selectedGoods = new ArrayList<>();
        }

        boolean needAdd = true;
        for (MaterialGoodsBean bean : selectedGoods) {
            if (TextUtils.equals(bean.goodId, good.goodId)) {

                if (good.amount == 0) {
                    selectedGoods.remove(bean);
                } else {
                    bean.amount = good.amount;
                }

                needAdd = false;
                break;
            }
        }

        if (needAdd) {
            selectedGoods.add(good);
        }
    }
}
