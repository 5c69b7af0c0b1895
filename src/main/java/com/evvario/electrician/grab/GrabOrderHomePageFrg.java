/*
 * Shows a live pool of grabbable orders, polls the server for it and lets the user claim one. A
 * main-looper handler runs two loops: message 0 reloads the list, and each reply re-posts it 5
 * seconds later; message 1 requests a location fix and re-posts itself every minute, and the
 * location callback reloads the list. The paused flag makes the handler drop messages, so both
 * loops stop while the page is hidden. onResume, a returning detail screen, a result-dialog button
 * or a new-order local broadcast restart the loops through scheduleRefresh. Taps go through
 * order-type, user-status and deposit checks before they open the detail screen or send a grab
 * request, and a successful grab leads to the matching order page.
 */
package com.evvario.electrician.grab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.barcode.CaptureActivity;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.GrabsListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.bean.GrabListRes;
import com.evvario.electrician.common.bean.GrabOrderListReq;
import com.evvario.electrician.common.bean.GrabOrderReq;
import com.evvario.electrician.common.bean.GrabOrderRes;
import com.evvario.electrician.common.dialog.GetOrderFailDialog;
import com.evvario.electrician.common.dialog.GetOrderSucDialog;
import com.evvario.electrician.common.dialog.LoadingDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.map.location.LocationUtils;
import com.evvario.electrician.mine.wallet.DepositDetailFrg;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleBaoDianDetailAct;
import com.evvario.electrician.order.MyOrderEleExaminationDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;
import com.evvario.electrician.order.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.evvario.electrician.order.lease.MyOrderLeaseDetailAct;

public class GrabOrderHomePageFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener, LocationUtils.LocationListener {
    /**
     * Set in onPause and cleared in onResume; while true the handler ignores every message, which
     * also ends the location loop because that loop only re-posts from inside handleMessage.
     */
    private boolean paused = false;
    private View emptyLayout;
    private View grabByTypeLayout;
    private View pointLayout;
    private TextView cityText;
    private RecyclerView orderRecycler;
    private GrabsListAdapter orderAdapter;
    /**
     * Last valid fix from onLocationChanged; it stays null until one arrives, and while null
     * loadOrders sends coordinates 0,0 and ignores orderBy.
     */
    private AMapLocation location;
    /**
     * Sort code sent with the query only when a location is known: onClick sets 2 for the time tab
     * and 1 for the distance tab.
     */
    private int orderBy = 1;
    private TextView timeSortText;
    private View timeSortPoint;
    private TextView distanceSortText;
    private View distanceSortPoint;
    private View loadingLayout;
    private ImageView loadingImage;
    /**
     * Runs on the main thread so its work can touch views; what 0 means reload the list, what 1
     * means request a location fix.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dropped messages are not queued again; scheduleRefresh from onResume starts the
            // cycle anew.
            if (paused) {
                return;
            }

            if (msg.what == 0) {
                loadOrders();
            } else if (msg.what == 1) {
                // The fix arrives in onLocationChanged, which calls loadOrders, so this branch
                // refreshes both the position and the list.
                LocationHelper.getInstance().requestLocation(GrabOrderHomePageFrg.this);
                // 1分钟刷新一次定位，放在handler里
                msg.getTarget().sendEmptyMessageDelayed(1, 60 * 1000);
            }
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        // The flag is added to the whole activity window, not only to this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cityText = findView(R.id.tv_city);

        findView(R.id.iv_scan_code).setOnClickListener(this);

        // list初始化逻辑
        orderRecycler = findView(R.id.rv_grab_order);
        orderRecycler.setLayoutManager(new LinearLayoutManager(context));
        orderAdapter = new GrabsListAdapter();

        grabByTypeLayout = findView(R.id.ll_grab_by_type);
        // Sort tabs and city stay hidden until onLocationChanged gets a valid fix, since orderBy
        // is only sent once a location exists.
        grabByTypeLayout.setVisibility(View.GONE);
        pointLayout = findView(R.id.ll_point);
        pointLayout.setVisibility(View.GONE);
        timeSortText = findView(R.id.tv_grab_by_time);
        timeSortPoint = findView(R.id.iv_time_point);
        distanceSortText = findView(R.id.tv_grab_by_distance);
        distanceSortPoint = findView(R.id.iv_distance_point);

        timeSortText.setActivated(true);
        timeSortText.setOnClickListener(this);
        distanceSortText.setOnClickListener(this);

        orderAdapter.setEnableLoadMore(false);
        orderAdapter.setEmptyView(R.layout.view_empty, orderRecycler);
        initHeadView();
        // The adapter's own empty view is registered but switched off here; emptiness is shown
        // through the header's ll_empty, which loadOrders toggles.
        orderAdapter.isUseEmpty(false);
        orderAdapter.setOnItemClickListener(this);
        orderAdapter.setOnItemChildClickListener(this);
        orderRecycler.setAdapter(orderAdapter);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("new_order_broadcast");

        // Paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(newOrderReceiver, filter);
        // This first load runs before any fix, so it uses coordinates 0,0 and sort code 2.
        loadOrders();
    }

    /**
     * 初始化头部视图
     */
    private void initHeadView() {
        // The header holds the empty-state and loading views, so they sit above the list inside
        // the adapter instead of replacing it.
        View headView = View.inflate(context, R.layout.view_grab_page_head, null);
        emptyLayout = headView.findViewById(R.id.ll_empty);
        loadingLayout = headView.findViewById(R.id.ll_page_loading);
        loadingImage = headView.findViewById(R.id.iv_page_loading);
        orderAdapter.addHeaderView(headView);
    }

