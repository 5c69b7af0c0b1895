/*
 * Shows the material write-off application list for the state given in the arguments, loading
 * twenty records per request. Pull-to-refresh reloads the first page, and the adapter's load-more
 * fetches the following pages. requestList tracks pageNo, and finishLoading closes both the
 * refresh header and the load-more footer with complete, end or fail. Row taps and the detail
 * button both open MaterialWriteOffDetailFrg with the tapped bean. A local state-change broadcast
 * clears the list, and triggers a refresh when its state matches this fragment's.
 */
package com.evvario.electrician.mine.writeoff;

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
import com.evvario.electrician.common.adapter.MaterialWriteOffListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialApplyBean;
import com.evvario.electrician.common.bean.MaterialListReq;
import com.evvario.electrician.common.bean.MaterialListRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


public class MaterialWriteOffListFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView orderList;
    private MaterialWriteOffListAdapter listAdapter;
    /**
     * The state filter sent with each request. An empty or missing value is sent as null in the
     * request conditions.
     */
    private String state;

    /**
     * Parameters travel as a JSON string under "json_params" and are read back in initView with
     * BundleParamsBean.getParamsBean.
     */
    public static MaterialWriteOffListFrg newInstance(BundleParamsBean paramsBean) {
        MaterialWriteOffListFrg fragment = new MaterialWriteOffListFrg();
        Bundle args = new Bundle();
        args.putString("json_params", paramsBean.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_material_apply_list;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without arguments the fragment closes instead of loading.
        if (paramsBean == null) {
            finish();
            return;
        }
        state = paramsBean.getStrParam("state");
        refreshLayout = findView(R.id.smart_refresh_layout);
        // Load-more on the refresh layout is off, because paging runs through the adapter's
        // load-more listener set below.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        orderList = findView(R.id.rv_order_list);
        orderList.setLayoutManager(new LinearLayoutManager(context));
        listAdapter = new MaterialWriteOffListAdapter();
        listAdapter.setEmptyView(R.layout.view_empty, orderList);
        // The empty view stays unused until a first request comes back empty, so no empty page
        // shows during loading.
        listAdapter.isUseEmpty(false);
        orderList.setAdapter(listAdapter);
        //自定义空页面
        listAdapter.setEmptyView(R.layout.view_empty, orderList);
        // The empty view is set again after the adapter is attached, and its tip text is replaced.
        // isUseEmpty(false) is repeated so the view still stays hidden.
        TextView tvTip = (TextView) listAdapter.getEmptyView().findViewById(R.id.tv_tip);
        tvTip.setText(R.string.data_is_null);
        listAdapter.isUseEmpty(false);
        listAdapter.setOnLoadMoreListener(this, orderList);
        listAdapter.setOnItemChildClickListener(this);
        listAdapter.setOnItemClickListener(this);
        // The first load shows the dialog and starts from page 1. The state-change receiver is
        // registered after this call.
        requestList(true, true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ele_write_off_state_change_broadcast");
        LocalBroadcastManager.getInstance(context).registerReceiver(writeOffStateBroadcast, intentFilter);
    }

    /**
     * The next page to request. It is reset to 1 for a first load and advances only after a
     * non-empty page.
     */
    private int pageNo;

    /**
     * 请求核销列表
     */
    private void requestList(boolean loading, final boolean first) {
        // loading decides whether the dialog shows, and first chooses between resetting and
        // replacing the data or appending to it. Example: a first load asks for page 1 and pageNo
        // becomes 2; load-more asks for 2 and pageNo becomes 3; if page 3 comes back empty,
        // load-more ends and pageNo stays 3.
        MaterialListReq req = new MaterialListReq();
        req.targetUrl = ApiUrls.userMaterialWriteOffPageUrl;
        if (TextUtils.isEmpty(state)) {
            req.conditions.state = null;
        } else {
            req.conditions.state = state;
        }
        if (loading) {
            this.showLoading(LOADING_DIALOG);
        }
        if (first) {
            pageNo = 1;
        }
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<MaterialListRes>() {
            @Override
            public void onSuccess(MaterialListRes res) {
                // A null or empty result ends paging when loading more (result 2). On a first load
                // it completes instead, switches the empty view on and clears the data.
                if (res == null || CollectionUtil.size(res.records) <= 0) {
                    if (!first) {
                        finishLoading(2);
                    } else {
                        finishLoading(1);
                        listAdapter.isUseEmpty(true);
                        listAdapter.setNewData(null);//刷新一下 显示空页面
                    }
                    if (loading) {
                        MaterialWriteOffListFrg.this.hideLoading();
                    }
                    return;
                }
                finishLoading(1);
                pageNo++;
                if (first) {
                    // A successful first page turns adapter load-more on again before the data is
                    // replaced.
                    listAdapter.setEnableLoadMore(true);
                    listAdapter.setNewData(res.records);
                } else {
                    // Further pages are appended straight into the adapter's own data list,
                    // followed by a full notifyDataSetChanged.
                    listAdapter.getData().addAll(res.records);
                    listAdapter.notifyDataSetChanged();
                }
                if (loading) {
                    MaterialWriteOffListFrg.this.hideLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, Object message) {
                if (loading) {
                    MaterialWriteOffListFrg.this.hideLoading();
                }
                // Every failure reports result 0, so the load-more footer shows its fail state
                // even when the failed call was a refresh.
                MaterialWriteOffListFrg.this.finishLoading(0);
            }
        });
    }

    /**
     * Result codes are 1 for complete, 2 for end of data and 0 for fail. Any other value only
     * finishes the refresh header.
     */
    protected void finishLoading(int result) {
        refreshLayout.finishRefresh();
        if (result == 1) {
            listAdapter.loadMoreComplete();
        } else if (result == 2) {
            listAdapter.loadMoreEnd();
        } else if (result == 0) {
            listAdapter.loadMoreFail();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();

        // openDetail returns early when the bean is null.
        MaterialApplyBean order = listAdapter.getItem(position);
        if (id == R.id.tv_go_detail) {
            openDetail(order);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap anywhere on the row does the same as the detail button.
        MaterialApplyBean order = listAdapter.getItem(position);
        openDetail(order);
    }

    private void openDetail(MaterialApplyBean order) {
        if (order == null) return;
        BundleParamsBean paramsBean = new BundleParamsBean();
        // The whole bean is passed as applyBean, which MaterialWriteOffDetailFrg reads back and
        // requires.
        paramsBean.addParam("applyBean", order);
        NavigationUtil.startPage(context, MaterialWriteOffDetailFrg.class, paramsBean);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads page 1 without the loading dialog.
        requestList(false, true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more requests pageNo as it stands, without the dialog.
        requestList(false, false);
    }

    /***
     * 状态更改广播
     */
    private final BroadcastReceiver writeOffStateBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is cleared before the action and state checks, so every received broadcast
            // empties it. If the list was already empty, the empty view is turned off first, so
            // the cleared list shows no empty page.
            if (CollectionUtil.size(listAdapter.getData()) == 0) listAdapter.isUseEmpty(false);
            listAdapter.setNewData(null);
            String action = intent.getAction();
            if (TextUtils.equals(action, "ele_write_off_state_change_broadcast")) {
                String newState = intent.getStringExtra("state");
                // Only a fragment whose state equals the broadcast state refreshes, and two null
                // states count as equal. autoRefresh runs onRefresh, which reloads page 1.
                if (TextUtils.equals(state, newState)) {//狀態改變
                    if (refreshLayout != null)//模拟下拉刷新
                        refreshLayout.autoRefresh();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        if (writeOffStateBroadcast != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(writeOffStateBroadcast);

    }
}
