/*
 * Lets the user pick goods and quantities from categories loaded from the server, then hands the
 * picked list back to the calling activity. initView reads the earlier chosen goods and a type
 * from the arguments, builds the category list, adds a child detail fragment and requests the
 * catalogue. On success, buildTypeList merges the earlier quantities into the server beans before
 * the map goes to the detail fragment. chosenGoods is the shared state: quantity edits from the
 * detail fragment or from the chosen-goods panel pass through updateChosenGoods, which keeps the
 * list, the count badge, the state icon and the total price in step.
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
import com.evvario.electrician.common.adapter.ChooseGoodsDetailAdapter;
import com.evvario.electrician.common.adapter.ChooseGoodsTypesAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.GetGoodsReq;
import com.evvario.electrician.common.bean.OrderServiceTypesRes;
import com.evvario.electrician.common.bean.ServiceGoodsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 订单_选择商品
 */
public class OrderChooseGoodsFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {


    /* view */
    private View bottomLayout;
    private View chosenGoodsLayout;
    private TextView totalPriceView;
    private ImageView stateIcon;

    private View matchView;
    private TextView chosenCountView;

    private RecyclerView typesRecycler;//type列表
    private ChooseGoodsTypesAdapter typesAdapter;
    private RecyclerView chosenGoodsRecycler;//已选列表
    private ChooseGoodsDetailAdapter chosenGoodsAdapter;

    /**
     * Child fragment that lists the goods of the selected category; showDetailFragment looks it up
     * again by tag before each use, so this reference may be replaced.
     */
    private OrderChooseGoodsDetailFrg detailFragment;


    /* data */
    /**
     * 已选数据
     */
    private ArrayList<ServiceGoodsBean> chosenGoods = new ArrayList<>();

    /**
     * Raw "type" argument; it is sent unchanged as the request's type parameter, and when it
     * parses to 3 the title switches to the service-goods text.
     */
    private String goodsType;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        /* params */
        BundleParamsBean bundleParamsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without arguments, chosenGoods keeps its empty initial list and goodsType stays null.
        if (bundleParamsBean != null) {
            chosenGoods = bundleParamsBean.getObjectParam("goods", new TypeToken<ArrayList<ServiceGoodsBean>>() {
            }.getType());
            // A null "goods" argument becomes an empty list, so later size checks, loops and add
            // calls never meet null.
            if (chosenGoods == null) {
                chosenGoods = new ArrayList<>();
            }
            goodsType = bundleParamsBean.getStrParam("type");
        }
        if (NumberUtils.parseInt(goodsType) == 3) {
            initTitle(R.string.order_choose_service_goods_title, true);
        } else {
            initTitle(R.string.order_choose_goods_title, true);
        }

        stateIcon = findView(R.id.iv_choose_goods_state);

        // goods types
        typesRecycler = findView(R.id.rv_choose_good_types);
        typesRecycler.setLayoutManager(new LinearLayoutManager(context));
        typesAdapter = new ChooseGoodsTypesAdapter();
        typesAdapter.setOnItemClickListener(this);
        typesRecycler.setAdapter(typesAdapter);

        // goods detail fragment
        addDetailFragment();

        // Must run before requestServiceTypes, because the request callback writes to
        // totalPriceView, chosenCountView and stateIcon, which are found here.
        initChosenViews();

