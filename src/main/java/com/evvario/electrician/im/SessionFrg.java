/*
 * Shows a paged list of message sessions in a RecyclerView inside a pull-to-refresh layout, and
 * opens a page when an item is tapped. initView wires the adapter, its load-more listener and the
 * refresh listener, then loads page 1. Pull-to-refresh and the adapter's load-more both call
 * loadSessions, which shares the pageNo counter with them. Every response or failure goes through
 * showLoadState, which ends the refresh spinner and sets the adapter's load-more footer.
 * onItemClick matches fixed phrases in the session title to pick a detail page for the order id,
 * or to send a local broadcast.
 */
package com.evvario.electrician.im;

import android.content.Intent;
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
import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.SessionAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.ImMessageListReq;
import com.evvario.electrician.common.bean.ImMessageRes;
import com.evvario.electrician.common.bean.SessionBean;
import com.evvario.electrician.grab.GrabOrderDetailAct;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleBaoDianDetailAct;
import com.evvario.electrician.order.MyOrderEleExaminationDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;
import com.evvario.electrician.order.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.evvario.electrician.order.lease.MyOrderLeaseDetailAct;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


public class SessionFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {


    private RecyclerView recyclerView;
    /**
     * Next page to request, starting at 1. A reset load sets it back to 1, and it only advances
     * after a page that returns at least one record, so an empty or failed page is asked for again
     * next time.
     */
    private int pageNo;
    private SessionAdapter sessionAdapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.frg_session;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);

        refreshLayout = findView(R.id.smart_refresh_layout);

        // Paging is done by the adapter's load-more footer, so the refresh layout only handles
        // pull-to-refresh.
        refreshLayout.setEnableLoadMore(false);

        recyclerView = findView(R.id.rv_im_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        sessionAdapter = new SessionAdapter();
        // The empty view is attached but kept hidden until a reset load comes back with no
        // records, so the empty tip does not show before the first response.
        sessionAdapter.setEmptyView(R.layout.view_empty, recyclerView);
        sessionAdapter.isUseEmpty(false);

        // The empty view's tip is replaced with the no-message text, and the null check covers an
        // adapter that returned no empty view.
        View emptyView = sessionAdapter.getEmptyView();
        if(emptyView != null){
            ((TextView)emptyView.findViewById(R.id.tv_tip)).setText(R.string.no_message_tips);
        }

        recyclerView.setAdapter(sessionAdapter);

        sessionAdapter.setOnLoadMoreListener(this, recyclerView);
        sessionAdapter.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(this);

        loadSessions(true, true);
    }


    /**
     * isLoadDialog shows a blocking loading dialog, which only the first load uses. isReset
     * restarts from page 1 and replaces the list instead of appending to it. Every request asks
     * for 20 items with the client's failure message turned off, so a failure only shows in the
     * load-more footer.
     */
    private void loadSessions(boolean isLoadDialog, final boolean isReset) {
        ImMessageListReq req = new ImMessageListReq();
        req.targetUrl = ApiUrls.messageQueryUrl;
        if (isLoadDialog) {
            showLoading(LOADING_DIALOG);
        }
        if (isReset) {
            pageNo = 1;
        }
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;

        HttpClient.getInstance().request(getContext(), req, new HttpCallback<ImMessageRes>() {
            @Override
            public void onSuccess(ImMessageRes result) {
                if (isLoadDialog) hideLoading();
                // A page counts as data only if records holds at least one item. For example, on
                // the first load pageNo is 1: a 20-item reply sets the list and pageNo becomes 2,
                // and the next load-more asks for page 2 and appends it.
                if (result != null && CollectionUtil.size(result.records) > 0) {
                    showLoadState(1);
                    pageNo++;
                    if (isReset) {
                        sessionAdapter.setNewData(result.records);
                    } else {
                        // Appending changes the adapter's own list in place, so the whole list has
                        // to be redrawn.
                        sessionAdapter.getData().addAll(result.records);
                        sessionAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page during load-more marks the end of the data. An empty reset
                    // page turns on the empty view and clears the list.
                    if (!isReset) {
                        showLoadState(2);
                    } else {
                        showLoadState(1);
                        sessionAdapter.isUseEmpty(true);
                        sessionAdapter.setNewData(null);
                    }
                }
            }

            @Override
            public void onFailure(int code, Object err) {
                if (isLoadDialog) hideLoading();
                // pageNo is left unchanged here, so retrying load-more requests the same page
                // again.
                showLoadState(0);
            }
        });
    }

    /**
     * Ends the refresh and updates the load-more state: 1 loaded, 2 no more data, 0 failed.
     */
    protected void showLoadState(int status) {
        refreshLayout.finishRefresh();
        if (status == 1) {
            sessionAdapter.loadMoreComplete();
        } else if (status == 2) {
            sessionAdapter.loadMoreEnd();
        } else if (status == 0) {
            sessionAdapter.loadMoreFail();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        SessionBean bean = sessionAdapter.getItem(position);
        // Items without a title are ignored, because every branch below is chosen by title text.
        // Titles are checked in order and the first match wins.
        if (bean == null || TextUtils.isEmpty(bean.title)) return;
        Class pageClass = null;
        // The message title decides which page the session opens
        if (bean.title.contains("可抢订单提醒")) {
            BundleParamsBean bundleParamsBean = new BundleParamsBean();
            bundleParamsBean.addParam("orderId", bean.orderId);
            NavigationUtil.startPage(context, GrabOrderDetailAct.class, bundleParamsBean);
        } else if (bean.title.contains("订单进度提醒") || bean.title.contains("流转订单被拒绝")
        ) {
            BundleParamsBean bundleParamsBean = new BundleParamsBean();
            bundleParamsBean.addParam("orderId", bean.orderId);

            // Order types 1 to 6 each map to one detail activity. Any other type leaves pageClass
            // null, and the tap does nothing.
            if (bean.getOrderType() == 1) {
                pageClass = MyOrderCallEleDetailAct.class;
            } else if (bean.getOrderType() == 2) {
                pageClass = MyOrderEleExaminationDetailAct.class;
            } else if (bean.getOrderType() == 3) {
                pageClass = MyOrderEleInstallDetailAct.class;
            } else if (bean.getOrderType() == 4) {
                pageClass = MyOrderEleBaoDianDetailAct.class;
            }else if (bean.getOrderType() == 5) {
                pageClass = MyOrderDaiYunWeiDetailAct.class;
            }else if (bean.getOrderType() == 6) {
                pageClass = MyOrderLeaseDetailAct.class;
            }
            if(pageClass == null)return;
            NavigationUtil.startPage(context, pageClass, bundleParamsBean);
        } else if (bean.title.contains("流转订单取消提醒") ||
                bean.title.contains("流转订单被接受")) {
            // For these titles no page is opened; a local broadcast with MainAct.HOME_ACTION is
            // sent instead.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MainAct.HOME_ACTION));
        } else if (bean.title.contains("流转订单提醒")){
            BundleParamsBean bundleParamsBean = new BundleParamsBean();
            bundleParamsBean.addParam("orderId", bean.orderId);
            // Uses the same type-to-page mapping as the branch above, but also passes the transfer
            // flag with the order id.
            bundleParamsBean.addParam("transfer", true);
            if (bean.getOrderType() == 1) {
                pageClass = MyOrderCallEleDetailAct.class;
            } else if (bean.getOrderType() == 2) {
                pageClass = MyOrderEleExaminationDetailAct.class;
            } else if (bean.getOrderType() == 3) {
                pageClass = MyOrderEleInstallDetailAct.class;
            } else if (bean.getOrderType() == 4) {
                pageClass = MyOrderEleBaoDianDetailAct.class;
            }else if (bean.getOrderType() == 5) {
                pageClass = MyOrderDaiYunWeiDetailAct.class;
            }else if (bean.getOrderType() == 6) {
                pageClass = MyOrderLeaseDetailAct.class;
            }

            if(pageClass == null)return;
            NavigationUtil.startPage(context, pageClass, bundleParamsBean);
        }
    }


    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Refresh reloads page 1 without the dialog, because the refresh header already shows
        // progress.
        loadSessions(false, true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more appends whatever page pageNo currently holds.
        loadSessions(false, false);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
}
