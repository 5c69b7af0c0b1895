/*
 * Shows one grab-pool order on a map with its address, type and description, and lets the
 * electrician claim it. The order comes either as a ready "grab" object in the page params or as
 * an "orderId" whose detail is fetched once the location callback fires. The location fix, the
 * order and the map all meet in refreshMap, which places the order marker and, once both are
 * known, starts a driving route search whose result replaces the map contents. Claiming sends the
 * order id to the receive endpoint and shows a success or failure dialog, and both dialogs close
 * the page with RESULT_OK.
 */
package com.evvario.electrician.grab;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.bean.GrabDetailByIdReq;
import com.evvario.electrician.common.bean.GrabOrderReq;
import com.evvario.electrician.common.bean.GrabOrderRes;
import com.evvario.electrician.common.dialog.GetOrderFailDialog;
import com.evvario.electrician.common.dialog.GetOrderSucDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.overlay.DriveRouteOverlay;
import com.evvario.electrician.common.overlay.RideRouteOverlay;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.map.location.LocationUtils;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleBaoDianDetailAct;
import com.evvario.electrician.order.MyOrderEleExaminationDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;
import com.evvario.electrician.order.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.evvario.electrician.order.lease.MyOrderLeaseDetailAct;

/**
 * Registers itself both as the route search listener and as the location listener, so route
 * results and location fixes come back into this activity's callbacks.
 */
