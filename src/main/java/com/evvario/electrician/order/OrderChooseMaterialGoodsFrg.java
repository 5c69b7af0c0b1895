/*
 * Lets the user pick material goods and quantities from categories loaded from the server, then
 * returns the picked list to the calling activity. initView reads the earlier chosen goods and a
 * type from the arguments, sets up the category list, adds OrderChooseMaterialGoodsDetailFrg as a
 * child and requests the catalogue. On success, buildTypeList copies the earlier quantities into
 * the server beans, and the detail fragment then receives the map and the first category.
 * chosenGoods is shared state: edits from the detail fragment and from the chosen-goods panel both
 * go through updateChosenGoods, which keeps the list, count badge, state icon and total in step.
 */
package com.evvario.electrician.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.adapter.ChooseMaterialGoodsDetailAdapter;
import com.evvario.electrician.common.adapter.ChooseMaterialGoodsTypesAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.GetGoodsReq;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.evvario.electrician.common.bean.MaterialGoodsRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 订单_选择辅料
 */
public class OrderChooseMaterialGoodsFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {


    /* view */
    private View bottomLayout;
    private View chosenGoodsLayout;
    private TextView totalPriceView;
    private ImageView stateIcon;

    private View matchView;
    private TextView chosenCountView;

    private RecyclerView typesRecycler;//辅料分类type列表
    private ChooseMaterialGoodsTypesAdapter typesAdapter;
    private RecyclerView chosenGoodsRecycler;//已选列表
    private ChooseMaterialGoodsDetailAdapter chosenGoodsAdapter;

    /**
     * Reference to the child detail fragment; showDetailFragment re-reads it by tag before each
     * use, so it may be swapped.
     */
    private OrderChooseMaterialGoodsDetailFrg detailFragment;


    /* data */

    /**
     * 已选数据
     */
    private ArrayList<MaterialGoodsBean> chosenGoods = new ArrayList<>();

    /**
     * Raw "type" argument, passed unchanged as the request's type parameter.
     */
    private String goodsType;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initTitle(R.string.order_choose_material_goods_title, true);

        /* params */
        BundleParamsBean bundleParamsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without arguments, chosenGoods stays empty and goodsType stays null.
        if (bundleParamsBean != null) {
            chosenGoods = bundleParamsBean.getObjectParam("goods", new TypeToken<ArrayList<MaterialGoodsBean>>() {
            }.getType());
            // A null "goods" argument becomes an empty list, so later size checks, loops and adds
            // never meet null.
            if (chosenGoods == null) {
                chosenGoods = new ArrayList<>();
            }
            goodsType = bundleParamsBean.getStrParam("type");
        }

        typesRecycler = findView(R.id.rv_choose_good_types);
        typesRecycler.setLayoutManager(new LinearLayoutManager(context));
        typesAdapter = new ChooseMaterialGoodsTypesAdapter();
        typesAdapter.setOnItemClickListener(this);
        typesRecycler.setAdapter(typesAdapter);

        // goods detail fragment
        addDetailFragment();

        // Finds the views that updateChosenGoods writes to, so it must come before the request
        // whose callback calls it.
        initChosenViews();

