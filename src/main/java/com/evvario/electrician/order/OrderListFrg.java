/*
 * Shows a paged list of work orders for one status and one type, 20 per page from the order query
 * endpoint, with pull-to-refresh from the SmartRefreshLayout and paging from the adapter's
 * load-more. initView reads orderType and typeId from the arguments, wires the listeners, starts
 * the first load and registers a local broadcast receiver. The receiver clears the list and
 * triggers a refresh when the type changes, or when an order with this list's status changes.
 * Tapping a row opens a grab-order page or one of six order detail pages chosen by order type. The
 * order pages are started for result, and onActivityResult updates that row's status in place,
 * using the position stored in selectedPosition.
 */
package com.evvario.electrician.order;

import android.app.Activity;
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
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.adapter.OrderListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.bean.OrderListReq;
import com.evvario.electrician.common.bean.OrderListRes;
import com.evvario.electrician.grab.GrabOrderDetailAct;
import com.evvario.electrician.order.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.evvario.electrician.order.lease.MyOrderLeaseDetailAct;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


/**
 * 工单列表界面
 */
public class OrderListFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    /**
     * 列表对应的工单状态
     */
    public String orderType;

    /**
     * Order type filter sent as conditions.type; it is replaced by the "typeId" extra when a
     * type-change broadcast arrives.
     */
    public String typeId;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * Next page to request: reset to 1 on every refresh and advanced only after a page with
     * records arrives, so an empty or failed page is asked for again next time.
     */
    private int pageNo = 1;

    /**
     * 当前选择的订单项
     */
    private int selectedPosition = -1;


    /**
     * Stores the params bean as a string under "json_params"; initView reads it back with
     * BundleParamsBean.getParamsBean and expects orderType and typeId in it.
     */
    public static OrderListFrg newInstance(BundleParamsBean paramsBean) {
        OrderListFrg frg = new OrderListFrg();
        Bundle bundle = new Bundle();
        bundle.putString("json_params", paramsBean.toString());
        frg.setArguments(bundle);
        return frg;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        BundleParamsBean bundleParamsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without arguments the fragment cannot tell which orders to list, so it closes itself
        // before touching any view.
        if (bundleParamsBean == null) {
            finish();
            return;
        }
        refreshLayout = findView(R.id.smart_refresh_layout);
        // Paging is done by the adapter's load-more, so the refresh layout only handles
        // pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);
        recyclerView = findView(R.id.rv_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        orderType = bundleParamsBean.getStrParam("orderType");

        typeId = bundleParamsBean.getStrParam("typeId");


        adapter = new OrderListAdapter();
        adapter.setEmptyView(R.layout.view_empty, recyclerView);

        // The empty view stays hidden until a refresh actually returns no records, so it does not
        // show while the first page is loading.
        adapter.isUseEmpty(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        // The first load shows the loading dialog and starts from page 1.
        loadOrders(true, true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ele_type_change_broadcast");
        intentFilter.addAction("ele_order_state_change_broadcast");
        // Registered against the fragment's context and unregistered in onDestroy; between the two
        // the receiver can fire at any time.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An already empty list has its empty view hidden, so the placeholder is not shown
            // while the reload runs.
            if (CollectionUtil.size(adapter.getData()) == 0) {
                adapter.isUseEmpty(false);
            }
            // The rows are cleared for both actions before the action is checked.
            adapter.setNewData(null);
            if (TextUtils.equals(intent.getAction(), "ele_type_change_broadcast")) {
                //类型变化了，刷新列表
                typeId = intent.getStringExtra("typeId");
                if (refreshLayout != null) {
                    // autoRefresh ends up in onRefresh, which reloads from page 1 with the new
                    // typeId.
                    refreshLayout.autoRefresh();
                }
            } else if (TextUtils.equals(intent.getAction(), "ele_order_state_change_broadcast")) {
                String strOrderType = intent.getStringExtra("orderType");
                // Only the list whose orderType equals the broadcast's orderType reloads.
                if (TextUtils.equals(strOrderType, orderType)) {
                    //同一状态的列表， 刷新列表
                    if (refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.frg_order_list;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    /**
     * Builds an OrderListReq with orderType as status and typeId as type at the current pageNo.
     * isShowDialog controls the loading dialog; isRefresh restarts at page 1 and replaces the
     * rows, otherwise the page is appended.
     */
    private void loadOrders(boolean isShowDialog, final boolean isRefresh) {
        OrderListReq request = new OrderListReq();
        request.targetUrl = ApiUrls.orderQueryUrl;
        request.conditions.status = orderType;

        request.conditions.type = typeId;

        if (isShowDialog){
            showLoading(LOADING_DIALOG);
        }

        if (isRefresh) {
            pageNo = 1;
        }



        request.pageNo = pageNo;
        request.pageSize = 20;
        request.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), request, new HttpCallback<OrderListRes>() {
            @Override
            public void onSuccess(OrderListRes result) {

                // An empty page means the end of the list during load-more (state 2); on a refresh
                // it means there are no orders, so the empty view is enabled and the rows cleared.
                if (result == null || CollectionUtil.size(result.records) <= 0) {
                    if (isShowDialog) {
                        hideLoading();
                    }
                    if (!isRefresh) {
                        finishLoading(2);
                    } else {
                        finishLoading(1);
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    }
                    return;
                }


                finishLoading(1);

                // Example: a refresh asks for page 1 and, when it has records, leaves pageNo at 2,
                // so the next load-more asks for page 2.
                pageNo++;

                if (isRefresh) {
                    // Load-more is switched on again before the first page replaces the rows.
                    adapter.setEnableLoadMore(true);
                    adapter.setNewData(result.records);
                } else {
                    // Appends to the adapter's own list and redraws the whole list.
                    adapter.getData().addAll(result.records);
                    adapter.notifyDataSetChanged();
                }

                if (isShowDialog) {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, Object msg) {

                if (isShowDialog) {
                    hideLoading();
                }
                // Stops the refresh header and marks load-more as failed, so the user can retry.
                finishLoading(0);
            }
        });
    }

    /**
     * 1：加载成功，2：没有更多数据，0：加载失败
     */
    protected void finishLoading(int state) {
        // Runs whichever load ended, so the pull-to-refresh header never keeps spinning.
        refreshLayout.finishRefresh();

        if (state == 1) {
            adapter.loadMoreComplete();
        } else if (state == 2) {
            adapter.loadMoreEnd();
        } else if (state == 0) {
            adapter.loadMoreFail();
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // Uses the fragment's adapter field rather than the parameter; a null item ends the
        // handler without opening anything.
        GrabBean grabBean = (GrabBean) this.adapter.getItem(position);
        if (grabBean == null) {
            return;
        }

        // Remembered so onActivityResult can update this row when a detail page returns.
        selectedPosition = position;

        // Other child views are ignored here.
        if (id == R.id.tv_go_grab_detail) {
            //抢单详情
            openOrderDetail(grabBean);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GrabBean grabBean = (GrabBean) this.adapter.getItem(position);
        if (grabBean == null) {
            return;
        }

        selectedPosition = position;
        openOrderDetail(grabBean);
    }

    private void openOrderDetail(GrabBean grabBean) {
        // Grab orders pass the whole bean and are not started for result, so no row is updated
        // when their page returns.
        if (grabBean.isGrabOrder()) {
            //抢单
            BundleParamsBean paramsBean = new BundleParamsBean();
            paramsBean.addParam("grab", grabBean);
            NavigationUtil.startPage(context, GrabOrderDetailAct.class, paramsBean);
        } else {
            //工单
            BundleParamsBean paramsBean = new BundleParamsBean();
            // Order detail pages receive only the order id.
            paramsBean.addParam("orderId", grabBean.id);

            Class targetClass = null;
            // Example: getOrderType() returning 5 opens MyOrderDaiYunWeiDetailAct.
            if (grabBean.getOrderType() == 1){
                //呼叫电工工单
                targetClass = MyOrderCallEleDetailAct.class;
            }else if (grabBean.getOrderType() == 2){
                //电气体检工单
                targetClass = MyOrderEleExaminationDetailAct.class;
            }else if (grabBean.getOrderType() == 3){
                //电气安装工单
                targetClass = MyOrderEleInstallDetailAct.class;
            }else if (grabBean.getOrderType() == 4){
                //保电服务工单
                targetClass = MyOrderEleBaoDianDetailAct.class;
            }else if (grabBean.getOrderType() == 5){
                //代运维服务工单
                targetClass = MyOrderDaiYunWeiDetailAct.class;
            }else if (grabBean.getOrderType() == 6){
                //租赁服务工单
                targetClass = MyOrderLeaseDetailAct.class;
            }

            // An order type outside 1 to 6 opens nothing.
            if( targetClass == null){
                return;
            }

            // Request code 10001 must match the check in onActivityResult.
            NavigationUtil.startPageForResult(this, targetClass,
                    paramsBean, 10001);

        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more never shows the dialog and continues from the current pageNo.
        loadOrders(false, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh uses its own header instead of the loading dialog.
        loadOrders(false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Pairs with the registration made in initView.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a data intent changes a row.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 10001) {
            //工单详情界面，刷新数据
            if (data == null) {
                return;
            }

            String orderState = data.getStringExtra("orderState");
            // The list may have been cleared or reloaded while the detail page was open, so the
            // stored position is checked against the current size.
            if (selectedPosition < 0 || selectedPosition >= CollectionUtil.size(adapter.getData())) {
                return;
            }

            //刷新工单状态
            GrabBean grabBean = (GrabBean) adapter.getItem(selectedPosition);
            if (grabBean == null) {
                return;
            }
            grabBean.orderState = -1;
            grabBean.status = orderState;
            // Only this row is rebound, so the scroll position and the other rows stay as they
            // are.
            adapter.notifyItemChanged(selectedPosition);

        }

    }
}