public class GrabOrderDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener,
        LocationUtils.LocationListener {
    private MapView mapView;
    private RouteSearch routeSearch;
    private RelativeLayout getOrderLayout;
    private TextView addrText;
    private TextView typeText;
    private TextView descText;
    private TextView distanceText;
    private ImageView grabButton;
    /**
     * Holds the first valid location fix; once set it is not replaced, so the distance and route
     * are computed from that one position.
     */
    private AMapLocation lastLocation;
    /**
     * Null until the order is known, either from the params or from the detail response; most
     * actions return early while it is null.
     */
    private GrabBean grabBean;
    /**
     * Only read when no "grab" object was passed, as the id for the detail request.
     */
    private String orderId;
    /**
     * Limits how often refreshMap asks for a location again while no fix is stored; requests go
     * out while the count is 0 or more, so starting at 5 allows up to six extra requests.
     */
    private int retryCount = 5;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_grab_order_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.s_i_grab, true);
        // Without params there is neither an order object nor an id to load, so the page closes
        // before any map or view setup.
        if (null == params) {
            finish();
            return;
        }
        mapView = findViewById(R.id.mapview);
        // mapView is created before the permission prompt, so the lifecycle forwarding below
        // has a map to drive whenever params are there.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        // Both the granted and the denied callback run the same setup, so the page works without
        // location permission, only without a fix to route from.
        BaseConfigManager.getInstance().with(this).request(new BaseConfigManager.PermissionCallback() {
            @Override
            public void onGranted() {
                initViews(savedInstanceState);
            }

            @Override
            public void onDenied() {
                initViews(savedInstanceState);
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void initViews(Bundle savedInstanceState) {
        getOrderLayout = findViewById(R.id.rl_get_order);
        addrText = findViewById(R.id.tv_order_addr);
        typeText = findViewById(R.id.tv_order_type);
        descText = findViewById(R.id.tv_order_desc);
        distanceText = findViewById(R.id.tv_order_Distance);
        grabButton = findViewById(R.id.iv_get_order);
        // The click goes to this activity's onClick, which routes the grab button to grabOrder.
        grabButton.setOnClickListener(this);

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        // A passed order object is shown at once; otherwise a full-page loading state stays until
        // requestOrderDetail's callback hides it.
        this.grabBean = params.getObjectParam("grab", GrabBean.class);
        if (this.grabBean == null) {
            showLoading(LOADING_PAGE);
            this.orderId = params.getStrParam("orderId");
        } else {
            getOrderLayout.setVisibility(View.VISIBLE);
            refreshMap();
            showOrderInfo();
        }
        // Requested in both cases: with an id the first location callback triggers the detail
        // request, and with an order object the fix enables the route.
        LocationHelper.getInstance().requestLocation(this);
    }

    /**
     * Expects grabBean and its contentJson to be set, since contentJson is read without a null
     * check.
     */
    private void showOrderInfo() {
        addrText.setText(grabBean.detailAddress);
        // Only the first non-null content block is used, checked in this order; when none is set,
        // the raw type string is shown and the description is left unchanged.
        if (grabBean.contentJson.callEleContent != null) {
            descText.setText(grabBean.contentJson.callEleContent.faultDescription);
            typeText.setText(grabBean.contentJson.callEleContent.faultType);
        } else if(grabBean.contentJson.powerGuaranteeContentJson!=null){
            // The power-guarantee description combines the service duration with the service date
            // formatted as year.month.day through a string resource.
            String serviceTime= DateUtils.formatTimestamp(grabBean.contentJson.powerGuaranteeContentJson.serviceTime,"yyyy.MM.dd");
            String title= getString(R.string.baodian_service_duration_and_time,grabBean.contentJson.powerGuaranteeContentJson.serviceDuration,serviceTime);
            descText.setText(title);
            typeText.setText(grabBean.contentJson.powerGuaranteeContentJson.getEquipment());
        } else if(grabBean.contentJson.chargingPileInstallContentJson!=null) {
            typeText.setText(grabBean.contentJson.chargingPileInstallContentJson.getPile());
        }else if(grabBean.contentJson.annualAgentOperationAndMaintenanceJson!=null) {
            typeText.setText(grabBean.contentJson.annualAgentOperationAndMaintenanceJson.getDesc());
        } else if(grabBean.contentJson.ammeterContentJson!=null) {
            // Ammeter text: with use "X" and months 3 the lease tip resource is filled with "X"
            // and "3"; with months 0 only "X" is shown; an empty use leaves the type text empty.
            String title="";
            if(!TextUtils.isEmpty(grabBean.contentJson.ammeterContentJson.ammeterUse)) {
                if(grabBean.contentJson.ammeterContentJson.months>0) {
                    title = context.getString(R.string.lease_grab_tip,grabBean.contentJson.ammeterContentJson.ammeterUse,grabBean.contentJson.ammeterContentJson.months+"");
                }else{
                    title=grabBean.contentJson.ammeterContentJson.ammeterUse;
                }
            }
            typeText.setText(title);
        }else {
            typeText.setText(grabBean.type);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_get_order) {
            grabOrder();
        }
        // The base class still gets the click after the grab button is handled, so its own click
        // handling keeps working.
        super.onClick(v);
    }

    private void requestOrderDetail() {
        // Without a stored fix the request still goes out with 0 as latitude and longitude.
        double lat = 0;
        double lng = 0;
        if (lastLocation != null) {
            lat = lastLocation.getLatitude();
            lng = lastLocation.getLongitude();
        }
        GrabDetailByIdReq idReq = new GrabDetailByIdReq();
        idReq.addParam("id", this.orderId);
        idReq.addParam("lat", "" + lat);
        idReq.addParam("lon", "" + lng);
        idReq.targetUrl = ApiUrls.grabPoolDetailUrl;
        // hideLoading runs first in both callbacks, so the page-level loading state ends whatever
        // the response is.
        HttpClient.getInstance().request(context, idReq, new HttpCallback<GrabBean>() {
            @Override
            public void onSuccess(GrabBean grabBean) throws Exception {
                hideLoading();
                // An empty response is shown as a failed grab, and that dialog then closes the
                // page.
                if (grabBean == null) {
                    showGrabResult(false, null);
                    return;
                }
                // An order that can no longer be grabbed either opens in the current user's own
                // order detail, when this user holds it, or is reported with the failure dialog.
                if (!grabBean.isGrabOrder()) {
                    if (grabBean.workerId == UserSession.getUserId()) {
                        BundleParamsBean bean = new BundleParamsBean();
                        bean.addParam("orderId", grabBean.id);
                        Class clzz = null;
                        // Order types 1 to 6 each map to one detail page; any other type returns
                        // here without navigating or closing this page.
                        if (grabBean.getOrderType() == 1) {
                            clzz = MyOrderCallEleDetailAct.class;
                        } else if (grabBean.getOrderType() == 2) {
                            clzz = MyOrderEleExaminationDetailAct.class;
                        } else if (grabBean.getOrderType() == 3) {
                            clzz = MyOrderEleInstallDetailAct.class;
                        } else if (grabBean.getOrderType() == 4) {
                            clzz = MyOrderEleBaoDianDetailAct.class;
                        }  else if (grabBean.getOrderType() == 5) {
                            clzz = MyOrderDaiYunWeiDetailAct.class;
                        } else if (grabBean.getOrderType() == 6) {
                            clzz = MyOrderLeaseDetailAct.class;
                        }
                        if (clzz == null) {
                            return;
                        }
                        NavigationUtil.startPage(context, clzz, bean);
                        // RESULT_OK tells the caller the order state changed before this page
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showGrabResult(false, null);
                    }
                    return;
                }
                // Only a grabbable order is stored and shown, which also makes later location
                // callbacks stop issuing detail requests.
                getOrderLayout.setVisibility(View.VISIBLE);
                GrabOrderDetailAct.this.grabBean = grabBean;
                refreshMap();
                showOrderInfo();
            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                hideLoading();
            }
        });
    }

    private void grabOrder() {
        // The button is clickable before a detail response arrives, so a click with no order does
        // nothing.
        if (grabBean == null) {
            return;
        }
        showLoading(LOADING_DIALOG);
        GrabOrderReq orderReq = new GrabOrderReq();
        orderReq.id = grabBean.id;
        orderReq.targetUrl = ApiUrls.grabPoolReceiveUrl;
        HttpClient.getInstance().request(context, orderReq, new HttpCallback<GrabOrderRes>() {
            @Override
            public void onSuccess(GrabOrderRes grabOrderRes) throws Exception {
                hideLoading();
                if (grabOrderRes == null) {
                    return;
                }
                // The order object is passed on so the success dialog can open that order's detail
                // page.
                showGrabResult(grabOrderRes.result, grabBean);
            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                // A failed claim request only ends the loading dialog; no result dialog is shown
                // and the page stays open.
                hideLoading();
            }
        });
    }

    /**
     * 抢单结果
     *
     * @param success true 抢单成功
     */
    private void showGrabResult(boolean success, GrabBean grabBean) {
        // The grab argument is read only in the success branch, which is why callers may pass null
        // when reporting a failure.
        if (success) {
            GetOrderSucDialog sucDialog = GetOrderSucDialog.newInstance();
            sucDialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int id) {
                    // Button id 1 opens the order's detail page; any other id just closes this
                    // page with RESULT_OK.
                    if (id == 1) {
                        BundleParamsBean bean = new BundleParamsBean();
                        bean.addParam("orderId", grabBean.id);
                        Class clzz = null;
                        if (grabBean.getOrderType() == 1) {
                            clzz = MyOrderCallEleDetailAct.class;
                        } else if (grabBean.getOrderType() == 2) {
                            clzz = MyOrderEleExaminationDetailAct.class;
                        } else if (grabBean.getOrderType() == 3) {
                            clzz = MyOrderEleInstallDetailAct.class;
                        } else if (grabBean.getOrderType() == 4) {
                            clzz = MyOrderEleBaoDianDetailAct.class;
                        }else if (grabBean.getOrderType() == 5) {
                            clzz = MyOrderDaiYunWeiDetailAct.class;
                        }else if (grabBean.getOrderType() == 6) {
                            clzz = MyOrderLeaseDetailAct.class;
                        }
                        // With an unmatched order type the handler returns here, so the page is
                        // neither given a result nor closed.
                        if (clzz == null) {
                            return;
                        }
                        NavigationUtil.startPage(context, clzz, bean);
                    }
                    setResult(RESULT_OK);
                    GrabOrderDetailAct.this.finish();
                }
            });

            sucDialog.showDialog(getSupportFragmentManager(), "suc_Dialog");
        } else {
            GetOrderFailDialog failDialog = GetOrderFailDialog.newInstance();
            failDialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int id) {
                    // Any button on the failure dialog closes the page with RESULT_OK, the same
                    // result the success path gives.
                    setResult(RESULT_OK);
                    GrabOrderDetailAct.this.finish();
                }
            });
            failDialog.showDialog(getSupportFragmentManager(), "fail_Dialog");
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The activity context is checked before any views or requests are touched.
        if (context == null) {
            return;
        }
        // An invalid fix is not stored, but it still lets the detail request below go out, using
        // 0/0 coordinates. Only the first valid fix is stored and shown, so the route is searched once.
        if (!LocationUtils.isInvalid(location) && lastLocation == null) {
            lastLocation = location;
            refreshMap();
        }
        // While no order is loaded, every location callback sends another detail request; once
        // requestOrderDetail stores a grabbable order this stops.
        if (grabBean == null && !TextUtils.isEmpty(orderId)) {
            requestOrderDetail();
        }
    }

    /**
     * 页面布局页面地图，定位信息
     */
    public void refreshMap() {
        // Called before the order is known by onLocationChanged, so it returns until there is
        // something to mark.
        if (grabBean == null) {
            return;
        }
        MarkerOptions mkOptions = new MarkerOptions();
        // The marker and camera move are repeated on each call; a later successful route result
        // clears them when it draws the route.
        Bitmap bd = BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker);
        mkOptions.icon(BitmapDescriptorFactory.fromBitmap(bd)).position(new LatLng(grabBean.lat, grabBean.lon));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(grabBean.lat, grabBean.lon), 18.0f));
        mapView.getMap().addMarker(mkOptions);
        // Without a fix the route cannot start, so another location request is sent and counted
        // against retryCount, and the next valid fix calls this method again.
        if (lastLocation == null) {
            if (retryCount < 0) {
                return;
            }
            LocationHelper.getInstance().requestLocation(this);
            retryCount--;
            return;
        }
        // The distance comes from the order data, not from the stored fix: a value of 1500 is
        // divided by 1000 and shown as "1.5".
        distanceText.setText(context.getString(R.string.s_distance_upper, NumberUtils.formatNumber(grabBean.distance / 1000f, "0.0")));
        // The route runs from the stored fix to the order coordinates with the default driving
        // strategy; the result arrives in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude()), new LatLonPoint(grabBean.lat, grabBean.lon)), RouteSearch.DrivingDefault, null, null, ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked here because a page closed for missing params skips onResume but still gets
        // onDestroy, before the map view was ever looked up.
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Any code other than CODE_AMAP_SUCCESS leaves the map untouched.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Only the first returned path is drawn; an empty or missing path list keeps the
            // existing marker on the map.
            if (driveRouteResult != null && CollectionUtil.size(driveRouteResult.getPaths()) > 0) {
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                // Clearing removes the earlier order marker too, and the overlay then draws the
                // route between the result's start and target positions.
                mapView.getMap().clear();// 清理地图上的所有覆盖物
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context, mapView.getMap(), drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisible(false);
                drivingRouteOverlay.setColorfulLine(false);
                drivingRouteOverlay.clearOverlays();
                drivingRouteOverlay.addToMap();
                // The camera is fitted to the whole route, replacing the close zoom set on the
                // order marker in refreshMap.
                drivingRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
        // Same handling as the driving result for a riding route: first path, cleared map, overlay
        // drawn and camera fitted to it.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null && rideRouteResult.getPaths().size() > 0) {
                RidePath path = rideRouteResult.getPaths().get(0);
                mapView.getMap().clear();// 清理地图上的所有覆盖物
                RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(), path,
                        rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());
                rideRouteOverlay.clearOverlays();
                rideRouteOverlay.addToMap();
                rideRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

    }
}