        // 请求数据
        requestMaterialGoods();
    }

    /**
     * Adds a new detail fragment under the tag "item_good_detail_container";
     * commitAllowingStateLoss lets the commit proceed even after the host's state has been saved.
     */
    public void addDetailFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        detailFragment = new OrderChooseMaterialGoodsDetailFrg();
        transaction.add(R.id.fl_goods_detail_container, detailFragment, "item_good_detail_container");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化 已选服务 view
     */
    private void initChosenViews() {
        // Overlay behind the chosen panel; it is hidden at start, and a tap on it closes the
        // panel.
        matchView = findView(R.id.v_match);
        matchView.setOnClickListener(this);
        matchView.setVisibility(View.GONE);

        chosenCountView = findView(R.id.choose_goods_num);
        chosenGoodsLayout = findView(R.id.ll_cur_choose_goods);
        bottomLayout = findView(R.id.ll_choose_good_bottom);

        // total price
        totalPriceView = findView(R.id.tv_all_price);
        // Shows the total for goods passed in through the arguments, or the zero amount when there
        // are none.
        totalPriceView.setText(getTotalPriceText());

        // ok
        findView(R.id.tv_choose_goods_ok).setOnClickListener(this);

        // show detail
        findView(R.id.tv_show_choose_goods).setOnClickListener(this);
        stateIcon = findView(R.id.iv_choose_goods_state);
        stateIcon.setOnClickListener(this);

        // detail recycler
        chosenGoodsRecycler = findView(R.id.rv_cur_choose_goods);
        chosenGoodsRecycler.setLayoutManager(new LinearLayoutManager(context));
        chosenGoodsAdapter = new ChooseMaterialGoodsDetailAdapter(true);
        chosenGoodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Edits a row of the chosen panel in place, so the detail list shows the new
                // amount once it is redrawn.
                MaterialGoodsBean goodsBean = chosenGoodsAdapter.getItem(position);
                if (goodsBean == null) {
                    return;
                }
                int id = view.getId();
                if (id == R.id.iv_reduce) {
                    // A minus tap at 0 is ignored, so amounts stay non-negative.
                    if (goodsBean.amount == 0) {
                        return;
                    }
                    goodsBean.amount--;
                } else if (id == R.id.iv_add) {
                    goodsBean.amount++;
                }
                showDetailFragment();
                if (detailFragment != null) {
                    // The bean's type tells the detail fragment which category changed; it redraws
                    // only if that category is on screen.
                    detailFragment.onGoodsChanged(goodsBean.type, goodsBean);
                }
                // May remove the bean from chosenGoods when its amount has reached 0, which is why
                // all rows are redrawn next.
                updateChosenGoods(goodsBean);
                chosenGoodsAdapter.notifyDataSetChanged();
            }
        });
        chosenGoodsRecycler.setAdapter(chosenGoodsAdapter);
    }


    /**
     * 请求辅料分类和商品列表
     */
    private void requestMaterialGoods() {
        // The loading dialog is shown only while no categories have been loaded yet.
        if (CollectionUtil.size(typesAdapter.getData()) == 0) {
            showLoading(LOADING_DIALOG);
        }
        GetGoodsReq getGoodsReq = new GetGoodsReq();
        getGoodsReq.targetUrl = ApiUrls.workerMaterialUrl;
        getGoodsReq.addParam("type", goodsType);
        // Errors stay silent; onFailure just hides the dialog and keeps the current data.
        getGoodsReq.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), getGoodsReq, new HttpCallback<MaterialGoodsRes>() {
            @Override
            public void onSuccess(MaterialGoodsRes res) {
                hideLoading();
                if (res == null) {
                    return;
                }
                HashMap<String, ArrayList<MaterialGoodsBean>> map = res.result;
                // Quantities are merged into the server beans before the map reaches the detail
                // fragment; the first category is then selected and shown.
                typesAdapter.setNewData(buildTypeList(map));
                typesAdapter.setSelectedPosition(0);
                showDetailFragment();
                if (detailFragment != null) {
                    // setGoodsMap has to come before showType, which reads the map.
                    detailFragment.setGoodsMap(res.result);
                    detailFragment.showType(typesAdapter.getItem(0));
                }

                // Null means no list edit; only the badge, icon and total are refreshed for the
                // merged quantities.
                updateChosenGoods(null);
            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                hideLoading();
            }
        });
    }

    /**
     * 展示DetailFragment
     */
    private void showDetailFragment() {
        // Looks the detail fragment up by tag rather than trusting the field, adds a fresh one
        // when none is registered, and shows the existing one otherwise.
        detailFragment = (OrderChooseMaterialGoodsDetailFrg) getChildFragmentManager().findFragmentByTag("item_good_detail_container");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (detailFragment == null) {
            detailFragment = new OrderChooseMaterialGoodsDetailFrg();
            transaction.add(R.id.fl_goods_detail_container, detailFragment, "item_good_detail_container");
        } else {
            transaction.show(detailFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // OK returns chosenGoods and finishes; the state icon and the show text toggle the chosen
        // panel; the overlay closes it.
        int id = v.getId();
        if (id == R.id.tv_choose_goods_ok) {
            Intent intent = new Intent();
            intent.putExtra("goods", chosenGoods);
            getActivity().setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_choose_goods_state || id == R.id.tv_show_choose_goods) {
            // An empty selection keeps the panel shut.
            if (CollectionUtil.size(chosenGoods) == 0) {
                return;
            }
            // The overlay's visibility serves as the panel's open flag.
            if (matchView.getVisibility() == View.VISIBLE) {
                chosenGoodsLayout.setVisibility(View.GONE);
                bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.color_00000000));
                matchView.setVisibility(View.GONE);
            } else {
                matchView.setVisibility(View.VISIBLE);
                chosenGoodsLayout.setVisibility(View.VISIBLE);
                bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.color_ffffff));
                // The panel's data is reloaded from chosenGoods on each opening, so edits made in
                // the detail list show up.
                chosenGoodsAdapter.setNewData(chosenGoods);
            }
        } else if (id == R.id.v_match) {
            chosenGoodsLayout.setVisibility(View.GONE);
            bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.color_00000000));
            matchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Blank category names are ignored; otherwise the clicked category is highlighted and
        // handed to the detail fragment.
        String type = typesAdapter.getItem(position);
        if (TextUtils.isEmpty(type)) {
            return;
        }
        typesAdapter.setSelectedPosition(position);
        showDetailFragment();
        if (detailFragment != null) {
            detailFragment.showType(type);
        }
    }

    /**
     * Collects the map's keys as categories, in HashMap iteration order, which is unspecified. For
     * every server bean whose goodId matches a chosen entry, the chosen amount is copied onto the
     * server bean and that bean replaces the entry, so chosenGoods and the detail list then share
     * one instance per good. Example: a chosen goodId "12" with amount 4 and a server goodId "12"
     * with amount 0 give a server bean with amount 4, stored at that chosenGoods index.
     */
    private ArrayList<String> buildTypeList(HashMap<String, ArrayList<MaterialGoodsBean>> map) {
        Iterator<String> iterator = map.keySet().iterator();

        ArrayList<String> typeList = new ArrayList<>();
        while (iterator.hasNext()) {
            String type = iterator.next();


            typeList.add(type);

            // 初始化已选商品数量
            if (CollectionUtil.size(chosenGoods) > 0) {
                ArrayList<MaterialGoodsBean> goodsBeans = map.get(type);
                int goodCount = CollectionUtil.size(goodsBeans);
                for (int i = 0; i < goodCount; i++) {
                    MaterialGoodsBean goodsBean = goodsBeans.get(i);
                    int chosenCount = CollectionUtil.size(chosenGoods);
                    for (int j = 0; j < chosenCount; j++) {
                        MaterialGoodsBean chosenGoodsBean = chosenGoods.get(j);
                        if (TextUtils.equals(goodsBean.goodId, chosenGoodsBean.goodId)) {
                            goodsBean.amount = chosenGoodsBean.amount;
                            chosenGoods.set(j, goodsBean);
                            // Only the first chosen entry with that goodId is replaced.
                            break;
                        }
                    }
                }
            }
        }
        return typeList;
    }

    /**
     * 更新商品已选数量
     *
     * @param goodsBean 商品
     */
    public void updateChosenGoods(MaterialGoodsBean goodsBean) {
        // 根据当前商品的数量变化更新已选数据
        if (goodsBean != null) {
            // A bean already in the list is removed at 0 and kept when positive; a bean not in the
            // list is appended only with a positive amount. Example: the first plus on a new good
            // (amount 1) appends it, and a later minus to 0 removes it.
            int index = chosenGoods.indexOf(goodsBean);
            if (index >= 0) {
                if (goodsBean.amount == 0) {
                    chosenGoods.remove(index);
                } else {
                    chosenGoods.set(index, goodsBean);
                }
            } else if (goodsBean.amount > 0) {
                chosenGoods.add(goodsBean);
            }
        }

        // The badge shows the total quantity from getChosenCount rather than the number of goods;
        // the icon goes gray when the selection is empty.
        if (CollectionUtil.size(chosenGoods) > 0) {
            chosenCountView.setVisibility(View.VISIBLE);
            chosenCountView.setText(getChosenCount() + "");
            stateIcon.setImageResource(R.mipmap.icon_all_choose_goods);
        } else {
            chosenCountView.setVisibility(View.GONE);
            stateIcon.setImageResource(R.mipmap.icon_all_choose_goods_gray);
        }
        totalPriceView.setText(getTotalPriceText());
    }

    /**
     * Sum of the amounts; for example, amounts 1 and 4 give 5.
     */
    private int getChosenCount() {
        int count = 0;
        for (MaterialGoodsBean goodsBean : chosenGoods) {
            count += goodsBean.amount;
        }
        return count;
    }

    /**
     * 获取商品总价
     *
     * @return 总价
     */
    private String getTotalPriceText() {
        // An empty selection short-cuts to "0.00".
        if (CollectionUtil.size(chosenGoods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }

        // sum
        double cash = 0;
        // Prices are in cents: each line uses float division by 100 and is parsed back to a
        // double, e.g. price 899 with amount 2 gives 1798 / 100f = 17.98; the sum goes through
        // NumberUtils.formatMoney into s_cash_format.
        for (MaterialGoodsBean goodsBean : chosenGoods) {
            // price is in cent
            cash += NumberUtils.parseDouble(goodsBean.price * goodsBean.amount / 100f + "");
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(cash + ""));
    }

    /**
     * Reuses the same layout as OrderChooseGoodsFrg, so the same view ids are found.
     */
    @Override
    public int getLayoutId() {
        return R.layout.frg_order_choose_goods;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

}