    /**
     * 加载数据
     */
    private void loadOrders() {
        // 取消后台下一次刷新，因为这次刷新的时候将数据刷回来了
        refreshHandler.removeMessages(0);
        // 取消之前的请求
        HttpClient.getInstance().cancel(ApiUrls.grabPoolQueryUrl);

        // Before building the request, any queued 0 message and any in-flight query on the same
        // URL are cancelled, so each call leaves a single reload chain running.
        GrabOrderListReq req = new GrabOrderListReq();
        if (this.location != null) {
            req.conditions.lat = location.getLatitude();
            req.conditions.lon = location.getLongitude();
            req.conditions.orderBy = orderBy;
        } else {
            // 默认条件
            req.conditions.lat = 0;
            req.conditions.lon = 0;
            req.conditions.orderBy = 2;
        }

        // 数据为空的情况，设置为loading
        if (CollectionUtil.size(orderAdapter.getData()) == 0) {
            // The spinner appears only while the list is empty, so a background poll over existing
            // rows shows no loading state.
            emptyLayout.setVisibility(View.GONE);
            showLoading();
        }

        req.pageNo = 1;
        // A single page of up to 100 orders; load-more is disabled, so no further page is ever
        // requested.
        req.pageSize = 100;
        req.targetUrl = ApiUrls.grabPoolQueryUrl;
        req.showFailMsg = false;

        HttpClient.getInstance().request(context, req, new HttpCallback<GrabListRes>() {
            @Override
            public void onSuccess(GrabListRes o) {
                hideLoading();
                // Success and failure both post the next reload 5 seconds out, which keeps polling
                // alive; a null body gets this re-post before it returns.
                refreshHandler.sendEmptyMessageDelayed(0, 1000 * 5);
                if (o == null) {
                    return;
                }

                // Replaces the whole list with the new records.
                orderAdapter.setNewData(o.records);

                // 判断数据是否是空的
                if (CollectionUtil.size(orderAdapter.getData()) == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, Object o) {
                hideLoading();
                refreshHandler.sendEmptyMessageDelayed(0, 1000 * 5);
            }
        });
    }

    /**
     * 切换排序方式
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Rapid repeat clicks return here, before super.onClick runs.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (viewId == R.id.tv_grab_by_time) {
            // Code 2 is the time sort, the same code loadOrders falls back to without a location.
            orderBy = 2;
            timeSortPoint.setVisibility(View.VISIBLE);
            distanceSortPoint.setVisibility(View.INVISIBLE);
            distanceSortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            timeSortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            distanceSortText.setTextColor(getResources().getColor(R.color.color_99ffffff));
            timeSortText.setTextColor(getResources().getColor(R.color.color_ffffff));
            // 重新进行查询
            loadOrders();
        } else if (viewId == R.id.tv_grab_by_distance) {
            orderBy = 1;
            timeSortPoint.setVisibility(View.INVISIBLE);
            distanceSortPoint.setVisibility(View.VISIBLE);
            distanceSortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            timeSortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            timeSortText.setTextColor(getResources().getColor(R.color.color_99ffffff));
            distanceSortText.setTextColor(getResources().getColor(R.color.color_ffffff));
            // 重新进行查询
            loadOrders();
        } else if (viewId == R.id.iv_scan_code) {
            CaptureActivity.start(context);
        }

        super.onClick(view);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GrabBean clickItem = (GrabBean) orderAdapter.getItem(position);
        // Only items flagged as grabbable open the detail screen; other taps are ignored.
        if (clickItem == null || !clickItem.isGrabOrder()) {
            return;
        }

        if (!UserSession.checkOrderType(clickItem.type)) {
            return;
        }

        // 验证保证金是否交纳
        if (UserSession.isDepositUnpaid()) {
            TowButtonDialog dialog=TowButtonDialog.newInstanceWithButtons("","你还没有缴纳保证金，还不能抢单，是否去缴纳保证金",
                    "取消","去缴纳");
            dialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dlg, int btnIndex) {
                    // btnIndex 2 opens the deposit page; any other index only closes the dialog.
                    if (btnIndex==2){
                        NavigationUtil.startPage(context,DepositDetailFrg.class);
                    }
                }
            });

            dialog.showDialog(getFragmentManager(),"call_dialog");
            return;
        }

        // 取消当前的页面的请求，然后跳转到
        cancelPendingRequests();

        // Polling was stopped just above; it restarts through onActivityResult with RESULT_OK for
        // this request, or through onResume.
        BundleParamsBean paramsBean = new BundleParamsBean();
        paramsBean.addParam("grab", clickItem);

        // Request code 10001 is the one onActivityResult checks.
        NavigationUtil.startPageForResult(this, GrabOrderDetailAct.class, paramsBean, 10001);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        int viewId = view.getId();

        // Unlike onItemClick, this path checks the user's status and does not check the order
        // type.
        if (!UserSession.checkUserStatus(true)) {
            return;
        }

        // 验证保证金是否交纳
        if (UserSession.isDepositUnpaid()) {
            TowButtonDialog dialog=TowButtonDialog.newInstanceWithButtons("","你还没有缴纳保证金，还不能抢单，是否去缴纳保证金",
                    "取消","去缴纳");
            dialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dlg, int btnIndex) {
                    if (btnIndex==2){
                        NavigationUtil.startPage(context,DepositDetailFrg.class);
                    }
                }
            });

            dialog.showDialog(getFragmentManager(),"call_dialog");
            return;
        }

        // 点击了抢单
        GrabBean grabBean = (GrabBean) orderAdapter.getItem(position);
        if (grabBean == null) {
            return;
        }

        // 取消当前的页面的请求
        cancelPendingRequests();

        // Polling is cancelled above for any child view tapped, before this id check; only
        // tv_order_state starts a grab.
        if (viewId == R.id.tv_order_state) {
            grabOrder(position, grabBean);
        }
    }

    /**
     * 发起抢单请求
     */
    private void grabOrder(int position, GrabBean grabBean) {
        // The loading dialog covers the request, and both callbacks dismiss it.
        LoadingDialog dialog=LoadingDialog.newInstance();
        dialog.showDialog(getFragmentManager(),"loading");

        GrabOrderReq req = new GrabOrderReq();
        req.id = grabBean.id;
        req.targetUrl = ApiUrls.grabPoolReceiveUrl;

        HttpClient.getInstance().request(context, req, new HttpCallback<GrabOrderRes>() {
            @Override
            public void onSuccess(GrabOrderRes o) throws Exception {
                dialog.dismissDialog();
                if (o == null) {
                    return;
                }

                // o.result picks the success or failure dialog.
                showGrabResult(o.result, grabBean);
            }

            @Override
            public void onFailure(int code, Object o) {
                // On failure only the dialog closes; no refresh is scheduled here.
                dialog.dismissDialog();
            }
        });
    }

    private void showGrabResult(boolean success, final GrabBean grabBean) {
        if (success) {
            GetOrderSucDialog dialog=GetOrderSucDialog.newInstance();
            dialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dlg, int btnIndex) {
                    // btnIndex 1 opens the claimed order's page; any other button restarts
                    // refreshing.
                    if (btnIndex==1){
                        BundleParamsBean bundleParamsBean=new BundleParamsBean();
                        bundleParamsBean.addParam("orderId",grabBean.id);

                        Class goActivity=null;
                        // Order type picks the detail page. For example, type 3 opens
                        // MyOrderEleInstallDetailAct with orderId set to grabBean.id. A type
                        // outside 1 to 6 leaves goActivity null, and nothing opens.
                        if (grabBean.getOrderType()==1){
                            goActivity= MyOrderCallEleDetailAct.class;
                        } else if (grabBean.getOrderType()==2){
                            goActivity=MyOrderEleExaminationDetailAct.class;
                        } else if (grabBean.getOrderType()==3){
                            goActivity=MyOrderEleInstallDetailAct.class;
                        } else if (grabBean.getOrderType()==4){
                            goActivity=MyOrderEleBaoDianDetailAct.class;
                        } else if (grabBean.getOrderType()==5){
                            goActivity=MyOrderDaiYunWeiDetailAct.class;
                        } else if (grabBean.getOrderType()==6){
                            goActivity= MyOrderLeaseDetailAct.class;
                        }

                        if (goActivity==null){
                            return;
                        }

                        NavigationUtil.startPage(context,goActivity,bundleParamsBean);
                    } else {
                        scheduleRefresh();
                    }
                }
            });

