/*
 * Shows a paged list of write-off orders for a fixed order state and a changeable order type.
 * Chosen orders are tracked only when the parent fragment is a MaterialWriteOffApplyFrg. Pages of
 * 20 are fetched from writeOffOrderInfoListUrl through loadOrders: pull-to-refresh resets to page
 * 1, and the adapter's load-more appends the next page. loadOrders reports each outcome to
 * finishLoading. After each loaded page, markChosenOrders asks the parent which ids are chosen and
 * flags matching rows. Tapping a row's choose icon flips its flag and passes the row to the
 * parent's toggleOrder. Local broadcasts clear the list and trigger a refresh when the type
 * changes or when this state is named.
 */
package com.evvario.electrician.mine.writeoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.WriteOffOrderListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.WriteOffOrderBean;
import com.evvario.electrician.common.bean.WriteOffOrderListReq;
import com.evvario.electrician.common.bean.WriteOffOrderListRes;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;

public class MaterialWriteOffOrderListFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener ,
        BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView orderRecycler;
    private WriteOffOrderListAdapter orderAdapter;

    /**
     * Next page to request. It is reset to 1 on refresh and advanced only when a page returns
     * records.
     */
    private int pageNo = 1;
    /**
     * Set once from the "orderState" argument; state-change broadcasts are compared against it.
     */
    public String orderState;
    /**
     * Sent as the order type in each request and used to pick the detail screen. A type-change
     * broadcast replaces it with its typeId extra.
     */
    public String orderTypeId;

    @Override
    public int getLayoutId() {
        return R.layout.frg_order_list;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    public static MaterialWriteOffOrderListFrg newInstance(BundleParamsBean params) {
        MaterialWriteOffOrderListFrg frg = new MaterialWriteOffOrderListFrg();
        Bundle bundle = new Bundle();
        // The params are stored as the bean's string form under "json_params"; initView reads them
        // back through BundleParamsBean.getParamsBean.
        bundle.putString("json_params", params.toString());
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        BundleParamsBean params = BundleParamsBean.getParamsBean(getArguments());
        // Without parameters the screen closes before any view is looked up.
        if (params == null) {
            finish();
            return;
        }

        refreshLayout = findView(R.id.smart_refresh_layout);
        // The refresh layout handles only pull-to-refresh. Paging at the bottom is done by the
        // adapter's load-more listener set below.
        refreshLayout.setEnableLoadMore(false);
        orderRecycler = findView(R.id.rv_order_list);
        orderRecycler.setItemAnimator(null);
        orderRecycler.setLayoutManager(new LinearLayoutManager(context));

        orderState = params.getStrParam("orderState");
        orderTypeId = params.getStrParam("typeId");
        orderAdapter = new WriteOffOrderListAdapter();
        orderAdapter.setEmptyView(R.layout.view_empty, orderRecycler);
        // The empty view stays hidden until a refresh actually returns no records.
        orderAdapter.isUseEmpty(false);
        orderRecycler.setAdapter(orderAdapter);
        orderAdapter.setOnLoadMoreListener(this, orderRecycler);
        orderAdapter.setOnItemChildClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The first load shows the dialog and starts from page 1.
        loadOrders(true, true);

        // order type and order state changes
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction("ele_w_o_type_change_broadcast");
        orderFilter.addAction("ele_w_o_order_state_change_broadcast");
        // Registered after the adapter and refresh layout exist, because the receiver uses both.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, orderFilter);
    }

    private void loadOrders(boolean showLoading, boolean isRefresh) {
        WriteOffOrderListReq req = new WriteOffOrderListReq();
        req.targetUrl = ApiUrls.writeOffOrderInfoListUrl;
        req.conditions.orderState = orderState;
        req.conditions.orderType = orderTypeId;

        if (showLoading) {
            showLoading(LOADING_DIALOG);
        }
        // A refresh resets paging here, before pageNo is written into the request.
        if (isRefresh) {
            pageNo = 1;
        }
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<WriteOffOrderListRes>() {
            @Override
            public void onSuccess(WriteOffOrderListRes result) {
                // A null result and an empty records list are both treated as the end of the data.
                if (result != null && CollectionUtil.size(result.records) > 0) {
                    finishLoading(1);
                    // Trace: a refresh returns 20 records, so pageNo goes from 1 to 2. A load-more
                    // returning 5 makes it 3. A later empty load-more leaves it at 3 and ends
                    // paging.
                    ++pageNo;
                    if (isRefresh) {
                        // A refresh re-enables load-more, which an earlier load-more may have
                        // ended, and then replaces the data.
                        orderAdapter.setEnableLoadMore(true);
                        orderAdapter.setNewData(result.records);
                    } else {
                        // Appended straight into the adapter's list without its own notify;
                        // markChosenOrders calls notifyDataSetChanged right after.
                        orderAdapter.getData().addAll(result.records);
                    }
                    markChosenOrders();
                    if (showLoading) {
                        hideLoading();
                    }
                } else {
                    if (showLoading) {
                        hideLoading();
                    }
                    // An empty load-more ends paging. An empty refresh turns the empty view on and
                    // clears the list.
                    if (!isRefresh) {
                        finishLoading(2);
                    } else {
                        finishLoading(1);
                        orderAdapter.isUseEmpty(true);
                        orderAdapter.setNewData(null);
                    }
                }
            }

            @Override
            public void onFailure(int code, Object err) {
                if (showLoading) {
                    hideLoading();
                }
                // Marks load-more as failed; finishLoading also stops the refresh indicator.
                finishLoading(0);
            }
        });
    }

    /**
     * Runs after each loaded page. For every id the parent reports as chosen for this order type,
     * the first loaded row with the same id gets chooseFlag set to true. An id with no loaded row
     * is removed from the list that getChosenOrderIds returned. Flags are only set here, never
     * cleared. Without a MaterialWriteOffApplyFrg parent the list stays null, its size counts as
     * 0, and only the notify runs.
     */
    private void markChosenOrders() {
        ArrayList<String> chosenOrderIds = null;
        if (getParentFragment() instanceof MaterialWriteOffApplyFrg) {
            chosenOrderIds = ((MaterialWriteOffApplyFrg)getParentFragment())
                    .getChosenOrderIds(this.orderTypeId);
        }
        if (CollectionUtil.size(chosenOrderIds) > 0) {
            Iterator<String> iterator = chosenOrderIds.iterator();
            while (iterator.hasNext()) {
                String orderId = iterator.next();
                boolean found = false;
                for (WriteOffOrderBean bean : orderAdapter.getData()) {
                    if (TextUtils.equals(orderId, bean.id)) {
                        bean.chooseFlag = true;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    iterator.remove();
                }
            }
        }
        // A full notify also covers rows that loadOrders appended without one.
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Codes: 1 after a loaded page or an empty refresh, 2 when a load-more returns nothing, 0
     * on failure. Any other value only reaches the first call.
     */
    protected void finishLoading(int result) {
        refreshLayout.finishRefresh();
        if (result == 1) {
            orderAdapter.loadMoreComplete();
        } else if (result == 2) {
            orderAdapter.loadMoreEnd();
        } else if (result == 0) {
            orderAdapter.loadMoreFail();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        WriteOffOrderBean item = orderAdapter.getItem(position);
        // getItem returns null for a position outside the data, so a click on a stale position is
        // ignored.
        if (item == null) {
            return;
        }
        if (viewId == R.id.tv_go_grab_detail) {
            this.openOrderDetail(item);
        } else if (viewId == R.id.iv_choose_write_off) {
            // The row's flag flips locally, and the parent receives the same row together with
            // this fragment's current type id.
            item.chooseFlag = !item.chooseFlag;
            orderAdapter.notifyItemChanged(position);
            if (getParentFragment() instanceof MaterialWriteOffApplyFrg) {
                ((MaterialWriteOffApplyFrg)getParentFragment())
                        .toggleOrder(orderTypeId, item);
            }
        }
    }

    private void openOrderDetail(WriteOffOrderBean item) {
        BundleParamsBean paramsBean = new BundleParamsBean();
        paramsBean.addParam("orderId", item.id);

        Class detailType = null;
        // Only these two literal type id values have a detail screen here. Any other type id,
        // including null, opens nothing.
        if (TextUtils.equals(orderTypeId, "呼叫电工")) {
            detailType = MyOrderCallEleDetailAct.class;
        } else if (TextUtils.equals(orderTypeId, "充电桩安装")) {
            detailType = MyOrderEleInstallDetailAct.class;
        }

        if (detailType == null) {
            return;
        }

        NavigationUtil.startPage(context, detailType, paramsBean);
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more never shows the dialog and keeps the current pageNo.
        loadOrders(false, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull gesture or an autoRefresh call ends up here: no dialog, and the page is reset to
        // 1.
        loadOrders(false, true);
    }

    /**
     * Both actions clear the list before the action is checked. A type change adopts the typeId
     * extra and refreshes. A state change refreshes only when its orderState extra equals this
     * fragment's orderState; otherwise the list stays cleared until the next refresh.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a list that is already empty turns the empty view off here. A non-empty list
            // keeps its current setting when it is cleared.
            if (CollectionUtil.size(orderAdapter.getData()) == 0) {
                orderAdapter.isUseEmpty(false);
            }
            orderAdapter.setNewData(null);
            if (TextUtils.equals(intent.getAction(), "ele_w_o_type_change_broadcast")) {
                orderTypeId = intent.getStringExtra("typeId");
                if (refreshLayout != null) {
                    // autoRefresh triggers onRefresh, which reloads page 1 with the new type.
                    refreshLayout.autoRefresh();
                }
            } else if (TextUtils.equals(intent.getAction(), "ele_w_o_order_state_change_broadcast")) {
                String newState = intent.getStringExtra("orderState");
                if (TextUtils.equals(newState, orderState)) {
                    if (refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Matches the registration in initView. receiver is a final field, so it is set here.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