        // 请求数据
        requestServiceTypes();
    }

    /**
     * Adds a fresh detail fragment into fl_goods_detail_container under the tag
     * "item_good_detail_container"; commitAllowingStateLoss lets the commit go through even after
     * the host's state has been saved.
     */
    public void addDetailFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        detailFragment = new OrderChooseGoodsDetailFrg();
        transaction.add(R.id.fl_goods_detail_container, detailFragment, "item_good_detail_container");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 请求服务分类和商品列表
     */
    private void requestServiceTypes() {
        // The loading dialog is shown only while the category list is still empty, so a reload
        // over existing data does not block the screen.
        if (CollectionUtil.size(typesAdapter.getData()) == 0) {
            showLoading(LOADING_DIALOG);
        }
        GetGoodsReq getGoodsReq = new GetGoodsReq();
        getGoodsReq.addParam("type", goodsType);
        getGoodsReq.targetUrl = ApiUrls.workerGoodsUrl;
        // Failures stay silent: onFailure only hides the loading dialog and leaves the current
        // lists as they are.
        getGoodsReq.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), getGoodsReq, new HttpCallback<OrderServiceTypesRes>() {
            @Override
            public void onSuccess(OrderServiceTypesRes res) {
                hideLoading();
                if (res == null) {
                    return;
                }
                HashMap<String, ArrayList<ServiceGoodsBean>> map = res.result;
                // buildTypeList runs before the map reaches the detail fragment, so the beans that
                // fragment receives already carry the quantities chosen earlier.
                typesAdapter.setNewData(buildTypeList(map));
                // The first category is highlighted and shown in the detail fragment by default.
                typesAdapter.setSelectedPosition(0);

                showDetailFragment();
                if (detailFragment != null) {
                    detailFragment.setGoodsByCategory(res.result);
                    detailFragment.selectCategory(typesAdapter.getItem(0));
                }
                // Null skips the list edit and only refreshes the badge, icon and total for the
                // quantities merged from the arguments.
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
        // Re-reads the detail fragment by its tag instead of trusting the field, adds a new one
        // when none is registered under that tag, and otherwise shows the existing one.
        detailFragment = (OrderChooseGoodsDetailFrg) getChildFragmentManager().findFragmentByTag("item_good_detail_container");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (detailFragment == null) {
            detailFragment = new OrderChooseGoodsDetailFrg();
            transaction.add(R.id.fl_goods_detail_container, detailFragment, "item_good_detail_container");
        } else {
            transaction.show(detailFragment);
        }
        transaction.commitAllowingStateLoss();
    }


    /**
     * 初始化 已选服务 view
     */
    private void initChosenViews() {
        // Overlay behind the chosen-goods panel; it is hidden at start, and a tap on it closes the
        // panel (see onClick).
        matchView = findView(R.id.v_match);
        matchView.setOnClickListener(this);
        matchView.setVisibility(View.GONE);

        chosenCountView = findView(R.id.choose_goods_num);
        chosenGoodsLayout = findView(R.id.ll_cur_choose_goods);
        bottomLayout = findView(R.id.ll_choose_good_bottom);

        // total price
        totalPriceView = findView(R.id.tv_all_price);
        // Shows the total for goods passed in through the arguments before the catalogue arrives,
        // or the zero amount when there are none.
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
        chosenGoodsAdapter = new ChooseGoodsDetailAdapter(true);
        chosenGoodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Edits a row of the chosen panel; the bean is changed in place, so the detail
                // list sees the new amount once it is redrawn.
                ServiceGoodsBean goodsBean = chosenGoodsAdapter.getItem(position);
                if (goodsBean == null) {
                    return;
                }
                int id = view.getId();
                if (id == R.id.iv_reduce) {
                    // A minus tap at zero is ignored, so amounts never fall below 0 through this
                    // button.
                    if (goodsBean.amount == 0) {
                        return;
                    }
                    goodsBean.amount--;
                } else if (id == R.id.iv_add) {
                    goodsBean.amount++;
                }
                showDetailFragment();
                if (detailFragment != null) {
                    // The bean's categoryName tells the detail fragment which category the change
                    // belongs to.
                    detailFragment.onGoodsChanged(goodsBean.categoryName, goodsBean);
                }
                // At amount 0 the bean is dropped from chosenGoods here, which is why every row is
                // redrawn afterwards rather than a single one.
                updateChosenGoods(goodsBean);
                chosenGoodsAdapter.notifyDataSetChanged();
            }
        });
        chosenGoodsRecycler.setAdapter(chosenGoodsAdapter);
    }

    @Override
    public void onClick(View v) {
        // OK returns chosenGoods and closes the screen; the state icon and the "show" text both
        // toggle the chosen panel; a tap on the overlay closes it.
        int id = v.getId();
        if (id == R.id.tv_choose_goods_ok) {
            Intent intent = new Intent();
            intent.putExtra("goods", chosenGoods);
            getActivity().setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_choose_goods_state || id == R.id.tv_show_choose_goods) {
            // With nothing chosen, the panel cannot be opened.
            if (CollectionUtil.size(chosenGoods) == 0) {
                return;
            }
            // The overlay's visibility doubles as the open/closed flag of the panel.
            if (matchView.getVisibility() == View.VISIBLE) {
                chosenGoodsLayout.setVisibility(View.GONE);
                bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.color_00000000));
                matchView.setVisibility(View.GONE);
            } else {
                matchView.setVisibility(View.VISIBLE);
                chosenGoodsLayout.setVisibility(View.VISIBLE);
                bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.color_ffffff));
                // The panel's data is reset from chosenGoods on every opening, so it reflects
                // edits made in the detail list while it was closed.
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
        // Blank or missing category names are ignored; otherwise the clicked category is
        // highlighted and passed to the detail fragment.
        String type = typesAdapter.getItem(position);
        if (TextUtils.isEmpty(type)) {
            return;
        }
        typesAdapter.setSelectedPosition(position);
        showDetailFragment();
        if (detailFragment != null) {
            detailFragment.selectCategory(type);
        }
    }


    /**
     * Returns the map's keys as the category list, in HashMap iteration order, which is
     * unspecified. Each server bean whose goodId equals a chosen one takes the chosen amount and
     * replaces that entry in chosenGoods, so both screens then edit one instance. Example: chosen
     * holds goodId "7" with amount 2 and the server sends goodId "7" with amount 0; the server
     * bean gets amount 2 and chosenGoods[j] now refers to it.
     */
    private ArrayList<String> buildTypeList(HashMap<String, ArrayList<ServiceGoodsBean>> map) {
        Iterator<String> iterator = map.keySet().iterator();

        ArrayList<String> typeList = new ArrayList<>();
        while (iterator.hasNext()) {
            String type = iterator.next();

            typeList.add(type);

            // 初始化已选商品数量
            if (CollectionUtil.size(chosenGoods) > 0) {
                ArrayList<ServiceGoodsBean> goodsBeans = map.get(type);
                int goodCount = CollectionUtil.size(goodsBeans);
                for (int i = 0; i < goodCount; i++) {
                    ServiceGoodsBean goodsBean = goodsBeans.get(i);
                    int chosenCount = CollectionUtil.size(chosenGoods);
                    for (int j = 0; j < chosenCount; j++) {
                        ServiceGoodsBean chosenGoodsBean = chosenGoods.get(j);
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
    public void updateChosenGoods(ServiceGoodsBean goodsBean) {
        // 根据当前商品的数量变化更新已选数据
        if (goodsBean != null) {
            // A bean already in the list is dropped at amount 0 and kept at a positive amount; a
            // bean not in the list is appended only if its amount is positive. Example: the first
            // plus on a new good (amount 1) appends it, and a later minus back to 0 removes it.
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

        // The badge shows the summed quantities from getChosenCount, not the number of distinct
        // goods; the icon turns gray when nothing is chosen.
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
     * Sums the amounts across chosenGoods; for example, two goods with amounts 2 and 3 give 5.
     */
    private int getChosenCount() {
        int count = 0;
        for (ServiceGoodsBean goodsBean : chosenGoods) {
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
        // An empty selection formats "0.00" directly, without summing.
        if (CollectionUtil.size(chosenGoods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }

        // sum
        double cash = 0;
        // Prices are in cents: each line uses float division by 100 and is parsed back to a
        // double, e.g. price 1250 with amount 3 gives 3750 / 100f = 37.5; the sum is then passed
        // through NumberUtils.formatMoney into s_cash_format.
        for (ServiceGoodsBean goodsBean : chosenGoods) {
            // price is in cent
            cash += NumberUtils.parseDouble(goodsBean.price * goodsBean.amount / 100f + "");
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(cash + ""));
    }

    /**
     * The same layout is used by OrderChooseMaterialGoodsFrg.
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
