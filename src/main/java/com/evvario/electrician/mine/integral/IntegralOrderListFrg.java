/*
 * Shows one tab of the user's points orders as a paged list, filtered by the orderType passed in
 * the arguments. initView builds the list and adapter, loads the first page, and registers
 * refreshReceiver for the order-change broadcast sent by IntegralOrderDetailFrg. loadOrders serves
 * the first load, pull-to-refresh, load-more and the broadcast, and all of them share pageNo: a
 * refresh resets it to 1 and each non-empty page advances it. showLoadState then ends the refresh
 * animation and sets the adapter's load-more footer. Tapping a row opens that order's detail.
 */
package com.evvario.electrician.mine.integral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.IntegralOrderListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.IntegralOrderDetail;
import com.evvario.electrician.common.bean.IntegralOrderListReq;
import com.evvario.electrician.common.bean.IntegralOrderListRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


public class IntegralOrderListFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    /**
     * This action string is also used by IntegralOrderDetailFrg, which sends it after cancelling
     * an order or confirming its receipt.
     */
    public static String orderChangeAction = "integral_order_change_broadcast";

    private String orderType;
    /**
     * pageNo is the next page to request, starting at 1.
     */
    private int pageNo = 1;

    private IntegralOrderListAdapter orderAdapter;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty list has its empty view switched off before the data is cleared, so the
            // empty view is not shown while page 1 reloads.
            if (CollectionUtil.size(orderAdapter.getData()) == 0) {
                orderAdapter.isUseEmpty(false);
            }
            orderAdapter.setNewData(null);
            // Reloads from page 1 without the full-page loading state.
            loadOrders(false, true);
        }
    };

    /**
     * Stores the params' string form under json_params in the new fragment's arguments; paramsBean
     * must not be null.
     */
    public static IntegralOrderListFrg newInstance(BundleParamsBean paramsBean) {
        IntegralOrderListFrg frg = new IntegralOrderListFrg();
        Bundle args = new Bundle();
        args.putString("json_params", paramsBean.toString());
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without params, no view is bound, nothing is loaded and no receiver is registered.
        if (paramsBean == null) {
            return;
        }

        refreshLayout = findView(R.id.smart_refresh_layout);
        // Load-more on the refresh layout stays off; paging runs through the adapter's own
        // load-more, which is enabled after the first non-empty refresh.
        refreshLayout.setEnableLoadMore(false);

        recyclerView = findView(R.id.rv_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        orderType = paramsBean.getStrParam("orderType");
        orderAdapter = new IntegralOrderListAdapter();
        View emptyView = View.inflate(context, R.layout.view_empty, null);
        ((ImageView) emptyView.findViewById(R.id.iv_empty))
                .setImageResource(R.mipmap.is_empty_v2);
        orderAdapter.setEmptyView(emptyView);
        // The empty view stays off until a refresh returns no orders, so it does not show before
        // the first response.
        orderAdapter.isUseEmpty(false);
        recyclerView.setAdapter(orderAdapter);

        orderAdapter.setEnableLoadMore(false);
        orderAdapter.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        loadOrders(true, true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(orderChangeAction);

        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);
    }

    private void loadOrders(boolean showLoading, boolean refresh) {
        IntegralOrderListReq req = new IntegralOrderListReq();
        req.targetUrl = ApiUrls.exchangeOrderListUrl;
        req.conditions = new IntegralOrderListReq.Conditions();
        if (showLoading) {
            showLoading(LOADING_PAGE);
        }
        if (refresh) {
            pageNo = 1;
        }
        req.conditions.month = "";
        // month is always sent empty. An empty orderType is sent as a null status rather than as
        // an empty string.
        if (TextUtils.isEmpty(orderType)) {
            req.conditions.status = null;
        } else {
            req.conditions.status = orderType;
        }
        req.pageNo = pageNo;
        // Pages hold 20 orders. After a first refresh that returns orders, pageNo is 2, so the
        // next load-more asks for page 2 with size 20.
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<IntegralOrderListRes>() {

            @Override
            public void onSuccess(IntegralOrderListRes res) {
                // No records on a load-more marks the list as ended. On a refresh, no records
                // clears the list and turns the empty view on.
                if (res == null || CollectionUtil.size(res.records) <= 0) {
                    if (!refresh) {
                        showLoadState(2);
                    } else {
                        showLoadState(1);
                        orderAdapter.isUseEmpty(true);
                        orderAdapter.setNewData(null);
                    }
                    if (showLoading) {
                        hideLoading();
                    }
                } else {
                    showLoadState(1);
                    // pageNo advances only on a non-empty page, so a failed or empty load-more
                    // asks for the same page next time.
                    pageNo++;
                    if (refresh) {
                        orderAdapter.setEnableLoadMore(true);
                        orderAdapter.setNewData(res.records);
                    } else {
                        // Load-more appends to the adapter's own list in place and then redraws
                        // every row.
                        orderAdapter.getData().addAll(res.records);
                        orderAdapter.notifyDataSetChanged();
                    }
                    if (showLoading) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                if (showLoading) {
                    hideLoading();
                }
                // A failure keeps the current rows and pageNo, and it marks the load-more footer
                // as failed.
                showLoadState(0);
            }
        });
    }

    //1 加载完成，2 没有更多数据，0 加载失败
    protected void showLoadState(int code) {
        // Every code ends the pull-to-refresh animation, and the code then sets the adapter's
        // load-more footer state.
        refreshLayout.finishRefresh();
        if (code == 1) {
            orderAdapter.loadMoreComplete();
        } else if (code == 2) {
            // Passing true to loadMoreEnd hides the footer instead of showing a no-more-data view.
            orderAdapter.loadMoreEnd(true);
        } else if (code == 0) {
            orderAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        loadOrders(false, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadOrders(false, true);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem gives null for a position outside the data, and that tap is ignored.
        IntegralOrderDetail orderDetail = orderAdapter.getItem(position);
        if (orderDetail == null) {
            return;
        }
        BundleParamsBean paramsBean = new BundleParamsBean();
        // Opens the detail page with the row's id; changes made there come back through the
        // broadcast, which reloads this list.
        paramsBean.addParam("orderId", orderDetail.id);
        NavigationUtil.startPage(context, IntegralOrderDetailFrg.class, paramsBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same LocalBroadcastManager instance that initView registered with.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_integral_order_list;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
}
