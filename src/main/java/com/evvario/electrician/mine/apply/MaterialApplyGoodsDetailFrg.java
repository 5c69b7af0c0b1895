/*
 * Read-only goods list for one type of a past material application, used as the child of
 * MaterialApplyDetailFrg. setGoods groups the records by type and lists only those whose num
 * parses above zero. selectType inserts brand header items, marked by materialId "-1", and then
 * shows the type's list. No click listener is set, so quantities are only displayed.
 */
package com.evvario.electrician.mine.apply;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialApplyGoodsDetailAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MaterialApplyGoodsDetailFrg extends AppBaseFrg {

    SmartRefreshLayout refreshLayout;
    private RecyclerView goodsList;
    private MaterialApplyGoodsDetailAdapter adapter;
    private HashMap<String, ArrayList<MaterialApplyGoodsBean>> goodsByType;
    /**
     * Type shown last. selectType does nothing when it is asked for this type again.
     */
    private String currentType;

    /**
     * First record seen for each type, whatever its num. The parent shows this list as its type
     * entries.
     */
    private ArrayList<MaterialApplyGoodsBean> typeRepresentatives = new ArrayList<>();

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
        adapter = new MaterialApplyGoodsDetailAdapter(false);
        goodsList.setAdapter(adapter);
    }

    /**
     * Example: records a(type T, num "2") and b(type T, num "0") give the map {T: [a]} and the
     * representatives [a]. A type whose records all parse to zero or less still gets a
     * representative but has an empty list.
     */
    public void setGoods(ArrayList<MaterialApplyGoodsBean> goods) {
        goodsByType = new HashMap<>();
        typeRepresentatives.clear();

        ArrayList<MaterialApplyGoodsBean> goodsOfType;
        for (MaterialApplyGoodsBean good : goods) {
            if (goodsByType.containsKey(good.type)) {
                goodsOfType = goodsByType.get(good.type);
            } else {
                goodsOfType = new ArrayList<>();
                goodsByType.put(good.type, goodsOfType);
                typeRepresentatives.add(good);
            }

            // Records are kept only when NumberUtils.parseInt returns a value above zero for num.
            if (NumberUtils.parseInt(good.num) > 0) {
                goodsOfType.add(good);
            }
        }

    }

    public ArrayList<MaterialApplyGoodsBean> getTypeRepresentatives() {
        return typeRepresentatives;
    }

    public void selectType(String type) {
        if (TextUtils.isEmpty(type)
                || adapter == null) return;

        if (!TextUtils.equals(currentType, type)) {
            ArrayList<MaterialApplyGoodsBean> goods = goodsByType.get(type);
            if (CollectionUtil.size(goods) > 0
                    && !TextUtils.equals(goods.get(0).materialId, "-1")) {
                int count = CollectionUtil.size(goods);
                ArrayList<String> brandRecord = new ArrayList<>();
                // count grows with each insert so the loop reaches the shifted end. Example:
                // brands [x, x, y] become [hx, x, x, hy, y].
                for (int i = 0; i < count; i++) {
                    MaterialApplyGoodsBean good = goods.get(i);
                    String brand = good.brand;
                    if (brandRecord.indexOf(brand) == -1) {
                        //Add brand info before the brand.
                        MaterialApplyGoodsBean brandInfoItem = new MaterialApplyGoodsBean();
                        //Mock id as "-1" to identify brand info item.
                        brandInfoItem.materialId = "-1";
                        brandInfoItem.brand = brand;
                        goods.add(i, brandInfoItem);
                        brandRecord.add(brand);
                        count++;
                    }
                }
            }

            // Hands the expanded list, headers included, to the adapter.
            adapter.setNewData(goods);

            currentType = type;
        }

    }

}
