/*
 * Shows one page of material applications filtered by a state, with pull-to-refresh and paged
 * load-more. initView reads the state from the arguments built by newInstance, sets up the list,
 * runs the first load and registers for the local state-change broadcast that onDestroy
 * unregisters. The first load, refresh and load-more all go through loadData. Its callback updates
 * the shared pageNo and adapter and reports the outcome through updateLoadState. The receiver
 * clears the list on every state-change broadcast and auto-refreshes only when the broadcast's
 * state equals this fragment's own, while row clicks and detail-button clicks both lead to
 * openDetail.
 */
package com.evvario.electrician.mine.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialApplyListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialApplyBean;
import com.evvario.electrician.common.bean.MaterialListReq;
import com.evvario.electrician.common.bean.MaterialListRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


public class MaterialApplyListFrg extends AppBaseFrg implements
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MaterialApplyListAdapter adapter;
    /**
     * Filter sent with each request and compared with the broadcast extra; set once in initView.
     */
    private String state;

    /**
     * The bean is stored as a string under "json_params" and read back in initView through
     * BundleParamsBean.getParamsBean. A null bean throws here.
     */
    public static MaterialApplyListFrg newInstance(BundleParamsBean bundleParamsBean) {
        MaterialApplyListFrg fragment = new MaterialApplyListFrg();
        Bundle bundle = new Bundle();
        bundle.putString("json_params", bundleParamsBean.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without parameters the fragment closes itself and skips all setup, including the
        // receiver registration.
        if (paramsBean == null) {
            finish();
            return;
        }
        state = paramsBean.getStrParam("state");

        refreshLayout = findView(R.id.smart_refresh_layout);
        // Paging is driven by the adapter's load-more footer, so the refresh layout only handles
        // pull-down refresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = findView(R.id.rv_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new MaterialApplyListAdapter();
        adapter.setEmptyView(R.layout.view_empty, recyclerView);
        TextView tip = adapter.getEmptyView().findViewById(R.id.tv_tip);
        tip.setText(R.string.data_is_null);
        // The empty view stays hidden until a refresh actually returns no records, so it does not
        // show during the first load.
        adapter.isUseEmpty(false);

        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);

        // The first load shows the full-page loading view and starts from page 1.
        loadData(true, true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ele_apply_state_change_broadcast");
        LocalBroadcastManager.getInstance(context).registerReceiver(stateChangeReceiver, filter);
    }

    /**
     * Next page to request. A refresh resets it to 1 and only a non-empty page advances it, so
     * after an empty or failed load the next load-more asks for the same page again. Example: a
     * refresh gets 20 rows, pageNo becomes 2, and the next load-more requests page 2.
     */
    private int pageNo;

    private void loadData(boolean showLoading, boolean isRefresh) {
        MaterialListReq req = new MaterialListReq();
        req.targetUrl = ApiUrls.userMaterialApplyPageUrl;
        // An empty string state is sent as null, so it and a missing state produce the same
        // request.
        if (TextUtils.isEmpty(state)) {
            req.conditions.state = null;
        } else {
            req.conditions.state = state;
        }
        if (showLoading) {
            showLoading(LOADING_PAGE);
        }
        if (isRefresh) {
            pageNo = 1;
        }
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<MaterialListRes>() {
            @Override
            public void onSuccess(MaterialListRes result) {
                // A null result and an empty records list are handled the same way.
                if (result != null && CollectionUtil.size(result.records) > 0) {
                    updateLoadState(1);
                    pageNo++;
                    if (isRefresh) {
                        // Turns load-more back on for the new list, so a list that reached its end
                        // earlier can page again.
                        adapter.setEnableLoadMore(true);
                        adapter.setNewData(result.records);
                    } else {
                        // Load-more appends to the adapter's list and then redraws every row.
                        adapter.getData().addAll(result.records);
                        adapter.notifyDataSetChanged();
                    }
                    if (showLoading) {
                        hideLoading();
                    }
                } else {
                    // On load-more an empty page means the end of the data; on refresh it means
                    // there is nothing at all, so the empty view is enabled and the list cleared.
                    if (!isRefresh) {
                        updateLoadState(2);
                    } else {
                        updateLoadState(1);
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    }
                    if (showLoading) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, Object msg) {
                if (showLoading) {
                    hideLoading();
                }
                // Failure marks the load-more footer as failed and stops the refresh spinner;
                // pageNo is not advanced.
                updateLoadState(0);
            }
        });
    }

    // 1: page loaded, 2: no more data, 0: load failed
    protected void updateLoadState(int what) {
        // Called for every outcome, so a pull-down refresh spinner always stops.
        refreshLayout.finishRefresh();
        if (what == 1) {
            adapter.loadMoreComplete();
        } else if (what == 2) {
            adapter.loadMoreEnd();
        } else if (what == 0) {
            adapter.loadMoreFail();
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        int id = view.getId();
        MaterialApplyBean bean = adapter.getItem(position);
        // Among child views, only the detail button opens the detail page.
        if (id == R.id.tv_go_detail) {
            openDetail(bean);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        MaterialApplyBean bean = adapter.getItem(position);
        openDetail(bean);
    }

    /**
     * Passes the whole bean to the detail page under the key applyBean.
     */
    private void openDetail(final MaterialApplyBean bean) {
        // getItem(position) may return null, in which case nothing opens.
        if (bean == null) return;
        BundleParamsBean paramsBean = new BundleParamsBean();
        paramsBean.addParam("applyBean", bean);
        NavigationUtil.startPage(context, MaterialApplyDetailFrg.class, paramsBean);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-down refresh reloads page 1 without the full-page loading view.
        loadData(false, true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests page pageNo and appends its records.
        loadData(false, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_material_apply_list;
    }


    @Override
    public void onDestroy() {
        // This pairs with the registration in initView. Without it, LocalBroadcastManager would
        // keep holding the receiver, and through it this fragment.
        super.onDestroy();
        if (stateChangeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(stateChangeReceiver);
        }
    }

    /**
     * Registered in initView and unregistered in onDestroy; being final, onDestroy unregisters the
     * same instance that was registered.
     */
    private final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast of this action empties the list in every registered list fragment,
            // whatever its state. Only the fragment whose state matches the extra then refreshes.
            if (CollectionUtil.size(adapter.getData()) == 0) {
                // Only an already empty list has its empty view switched off before the clear
                // below.
                adapter.isUseEmpty(false);
            }
            adapter.setNewData(null);
            if (TextUtils.equals(intent.getAction(), "ele_apply_state_change_broadcast")) {
                String state = intent.getStringExtra("state");
                // Compares the field, not the local of the same name; a broadcast without the
                // extra matches only a fragment whose state is null.
                if (TextUtils.equals(MaterialApplyListFrg.this.state, state)) {
                    if (refreshLayout != null) {
                        // autoRefresh triggers onRefresh, which reloads page 1.
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    };

}
