/*
 * Shows a paged list of material return records for one state, read from the "state" argument.
 * loadData serves the first load, pull-to-refresh (page 1) and adapter load-more (the next page).
 * finishLoading turns each outcome into the matching refresh and load-more indicator. Tapping a
 * row or its detail button opens MaterialReturnDetailFrg. A local receiver for
 * "ele_return_state_change_broadcast" is registered in initView and removed in onDestroy; it
 * clears the list and refreshes it when the broadcast names this page's state.
 */
package com.evvario.electrician.mine.mreturn;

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
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialReturnListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialApplyBean;
import com.evvario.electrician.common.bean.MaterialListReq;
import com.evvario.electrician.common.bean.MaterialListRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MaterialReturnListFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener
        , BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    /**
     * Filter sent as the request's state condition and compared with the state carried by change
     * broadcasts. An empty value is sent as null.
     */
    private String state;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView listView;
    private MaterialReturnListAdapter listAdapter;

    /**
     * Next page to request. It is reset to 1 on refresh and increased after every non-empty page.
     * Example: a refresh loads page 1 and leaves 2, so the next load-more asks for page 2 and
     * leaves 3.
     */
    private int pageNo;

    /**
     * Puts the params bean's string form into the arguments under "json_params".
     */
    public static MaterialReturnListFrg newInstance(BundleParamsBean paramsBean) {
        MaterialReturnListFrg frg = new MaterialReturnListFrg();
        Bundle bundle = new Bundle();
        bundle.putString("json_params", paramsBean.toString());
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        if (paramsBean == null) {
            finish();
            return;
        }
        state = paramsBean.getStrParam("state");
        refreshLayout = findView(R.id.smart_refresh_layout);
        // Load-more is driven by the adapter's own listener, so the refresh layout only handles
        // pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);

        listView = findView(R.id.rv_order_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listAdapter = new MaterialReturnListAdapter();
        listAdapter.setEmptyView(R.layout.view_empty, listView);
        //设置文字
        TextView tipView = listAdapter.getEmptyView().findViewById(R.id.tv_tip);
        tipView.setText(R.string.data_is_null);
        // The empty view stays off until a refresh returns no rows, so it is not shown before the
        // first response.
        listAdapter.isUseEmpty(false);
        listView.setAdapter(listAdapter);
        listAdapter.setOnLoadMoreListener(MaterialReturnListFrg.this, listView);
        listAdapter.setOnItemChildClickListener(this);
        listAdapter.setOnItemClickListener(this);

        loadData(true, true);

        // The receiver is registered after the first load starts and stays registered until
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ele_return_state_change_broadcast");
        LocalBroadcastManager.getInstance(context).registerReceiver(stateChangeReceiver, filter);
    }

    private void loadData(final boolean isShowLoading, final boolean isRefresh) {
        MaterialListReq req = new MaterialListReq();
        req.targetUrl = ApiUrls.userMaterialRevertPageUrl;
        if (TextUtils.isEmpty(state)) {
            req.conditions.state = null;
        } else {
            req.conditions.state = state;
        }

        if (isShowLoading) {
            showLoading(LOADING_DIALOG);
        }
        if (isRefresh) {
            pageNo = 1;
        }
        req.pageNo = pageNo;
        // Each page holds 20 rows.
        req.pageSize = 20;
        //不弹出失败信息
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<MaterialListRes>() {
            @Override
            public void onSuccess(MaterialListRes bodyEntity) {
                // A null body counts as zero records. An empty refresh shows the empty view and
                // clears the list, while an empty load-more marks the end of data. The page number
                // only moves on when rows arrive.
                int recordCount = bodyEntity == null ? 0 : CollectionUtil.size(bodyEntity.records);
                if (bodyEntity == null || recordCount == 0) {
                    if (!isRefresh) {
                        //没有更多数据
                        finishLoading(2);
                    } else {
                        //已刷新完成，无数据
                        finishLoading(1);
                        listAdapter.isUseEmpty(true);
                        listAdapter.setNewData(null);
                    }
                    if (isShowLoading) {
                        hideLoading();
                    }
                } else {
                    //加载成功，有数据
                    finishLoading(1);
                    pageNo++;
                    if (isRefresh) {
                        // A successful refresh re-enables load-more, which an earlier end-of-data
                        // may have turned off, and replaces the list. A load-more appends to the
                        // existing data instead.
                        listAdapter.setEnableLoadMore(true);
                        listAdapter.setNewData(bodyEntity.records);
                    } else {
                        listAdapter.getData().addAll(bodyEntity.records);
                        listAdapter.notifyDataSetChanged();
                    }
                    if (isShowLoading) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int code, Object obj) {
                if (isShowLoading) {
                    hideLoading();
                }
                // Failure ends the pull-to-refresh and marks load-more as failed without touching
                // the page number, so a retry asks for the same page.
                finishLoading(0);
            }
        });
    }

    /**
     * 1：加载完成，2：没有更多数据，0：加载失败
     */
    protected void finishLoading(int state) {
        refreshLayout.finishRefresh();
        //加载成功，有数据
        if (state == 1) {
            listAdapter.loadMoreComplete();
        } else if (state == 2) {
            listAdapter.loadMoreEnd();
        } else if (state == 0) {
            listAdapter.loadMoreFail();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // Of the child views, only the detail button opens the record. openDetail ignores a null
        // item.
        MaterialApplyBean applyBean = listAdapter.getItem(position);
        if (id == R.id.tv_go_detail) {
            openDetail(applyBean);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MaterialApplyBean applyBean = listAdapter.getItem(position);
        openDetail(applyBean);
    }

    private void openDetail(MaterialApplyBean baseDataBean) {
        if (baseDataBean == null) {
            return;
        }
        BundleParamsBean paramsBean = new BundleParamsBean();
        // The record goes to the detail page under "applyBean", the key that page reads.
        paramsBean.addParam("applyBean", baseDataBean);
        NavigationUtil.startPage(context, MaterialReturnDetailFrg.class, paramsBean);
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadData(false, true);
    }

    @Override
    public void onLoadMoreRequested() {
        loadData(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateChangeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(stateChangeReceiver);
        }
    }

    /**
     * 退货状态改变的广播
     */
    private final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast first clears this list, keeping the empty view off if the list was
            // already empty. Only the page whose state equals the broadcast's state (null matches
            // null) then refreshes, so after a tab switch only the selected page reloads.
            if (CollectionUtil.size(listAdapter.getData()) == 0) {
                listAdapter.isUseEmpty(false);
            }
            listAdapter.setNewData(null);
            String action = intent.getAction();
            if (TextUtils.equals(action, "ele_return_state_change_broadcast")) {
                String state = intent.getStringExtra("state");
                if (TextUtils.equals(MaterialReturnListFrg.this.state, state)) {
                    if (refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.frg_material_apply_list;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

}
