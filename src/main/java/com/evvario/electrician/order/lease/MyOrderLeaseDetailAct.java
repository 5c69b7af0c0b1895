/*
 * Shows one lease order to an electrician and drives the actions its state allows. On create it
 * sets up the map and views, asks for location permission, and in either outcome creates the route
 * search and loads the order. Each load fills the header fields, picks the icon and buttons by
 * order state (6 survey, 8 meter install, 9 meter dismantle), and rebuilds the info area. Only the
 * first load places the order marker and plans a driving route from the device's position. Later
 * reloads, made after an action finishes, return the new status as the activity result. The
 * operaPanel form holds the action in progress; its callback releases the form and reloads.
 */
package com.evvario.electrician.order.lease;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.CancelOrderTagRes;
import com.evvario.electrician.common.bean.GrabDetailByIdReq;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.callback.ActionCallback;
import com.evvario.electrician.common.dialog.CancelServiceDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.AudioPlayer;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.map.location.LocationUtils;
import com.evvario.electrician.common.overlay.DriveRouteOverlay;
import com.evvario.electrician.common.overlay.RideRouteOverlay;

import java.util.ArrayList;

public class MyOrderLeaseDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener {
    private ImageView statusIcon;
    private TextView orderSnView;
    private TextView stateText;

    private TextView addTimeText;
    private TextView customerMobileText;
    private TextView callCustomerMobileText;
    private TextView cityDistrictText;
    private TextView customerAddrText;
    private TextView applyLeaseTimeText;
    private TextView leaseDurationText;

    private TextView operaButton;
    private TextView finishButton;

    private MapView mapView;
    /**
     * Created only inside the permission callback, so it is null until then.
     */
    private RouteSearch routeSearch;
    /**
     * The last valid device fix; it stays null until LocationHelper delivers one, and it is needed
     * before a route can be planned.
     */
    private AMapLocation location;
    private String orderId;
    /**
     * Null until the first successful load; the click handlers check it before reading the state.
     */
    private OrderDetailRes orderDetail;

    private int operaType;//操作面板类型：1 安装，2 拆除
    /**
     * Created by bindOrderState for states 6, 8 and 9, and set back to null by its own completion
     * callback before each reload.
     */
    private LeaseServiceForm operaPanel;
    private LeaseInfoBuilder leaseInfoBuilder;