            dialog.showDialog(getFragmentManager(),"suc_Dialog");
        } else {
            GetOrderFailDialog dialog=GetOrderFailDialog.newInstance();
            dialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dlg, int btnIndex) {
                    // Any button of the failure dialog restarts refreshing.
                    scheduleRefresh();
                }
            });

            dialog.showDialog(getFragmentManager(),"fail_Dialog");
        }
    }

    /**
     * 地图位置变更
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        /**
         * 定位成功时更新当前位置
         */
        boolean failed = LocationUtils.isInvalid(aMapLocation);
        if (!failed) {
            grabByTypeLayout.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.VISIBLE);
            this.location = aMapLocation;
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(aMapLocation.getCity());
            // 修改位置，避免距离从0 开始
            orderAdapter.updateLocation(aMapLocation);
            orderAdapter.notifyDataSetChanged();
        }

        // Runs on failed fixes too, using the last stored location, or 0,0 if none has been
        // stored.
        loadOrders();
    }

    // 立即刷新一次定位，之后每分钟刷新一次，同时也刷新了界面
    private void scheduleRefresh() {
        if (refreshHandler != null) {
            // Removing queued 1 messages first keeps one minute-long loop instead of stacking
            // several; the message sent without delay gets a fresh fix, which then reloads the
            // list.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 防止抢单后，数据没有被刷新的情况
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // 10001 is the code used when opening GrabOrderDetailAct; results for other codes are
        // ignored.
        if (requestCode == 10001) {
            // 刷新订单
            scheduleRefresh();
            return;
        }
    }

    @Override
    public void onResume() {
        // Must be false before the handler runs the message that scheduleRefresh posts below.
        this.paused = false;
        super.onResume();


        // 在resume的时候可以进行刷新，以处理自身的状态
        scheduleRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here the handler discards messages; a request already in flight still posts its
        // 5-second follow-up, which is then dropped.
        this.paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消未完成请求
        cancelPendingRequests();
        // Together with the removal of message 0 in cancelPendingRequests, this clears both
        // message kinds, so no queued callback runs after destruction.
        cancelScheduledRefresh();

        if (newOrderReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(newOrderReceiver);
        }
    }

    private void cancelScheduledRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
        }
    }

    // 取消未完成的请求
    private void cancelPendingRequests() {
        HttpClient.getInstance().cancel(ApiUrls.grabPoolQueryUrl);
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_grab_order_home_page;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    // 有新订单的时候进行订单刷新
    private final BroadcastReceiver newOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // scheduleRefresh gets a new fix and then reloads, so a new order shows up without
            // waiting for the next 5-second poll.
            if (TextUtils.equals(intent.getAction(), "new_order_broadcast")) {
                scheduleRefresh();
            }
        }
    };

    public void showLoading() {
        // Null until initHeadView runs; the guard turns an earlier call into a no-op.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            setLoadingDrawable();
        }
    }

    private void setLoadingDrawable() {
        // The drawable is set each time the spinner is shown and cleared in hideLoading, so the
        // image holds nothing while hidden.
        Drawable drawable= getResources().getDrawable(R.drawable.bg_loading);
        loadingImage.setImageDrawable(drawable);
    }


    @Override
    public void hideLoading() {
        if (loadingLayout != null) {
            loadingImage.setImageDrawable(null);
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