    private LinearLayout infoContent;
    /**
     * Overlay holding the install or dismantle form; elePanelContent inside it is emptied whenever
     * a form is shown or cancelled.
     */
    private LinearLayout elePanel;
    private LinearLayout elePanelContent;
    private TextView elePanelCommitView;
    private View bottomOperaBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.s_i_order_detail, true);
        // Without params the method returns before the map and views exist, which is why the
        // lifecycle methods check mapView for null.
        if (params == null) return;
        initMap(savedInstanceState);
        initViews();
        // Granted and denied both lead to the same setup, so the order always loads; a refusal can
        // only affect whether a location fix arrives.
        BaseConfigManager.getInstance().with(this).request(new BaseConfigManager.PermissionCallback() {
            @Override
            public void onGranted() {
                initRouteAndLoad(savedInstanceState);
            }

            @Override
            public void onDenied() {
                initRouteAndLoad(savedInstanceState);
            }
        }, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * 初始化线路规划和网路加载
     */
    private void initRouteAndLoad(Bundle savedInstanceState) {
        this.routeSearch = new RouteSearch(this);
        this.routeSearch.setRouteSearchListener(this);
        this.orderId = params.getStrParam("orderId");
        // Passing true makes this first load also draw the order marker and route instead of
        // setting a result.
        loadOrderDetail(true);
    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapview);
        // The MapView needs the saved state here; onResume, onPause, onSaveInstanceState and
        // onDestroy forward the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
    }

    private void initViews() {
        statusIcon = findViewById(R.id.iv_order_state);
        orderSnView = findViewById(R.id.tv_order_sn);
        stateText = findViewById(R.id.tv_order_state);

        addTimeText = findViewById(R.id.tv_order_add_time);
        cityDistrictText = findViewById(R.id.tv_order_city_district);
        customerMobileText = findViewById(R.id.tv_customer_mobile);
        callCustomerMobileText = findViewById(R.id.tv_call_customer_mobile);
        customerAddrText = findViewById(R.id.tv_customer_addr);
        applyLeaseTimeText = findViewById(R.id.tv_order_apply_lease_time);
        leaseDurationText = findViewById(R.id.tv_order_lease_duration);

        operaButton = findViewById(R.id.tv_order_electrician_opera);
        finishButton = findViewById(R.id.tv_order_opart_finish);
        bottomOperaBar = findViewById(R.id.ll_order_opera_bottom);
        // The activity itself handles every click, and onClick dispatches on the view id.
        callCustomerMobileText.setOnClickListener(this);
        operaButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        finishButton.setVisibility(View.GONE);
        customerMobileText.setOnClickListener(this);
        customerAddrText.setOnClickListener(this);

        infoContent = findViewById(R.id.ll_info_content);
        elePanel = findViewById(R.id.ll_ele_opera);
        elePanelContent = findViewById(R.id.ll_ele_opera_content);
        findViewById(R.id.tv_ele_opera_cancel).setOnClickListener(this);
        elePanelCommitView = findViewById(R.id.tv_ele_opera_commit);
        elePanelCommitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_order_electrician_opera:
                if (orderDetail == null) return;
                // One button with three meanings: cancel in state 6, install panel in state 8,
                // dismantle panel in state 9; any other state does nothing.
                if (orderDetail.getOrderState() == 6) {
                    //取消服务
                    showCancelDialog();
                } else if (orderDetail.getOrderState() == 8) {
                    //电表安装
                    showInstallPanel();
                } else if (orderDetail.getOrderState() == 9) {
                    //拆除电表
                    showDismantlePanel();
                }
                break;
            case R.id.tv_order_opart_finish:
                if (orderDetail == null) return;
                if (orderDetail.getOrderState() == 6) {
                    if (operaPanel != null) {
                        // The finish button acts only in state 6, where it submits the survey form
                        // shown in the info area.
                        operaPanel.commitSurvey(orderDetail.id);
                    }
                }
                break;
            // Submits with the operaType set by the last panel shown: 1 for install, 2 for
            // dismantle.
            case R.id.tv_ele_opera_commit:
                //提交安装或拆除
                if (operaPanel != null)
                    operaPanel.submitService(operaType, orderDetail.id);
                break;
            case R.id.tv_ele_opera_cancel:
                // Cancelling discards the form views and hides the panel but keeps operaPanel, so
                // the panel can be opened again.
                elePanelContent.removeAllViews();
                elePanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 电表安装布局
     */
    private void showInstallPanel() {
        // operaPanel was created by bindOrderState for state 8, the only state that leads here.
        operaType = 1;
        // Old content is cleared first so repeated taps do not stack copies of the form.
        elePanelContent.removeAllViews();
        operaPanel.inflateStartServiceView(context, elePanelContent);
        elePanelCommitView.setText("提交");
        elePanel.setVisibility(View.VISIBLE);
    }

    private void showDismantlePanel() {
        operaType = 2;
        elePanelContent.removeAllViews();
        operaPanel.inflateEndServiceView(context, elePanelContent);
        elePanelCommitView.setText("提交");
        elePanel.setVisibility(View.VISIBLE);
    }

    /**
     * updateMap is true only for the first load; false marks a reload after an action, which
     * returns the status to the caller instead.
     */
    private void loadOrderDetail(final boolean updateMap) {
        showLoading(LOADING_DIALOG);
        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = ApiUrls.orderDetailUrl;
        req.addParam("id", orderId);
        HttpClient.getInstance().request(context, req, new HttpCallback<OrderDetailRes>() {
            @Override
            public void onSuccess(OrderDetailRes o) {
                hideLoading();
                // On a null response a toast is shown and the screen keeps its previous data.
                if (o == null) {
                    ToastUtil.showToast(R.string.get_orderdetail_fail);
                    return;
                }
                orderDetail = o;
                bindOrderInfo();
                if (updateMap) {
                    showLocationMarker();
                } else {
                    Intent intent = new Intent();
                    // The result carries the new status text so the screen that opened this one
                    // can read it.
                    intent.putExtra("orderState", orderDetail.status);
                    setResult(Activity.RESULT_OK, intent);
                }
            }

            @Override
            public void onFailure(int i, Object o) {
                // On failure the loader is only hidden; the previously bound data stays on screen.
                hideLoading();
            }
        });
    }

    private void bindOrderInfo() {
        // ammeterContentJson is also read below without its own check, so it must be present
        // whenever contentJson is.
        if (orderDetail == null || orderDetail.contentJson == null) return;
        orderSnView.setText(getString(R.string.order_service_sn_tip, orderDetail.number));
        addTimeText.setText(DateUtils.formatTimestamp(orderDetail.createTime, "yyyy.MM.dd HH:mm:ss"));
        cityDistrictText.setText(orderDetail.city + orderDetail.district);
        customerMobileText.setText(orderDetail.phone);
        customerAddrText.setText(orderDetail.detailAddress);
        // Uses the same createTime as the add time, formatted only down to minutes.
        applyLeaseTimeText.setText(DateUtils.formatTimestamp(orderDetail.createTime, "yyyy.MM.dd HH:mm"));
        // For example, months 6 shows "6个月".
        leaseDurationText.setText(orderDetail.contentJson.ammeterContentJson.months + "个月");

        bindOrderState();
    }

    private void bindOrderState() {
        if (orderDetail == null) return;
        stateText.setText(orderDetail.status);
        // The views live across reloads, so the bar, the finish button and the button colours are
        // reset to defaults before the state-specific branch changes them.
        bottomOperaBar.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        operaButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        operaButton.setBackgroundResource(R.drawable.bg_96db6c_to_0dba54_8);
        // Emptied so that the survey form or the lease block from a previous bind is not stacked
        // again.
        infoContent.removeAllViews();
        // State 6 puts the survey form in the info area and returns early, so the lease block from
        // LeaseInfoBuilder is not added for this state.
        if (orderDetail.getOrderState() == 6) {
            operaPanel = new LeaseServiceForm();
            operaPanel.inflateSurveyView(context, orderDetail, infoContent);
            operaPanel.setCallback(new ActionCallback() {
                @Override
                public void onActionDone() {
                    // The form is released and cleared before reloading, so the next bind starts
                    // from a fresh form.
                    operaPanel.release();
                    operaPanel = null;
                    loadOrderDetail(false);
                }
            });
            statusIcon.setImageResource(R.mipmap.icon_order_check);
            operaButton.setText("取消服务");
            operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
            operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            finishButton.setText("确认服务");
            finishButton.setVisibility(View.VISIBLE);
            return;
        } else if (orderDetail.getOrderState() == 8) {
            operaPanel = new LeaseServiceForm();
            // States 8 and 9 share the same callback, which also hides the overlay panel before
            // reloading.
            operaPanel.setCallback(new ActionCallback() {
                @Override
                public void onActionDone() {
                    operaPanel.release();
                    operaPanel = null;
                    elePanel.setVisibility(View.GONE);
                    loadOrderDetail(false);
                }
            });
            statusIcon.setImageResource(R.mipmap.icon_order_setting_service_time);
            operaButton.setText("电表安装");
        } else if (orderDetail.getOrderState() == 9) {
            operaPanel = new LeaseServiceForm();
            operaPanel.setCallback(new ActionCallback() {
                @Override
                public void onActionDone() {
                    operaPanel.release();
                    operaPanel = null;
                    elePanel.setVisibility(View.GONE);
                    loadOrderDetail(false);
                }
            });
            statusIcon.setImageResource(R.mipmap.icon_order_is_service);
            operaButton.setText("拆除电表");
        } else if (orderDetail.getOrderState() == 7) {
            statusIcon.setImageResource(R.mipmap.icon_order_is_service);
            bottomOperaBar.setVisibility(View.GONE);
        } else if (orderDetail.getOrderState() == 10) {
            statusIcon.setImageResource(R.mipmap.icon_order_go_pay);
            bottomOperaBar.setVisibility(View.GONE);
        } else if (TextUtils.equals(orderDetail.status, "待评价")) {
            statusIcon.setImageResource(R.mipmap.icon_order_no_commter) ;
            bottomOperaBar.setVisibility(View.GONE);
        } else if (TextUtils.equals(orderDetail.status, "已评价")) {
            statusIcon.setImageResource(R.mipmap.icon_order_had_commter);
            bottomOperaBar.setVisibility(View.GONE);
        } else {
            statusIcon.setImageResource(R.mipmap.icon_order_cancel);
            bottomOperaBar.setVisibility(View.GONE);
        }
        //显示信息
        leaseInfoBuilder = new LeaseInfoBuilder();
        // Reached for every state except 6.
        leaseInfoBuilder.addLeaseInfoView(context, orderDetail, infoContent);
    }

    /**
     * 显示取消弹框
     */
    private void showCancelDialog() {
        // The cancel reason tags are fetched first; the dialog is built only after they arrive.
        showLoading(LOADING_DIALOG);
        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = ApiUrls.leaseCancelTagsUrl;
        req.addParam("id", orderId);
        HttpClient.getInstance().request(context, req, new HttpCallback<CancelOrderTagRes>() {
            @Override
            public void onSuccess(CancelOrderTagRes o) {
                hideLoading();
                if (o == null) return;
                CancelServiceDialog dialog = CancelServiceDialog.newInstanceWithTags(orderDetail.id, orderDetail.type, (ArrayList) o.result);
                dialog.setCallback(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int button) {
                        // Button 2 triggers a reload without a map update, which also sets the
                        // activity result.
                        if (button == 2)
                            loadOrderDetail(false);
                    }
                });
                dialog.showDialog(getSupportFragmentManager(), "cancel_service");
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are passed on, and only to a form that still exists; they hold the
        // photos the form asked for.
        if (resultCode != Activity.RESULT_OK) return;
        if (operaPanel != null)
            operaPanel.handlePhotoResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_lease_detail;
    }

    /**
     * 重新定位
     */
    private void showLocationMarker() {
        // Each pass re-centres at zoom 18 on the order and adds its marker, even on the second
        // pass after a fix arrives.
        if (orderDetail == null) return;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker_small)))
                .position(new LatLng(orderDetail.lat, orderDetail.lon));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(orderDetail.lat, orderDetail.lon), 18.0F));
        mapView.getMap().addMarker(markerOptions);
        // No fix yet: ask for one; a valid fix comes back here.
        if (location == null) {
            // The callback calls this method again with location set, so that pass skips the
            // request and plans the route; invalid fixes leave location null and end the flow.
            LocationHelper.getInstance().requestLocation(fix -> {
                if (!LocationUtils.isInvalid(fix)) {
                    location = fix;
                    showLocationMarker();
                }
            });
            return;
        }
        // Plans a default driving route from the device to the order, with no waypoints or avoid
        // areas; the result arrives in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(location.getLatitude(), location.getLongitude()), new LatLonPoint(orderDetail.lat, orderDetail.lon)), RouteSearch.DrivingDefault, null, null, ""));
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {// 返回正确
            // Only the first path is drawn; a failed search or no paths leaves the marker-only
            // map.
            if (driveRouteResult != null && CollectionUtil.size(driveRouteResult.getPaths()) > 0) {
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                // Clearing removes the marker added earlier, so the route overlay replaces it.
                mapView.getMap().clear();
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context, mapView.getMap(), drivePath,
                        driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos(), null);
                // The overlay's own markers are hidden and the line is single-coloured; zoomToSpan
                // then fits the whole route on screen.
                drivingRouteOverlay.setMarkersVisible(false);
                drivingRouteOverlay.setColorfulLine(false);
                drivingRouteOverlay.clearOverlays();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {// 返回正确
            if (rideRouteResult != null && rideRouteResult.getPaths() != null) {
                if (rideRouteResult.getPaths().size() > 0) {
                    RidePath ridePath = rideRouteResult.getPaths().get(0);
                    mapView.getMap().clear();// 清理地图上的所有覆盖物
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(), ridePath, rideRouteResult.getStartPos(),
                            rideRouteResult.getTargetPos());
                    rideRouteOverlay.clearOverlays();
                    rideRouteOverlay.addToMap();
                    rideRouteOverlay.zoomToSpan();
                }
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio is paused whenever the screen leaves the foreground, and the shared player is
        // released in onDestroy.
        AudioPlayer.getInstance().pause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
        AudioPlayer.getInstance().release();
        // Clears the static pay listener so it no longer points at anything tied to this screen.
        WXPayEntryBaseActivity.payListener = null;
    }
}
