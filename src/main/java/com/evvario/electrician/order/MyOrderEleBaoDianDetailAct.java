/*
 * Shows one power-guarantee order to an electrician and moves it through its states: appointing a
 * time, surveying, choosing costs, collecting payment, starting and ending service, and handing
 * the order to another electrician. Every action posts a request through HttpClient and then calls
 * requestOrderDetail(false), which rebinds the views from a fresh OrderDetailRes and returns the
 * new status to the caller through setResult. orderDetail is the state that all handlers read.
 * updateOrderState turns its numeric state into an icon and two button labels, and onClick
 * branches on the same numbers, so the two must change together. On first load the map marks the
 * order position, gets a device location fix and draws a driving route to the order. The cost
 * panel is filled from what the goods-choosing screen returns, and submitChooseGoods posts it.
 */
package com.evvario.electrician.order;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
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
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.baselib.pay.listener.PayResultListener;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.PhoneUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.BaoDianChooseGoodsAdapter;
import com.evvario.electrician.common.adapter.BaoDianGoodsAdapter;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.ElectricianBaoDianGoodsRes;
import com.evvario.electrician.common.bean.GoodBean;
import com.evvario.electrician.common.bean.GrabDetailByIdReq;
import com.evvario.electrician.common.bean.GrabOrderRes;
import com.evvario.electrician.common.bean.OrderCommitGoodsReq;
import com.evvario.electrician.common.bean.OrderCommitOrderServiceTimeReq;
import com.evvario.electrician.common.bean.OrderCommitOrderStateReq;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.bean.OrderPayByCodeReq;
import com.evvario.electrician.common.bean.OrderPayByCodeRes;
import com.evvario.electrician.common.bean.OrderWXPayRes;
import com.evvario.electrician.common.dialog.CancelServiceDialog;
import com.evvario.electrician.common.dialog.DatePickerDialog;
import com.evvario.electrician.common.dialog.OrderGoPayDialog;
import com.evvario.electrician.common.dialog.OrderServiceStateDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.TransferActionFailDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.OrderTransferHelper;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.common.overlay.DriveRouteOverlay;
import com.evvario.electrician.common.overlay.RideRouteOverlay;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.map.location.LocationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 保电订单详情
 */
public class MyOrderEleBaoDianDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener, PayResultListener, LocationUtils.LocationListener, OrderTransferHelper.OrderTransferListener {
    /**
     * Header views, filled by bindOrderData; tvShowElecKhh shows the same elec_khh value that is
     * also written into etElecKhh.
     */
    private TextView tvOrderSn, tvShowElecKhh;
    private TextView tvOrderState;
    private TextView tvOrderAddTime, tvOrderCityDistrict;
    private TextView tvCustomerName;
    private TextView tvCustomerMobile;
    private TextView tvCallCustomerMobile;
    private TextView tvCustomerAddr;
    private TextView tvOrderBaidianType;//保电设备
    private TextView tvOrderBaidianDuration;//保电时长
    private TextView tvOrderBaidianTime;//保电时间
    /**
     * Set by updateAppointTime to the appointed or not-appointed label.
     */
    private TextView tvOrderServiceTimeState;
    private TextView tvOrderServiceTime;
    private TextView tvOrderFrom;
    private ImageView ivOrderState;
    /**
     * Hidden by updateAppointTime while the order has no appointment time.
     */
    private View llServiceTime;
    /**
     * Hidden by bindOrderData when the order carries no goods.
     */
    private LinearLayout llServiceGoods;
    private RecyclerView rvServiceGoods;
    /**
     * Price cell of the footer row built in initServiceGoodsFooter, not a view of the activity
     * layout; it shows calcServiceGoodsTotal.
     */
    private TextView tvServiceGoodsTotal;
    private BaoDianGoodsAdapter serviceGoodsAdapter;
    /**
     * Holds the two action buttons; updateOrderState hides it for states that offer no action.
     */
    private View llOrderOperaBottom;
    /**
     * Primary action button. Its text and style come from updateOrderState, and onClick picks its
     * action by the same state number.
     */
    private TextView tvOrderElectricianOpera;
    /**
     * Second action button; updateOrderState shows it only in states 2, 3, 6 and 10, and for state
     * 2 only where it has a label to show.
     */
    private TextView tvOrderOpartFinish;

    /**
     * Product returned by the goods-choosing screen, set in onActivityResult; calcChooseGoodsTotal
     * returns a zero total while it is null.
     */
    private ElectricianBaoDianGoodsRes.BaoDianGoods chooseBaoDianGoods;
    /**
     * Overlay panel that shows the chosen cost before it is submitted; the back button, a tap on
     * its background or a successful submit hides it.
     */
    private RelativeLayout llChooseGoods;
    private RecyclerView rvChooseServiceGoods;
    private EditText etElecKhh;
    /**
     * After initChooseGoods runs, tvChooseGoodsPrice refers to the price cell of the choose-goods
     * footer row, which refreshChooseGoods updates.
     */
    private TextView tvBaodianCostTip, tvBaodianCostTip2, tvChooseGoodsPrice;
    private BaoDianChooseGoodsAdapter chooseGoodsAdapter;
    /**
     * Cost draft that submitChooseGoods sends. It is created lazily from the order content or from
     * the goods-screen result, and it is kept across reloads of the order.
     */
    private OrderCommitGoodsReq.PowerGuaranteeCost powerGuaranteeCost;
    /**
     * Read from the launch params in initRouteSearch and used as the order id in every request
     * below.
     */
    private String orderId;
    /**
     * Created only after the permission callback; showLocationMarker starts the driving route
     * search with it.
     */
    private RouteSearch routeSearch;
    /**
     * Last valid location fix. While it is null, showLocationMarker asks for a location instead of
     * searching for a route.
     */
    private AMapLocation myLocation;
    private MapView mapView;
    /**
     * Null until the first successful load, which is why most handlers return early when it is
     * null.
     */
    private OrderDetailRes orderDetail;
    /**
     * Start value for the date picker. updateAppointTime computes it, and a picked date replaces
     * it.
     */
    private Calendar appointCalendar;
    /**
     * Chooses between the transfer-detail and the order-detail request. It is cleared once the
     * transfer has been accepted, so later reloads use the normal endpoint.
     */
    private boolean isTransfer;
    /**
     * How many location requests showLocationMarker may still make. The post-decrement test allows
     * five in total from the start value of 5.
     */
    private int retryCount = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without launch params there is no order id, so the screen keeps only its title and
        // mapView stays null; the lifecycle overrides below check for that null.
        super.onCreate(savedInstanceState);
        initTitle(R.string.s_i_order_detail, true);
        if (params == null) {
            return;
        }
        // The map is created with the saved state and the views are looked up before any data
        // arrives, because bindOrderData and onClick use these fields without null checks.
        initMap(savedInstanceState);
        initViews();

        // Location permission is requested, but both the granted and the denied callback go on to
        // initRouteSearch, so the order loads either way.
        BaseConfigManager.getInstance().with(this).request(new BaseConfigManager.PermissionCallback() {
            @Override
            public void onGranted() {
                initRouteSearch(savedInstanceState);
            }

            @Override
            public void onDenied() {
                initRouteSearch(savedInstanceState);
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Header, goods list and cost panel are wired in that order; each part only looks up its own
     * views.
     */
    private void initViews() {
        initTopViews();
        initServiceGoods();
        initChooseGoods();
    }

    /**
     * 初始化顶部控件
     */
    private void initTopViews() {
        ivOrderState = findViewById(R.id.iv_order_state);
        tvOrderSn = findViewById(R.id.tv_order_sn);
        tvOrderState = findViewById(R.id.tv_order_state);
        tvShowElecKhh = findViewById(R.id.tv_show_elec_khh);
        tvOrderAddTime = findViewById(R.id.tv_order_add_time);
        tvOrderCityDistrict = findViewById(R.id.tv_order_city_district);
        tvOrderFrom = findViewById(R.id.tv_order_from);
        tvCustomerName = findViewById(R.id.tv_customer_name);
        tvCustomerMobile = findViewById(R.id.tv_customer_mobile);
        tvCallCustomerMobile = findViewById(R.id.tv_call_customer_mobile);
        tvCustomerAddr = findViewById(R.id.tv_customer_addr);
        tvOrderBaidianType = findViewById(R.id.tv_order_baidian_type);
        tvOrderBaidianDuration = findViewById(R.id.tv_order_baidian_duration);
        tvOrderBaidianTime = findViewById(R.id.tv_order_baidian_time);
        tvOrderServiceTimeState = findViewById(R.id.tv_order_service_time_state);
        tvOrderServiceTime = findViewById(R.id.tv_order_service_time);
        llServiceTime = findViewById(R.id.ll_service_time);
        tvOrderElectricianOpera = findViewById(R.id.tv_order_electrician_opera);
        tvOrderOpartFinish = findViewById(R.id.tv_order_opart_finish);
        llOrderOperaBottom = findViewById(R.id.ll_order_opera_bottom);

        // Each listener routes to onClick in this class. The second button starts hidden until
        // updateOrderState picks a state that needs it.
        tvCallCustomerMobile.setOnClickListener(this);
        tvOrderElectricianOpera.setOnClickListener(this);
        tvOrderOpartFinish.setOnClickListener(this);
        tvOrderOpartFinish.setVisibility(View.GONE);
        tvCustomerMobile.setOnClickListener(this);
        tvCustomerAddr.setOnClickListener(this);
    }

    /**
     * 初始化保电产品
     */
    private void initServiceGoods() {
        // Read-only list of the goods already on the order, framed by a header row with column
        // titles and a footer row with the total.
        llServiceGoods = findViewById(R.id.ll_service_goods);
        rvServiceGoods = findViewById(R.id.rv_service_goods);
        serviceGoodsAdapter = new BaoDianGoodsAdapter();
        rvServiceGoods.setAdapter(serviceGoodsAdapter);
        // The list is static: nested scrolling and item animation are off, and setNewData in
        // bindOrderData replaces it as a whole.
        rvServiceGoods.setNestedScrollingEnabled(false);
        rvServiceGoods.setAnimation(null);
        rvServiceGoods.setLayoutManager(new LinearLayoutManager(context));
        // Load-more is off because the order's goods arrive as one complete list.
        serviceGoodsAdapter.setEnableLoadMore(false);
        initServiceGoodsFooter();
    }

    /**
     * 选择产品和时间
     */
    private void initChooseGoods() {
        // A tap on the dim background closes the panel. The content area gets its own listener, so
        // taps on it are consumed there and do not reach the background; onClick passes them to
        // super.onClick.
        llChooseGoods = findViewById(R.id.ll_choose_goods);
        llChooseGoods.setOnClickListener(this);
        etElecKhh = findViewById(R.id.et_elec_khh);
        findViewById(R.id.ll_choose_goods_content).setOnClickListener(this);
        tvChooseGoodsPrice = findViewById(R.id.tv_choose_goods_price);
        rvChooseServiceGoods = findViewById(R.id.rv_choose_service_goods);
        chooseGoodsAdapter = new BaoDianChooseGoodsAdapter();
        rvChooseServiceGoods.setAdapter(chooseGoodsAdapter);
        rvChooseServiceGoods.setNestedScrollingEnabled(false);
        rvChooseServiceGoods.setAnimation(null);
        rvChooseServiceGoods.setLayoutManager(new LinearLayoutManager(context));
        chooseGoodsAdapter.setEnableLoadMore(false);

        // Back closes the panel, submit posts the cost draft, and choose-goods opens the goods
        // screen again with the current draft.
        findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        findViewById(R.id.tv_order_choose_goods_submit).setOnClickListener(this);
        findViewById(R.id.tv_order_choose_goods).setOnClickListener(this);

        // 商品列表头部
        View head = View.inflate(context, R.layout.item_baodian_choose_good_finish_view, null);
        TextView good_name_g = head.findViewById(R.id.tv_good_name);
        TextView good_num_g = head.findViewById(R.id.tv_good_num);
        TextView good_price_g = head.findViewById(R.id.tv_good_price);
        good_name_g.setTextColor(getResources().getColor(R.color.color_737c83));
        good_num_g.setTextColor(getResources().getColor(R.color.color_737c83));
        good_price_g.setTextColor(getResources().getColor(R.color.color_737c83));
        good_name_g.setText("保电设备");
        good_num_g.setText("保电时长");
        good_price_g.setText("费用");
        chooseGoodsAdapter.addHeaderView(head);

        // 商品列表尾部
        View foot = View.inflate(context, R.layout.item_baodian_good_finish_foot_view, null);
        TextView good_name_f = foot.findViewById(R.id.tv_good_name);
        tvBaodianCostTip = foot.findViewById(R.id.tv_baodian_cost_tip);
        tvBaodianCostTip2 = foot.findViewById(R.id.tv_baodian_cost_tip2);
        tvChooseGoodsPrice = foot.findViewById(R.id.tv_good_price);
        tvChooseGoodsPrice.setTextColor(getResources().getColor(R.color.color_ff6a62));
        tvChooseGoodsPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvChooseGoodsPrice.getPaint().setFakeBoldText(true);
        good_name_f.setText("合计");
        good_name_f.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        foot.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
        chooseGoodsAdapter.addFooterView(foot);

    }

    /**
     * The panel opens only once an order has loaded, since submitting it needs orderDetail.
     */
    private void showChooseGoods() {
        if (orderDetail == null) {
            return;
        }
        llChooseGoods.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the header and the total footer for the order's goods list. Both rows inflate the
     * same item layout, and only the footer's price cell is kept for later updates.
     */
    private void initServiceGoodsFooter() {
        // 商品列表头部
        View head = View.inflate(context, R.layout.item_baodian_good_finish_view, null);
        TextView good_name_g = head.findViewById(R.id.tv_good_name);
        TextView good_num_g = head.findViewById(R.id.tv_good_num);
        TextView good_price_g = head.findViewById(R.id.tv_good_price);
        good_name_g.setTextColor(getResources().getColor(R.color.color_737c83));
        good_num_g.setTextColor(getResources().getColor(R.color.color_737c83));
        good_price_g.setTextColor(getResources().getColor(R.color.color_737c83));
        good_name_g.setText("保电设备");
        good_num_g.setText("保电时长");
        good_price_g.setText("费用");
        serviceGoodsAdapter.addHeaderView(head);
        // 商品列表尾部
        View foot = View.inflate(context, R.layout.item_baodian_good_finish_view, null);
        TextView good_name_f = foot.findViewById(R.id.tv_good_name);
        tvServiceGoodsTotal = foot.findViewById(R.id.tv_good_price);
        tvServiceGoodsTotal.setTextColor(getResources().getColor(R.color.color_ff6a62));
        tvServiceGoodsTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvServiceGoodsTotal.getPaint().setFakeBoldText(true);
        good_name_f.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        good_name_f.setText("合计");
        foot.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
        serviceGoodsAdapter.addFooterView(foot);
    }

    /**
     * MapView needs the activity lifecycle forwarded to it. onCreate is forwarded here, and the
     * resume, pause, save-state and destroy overrides below forward the rest; the zoom buttons are
     * hidden.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * The three guards leave every view unchanged, state buttons included, when the order has no
     * power-guarantee content JSON.
     */
    private void bindOrderData() {
        if (orderDetail == null) {
            return;
        }
        if (orderDetail.contentJson == null) {
            return;
        }
        if (orderDetail.contentJson.powerGuaranteeContentJson == null) {
            return;
        }

        // Order number goes through a string resource, and the creation timestamp is formatted to
        // the second.
        tvOrderSn.setText(getString(R.string.order_service_sn_tip, orderDetail.number));
        tvOrderAddTime.setText(DateUtils.formatTimestamp(orderDetail.createTime, "yyyy.MM.dd HH:mm:ss"));
        tvOrderCityDistrict.setText(orderDetail.city + orderDetail.district);
        // An empty customer number leaves both views with whatever text they already had.
        if (!TextUtils.isEmpty(orderDetail.elec_khh)) {
            etElecKhh.setText(orderDetail.elec_khh);
            tvShowElecKhh.setText(orderDetail.elec_khh);
        }
        tvOrderBaidianType.setText(orderDetail.contentJson.powerGuaranteeContentJson.getEquipment());
        tvOrderBaidianDuration.setText(orderDetail.contentJson.powerGuaranteeContentJson.getServiceDuration());
        tvOrderBaidianTime.setText(orderDetail.contentJson.powerGuaranteeContentJson.getServiceTime());
        // Buttons and the status icon are refreshed on every bind, so each reload after an action
        // shows the next step.
        updateOrderState();

        // CollectionUtil.size covers both a null and an empty goods list, and either one hides the
        // section.
        if (CollectionUtil.size(orderDetail.goods) == 0) {
            llServiceGoods.setVisibility(View.GONE);
        } else {
            llServiceGoods.setVisibility(View.VISIBLE);
            serviceGoodsAdapter.setNewData(orderDetail.goods);
            tvServiceGoodsTotal.setText(calcServiceGoodsTotal());
        }
        // A missing customer name is shown as asterisks.
        if (TextUtils.isEmpty(orderDetail.personName)) {
            tvCustomerName.setText("***");
        } else {
            tvCustomerName.setText(orderDetail.personName);
        }
        tvCustomerMobile.setText(orderDetail.phone);
        tvCustomerAddr.setText(orderDetail.detailAddress);
        tvOrderFrom.setText(orderDetail.creatWay);

        // Runs last so the date picker starts from the freshly loaded appointment time.
        updateAppointTime();
    }

    /**
     * Maps the numeric order state to the status icon and the two bottom buttons; onClick must
     * stay in step with these branches.
     */
    private void updateOrderState() {
        if (orderDetail == null) {
            return;
        }
        // A state-2 order in transfer shows the transfer status text; every other order shows the
        // server status string.
        if (orderDetail.getOrderState() == 2 && orderDetail.transfer && orderDetail.transferInfo != null) {
            tvOrderState.setText(orderDetail.transferInfo.transferStatus);
        } else {

            tvOrderState.setText(orderDetail.status);
        }
        // Defaults are reset on every call because the same views are reused across reloads, and
        // each branch overrides only what differs. States 11 and 7, for example, keep the
        // white-on-gradient primary button and the hidden second button.
        llOrderOperaBottom.setVisibility(View.VISIBLE);
        tvOrderOpartFinish.setVisibility(View.GONE);
        tvOrderElectricianOpera.setTextColor(getResources().getColor(R.color.color_ffffff));
        tvOrderElectricianOpera.setBackgroundResource(R.drawable.bg_96db6c_to_0dba54_8);
        if (orderDetail.getOrderState() == 2) {
            ivOrderState.setImageResource(R.mipmap.icon_order_setting_service_time);
            // The user who started the transfer decides the buttons. A receiver gets reject and
            // accept, and the sender gets only cancel; onClick maps the same split to transfer
            // types 2, 3 and 1.
            if (orderDetail.transfer) { // 流转订单
                if (orderDetail.transferInfo != null) {
                    if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                        tvOrderElectricianOpera.setText("拒绝流转");
                        tvOrderElectricianOpera.setTextColor(getResources().getColor(R.color.color_0dba54));
                        tvOrderElectricianOpera.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                        tvOrderOpartFinish.setText("接受流转");
                        tvOrderOpartFinish.setVisibility(View.VISIBLE);
                    } else { // 我发起的流转
                        tvOrderElectricianOpera.setTextColor(getResources().getColor(R.color.color_0dba54));
                        tvOrderElectricianOpera.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                        tvOrderElectricianOpera.setText("取消流转");
                    }
                }
            } else {
                // A state-2 order that is not in transfer offers a transfer to another electrician
                // and an immediate appointment.
                tvOrderElectricianOpera.setText("流转");
                tvOrderElectricianOpera.setTextColor(getResources().getColor(R.color.color_0dba54));
                tvOrderElectricianOpera.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                tvOrderOpartFinish.setText("立即预约");
                tvOrderOpartFinish.setVisibility(View.VISIBLE);
            }
        } else if (orderDetail.getOrderState() == 3) {
            // An appointed order offers a change of time or the start of the survey.
            ivOrderState.setImageResource(R.mipmap.icon_order_need_go);
            tvOrderElectricianOpera.setText("修改预约时间");
            tvOrderElectricianOpera.setTextColor(getResources().getColor(R.color.color_0dba54));
            tvOrderElectricianOpera.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            tvOrderOpartFinish.setText("开始勘察");
            tvOrderOpartFinish.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 6) {
            // After the survey the order offers cancelling the service or choosing the cost.
            ivOrderState.setImageResource(R.mipmap.icon_order_check);
            tvOrderElectricianOpera.setText("取消服务");
            tvOrderElectricianOpera.setTextColor(getResources().getColor(R.color.color_0dba54));
            tvOrderElectricianOpera.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            tvOrderOpartFinish.setText("选择费用");
            tvOrderOpartFinish.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 10) {
            // Awaiting payment: scan-code payment and payment by the electrician, which map to
            // startPayFlow steps 1 and 2.
            ivOrderState.setImageResource(R.mipmap.icon_order_go_pay);
            tvOrderElectricianOpera.setText("扫码付款");
            tvOrderElectricianOpera.setTextColor(getResources().getColor(R.color.color_0dba54));
            tvOrderElectricianOpera.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            tvOrderOpartFinish.setText("电工代付");
            tvOrderOpartFinish.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 11) {
            // In states 11 and 7 only the primary button is shown, to start or end the service.
            ivOrderState.setImageResource(R.mipmap.icon_order_is_service);
            tvOrderElectricianOpera.setText("开始服务");
        } else if (orderDetail.getOrderState() == 7) {
            ivOrderState.setImageResource(R.mipmap.icon_order_is_service);
            tvOrderElectricianOpera.setText("结束服务");
        } else {
            // Any other state has no actions. The icon is chosen by comparing the status text with
            // two literal labels, and every other status gets the cancelled icon.
            if (TextUtils.equals(orderDetail.status, "待评价")) {
                ivOrderState.setImageResource(R.mipmap.icon_order_no_commter);
            } else if (TextUtils.equals(orderDetail.status, "已评价")) {
                ivOrderState.setImageResource(R.mipmap.icon_order_had_commter);
            } else {
                ivOrderState.setImageResource(R.mipmap.icon_order_cancel);
            }
            llOrderOperaBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the appointment and prepares appointCalendar as the start value of the date picker.
     */
    private void updateAppointTime() {
        if (orderDetail == null) {
            return;
        }
        appointCalendar = Calendar.getInstance();
        long nowTime = appointCalendar.getTimeInMillis();
        long appointTime = NumberUtils.parseLong(orderDetail.appointTime);
        // An appointTime of 0 counts as not appointed and hides the time row.
        if (appointTime == 0) {
            llServiceTime.setVisibility(View.GONE); //未预约时隐藏预约时间
            tvOrderServiceTimeState.setText("未预约");
        } else {
            llServiceTime.setVisibility(View.VISIBLE);
            tvOrderServiceTimeState.setText("已预约");
            tvOrderServiceTime.setVisibility(View.VISIBLE);
            appointCalendar.setTimeInMillis(appointTime);
            tvOrderServiceTime.setText(DateUtils.formatTimestamp(appointTime, "yyyy.MM.dd HH:mm"));
        }
        // 预约时间已过或未预约时，默认取当前时间之后的下一个整点或半点
        if (appointTime <= nowTime) {
            appointCalendar = Calendar.getInstance();
            // The next half or full hour from now. For example, 14:40 gives 15:00, 14:10 gives
            // 14:30, and 23:45 gives 00:00 of the next day, because the day is added before the
            // hour wraps.
            int minute = appointCalendar.get(Calendar.MINUTE);
            int hour = appointCalendar.get(Calendar.HOUR_OF_DAY);
            if (minute >= 30) {
                hour = hour + 1;
                if (hour == 24) {
                    hour = 0;
                    appointCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                appointCalendar.set(Calendar.MINUTE, 0);
                appointCalendar.set(Calendar.HOUR_OF_DAY, hour);
            } else {
                appointCalendar.set(Calendar.MINUTE, 30);
            }
        }
    }

    /**
     * Runs only from the permission callback. It registers this activity for route results, reads
     * the order id and the transfer flag, and starts the first load with initialLoad set.
     */
    private void initRouteSearch(Bundle savedInstanceState) {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        orderId = params.getStrParam("orderId");
        isTransfer = params.getBooleanParam("transfer", false);
        requestOrderDetail(true);
    }

    /**
     * Loads the order and rebinds everything. initialLoad selects the map setup on the first load,
     * and on later loads the new status is handed back to the caller.
     */
    private void requestOrderDetail(final boolean initialLoad) {
        showLoading(LOADING_DIALOG);
        GrabDetailByIdReq grabDetailByIdReq = new GrabDetailByIdReq();
        // The transfer-detail endpoint takes the key orderId, while the normal detail endpoint
        // takes the key id for the same value.
        grabDetailByIdReq.targetUrl = isTransfer ? ApiUrls.transferDetailUrl : ApiUrls.orderDetailUrl;
        if (isTransfer) {
            grabDetailByIdReq.addParam("orderId", orderId);
        } else {
            grabDetailByIdReq.addParam("id", orderId);
        }
        // With showFailMsg off, the onFailure handler below decides what the user sees.
        grabDetailByIdReq.showFailMsg = false;
        HttpClient.getInstance().request(context, grabDetailByIdReq, new HttpCallback<OrderDetailRes>() {
            @Override
            public void onSuccess(OrderDetailRes data) {
                hideLoading();
                // A null body keeps the previously bound order and only shows a toast.
                if (data == null) {
                    ToastUtil.showToast(R.string.get_orderdetail_fail);
                    return;
                }
                orderDetail = data;
                bindOrderData();
                // The first load centers the map and starts the route. A reload puts the new
                // status string into the result with RESULT_OK so the calling screen receives it.
                if (initialLoad) {
                    showLocationMarker();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("orderState", orderDetail.status);
                    setResult(RESULT_OK, intent);
                }
            }

            @Override
            public void onFailure(int errCode, Object errorMsg) {
                hideLoading();
                // Only String errors are handled. A positive code with a non-empty message shows a
                // dialog. For the transfer-accepted message the screen switches to the normal
                // endpoint and reloads at once, and the dialog button leaves it open. For any
                // other message the button closes the screen. Other String errors become a toast,
                // and non-String errors show nothing.
                if (errorMsg instanceof String) {
                    if (errCode > 0) {
                        final String msg = (String) errorMsg;
                        if (!TextUtils.isEmpty(msg)) {
                            if (TextUtils.equals(msg, "流转订单已接受")) {
                                isTransfer = false;
                                requestOrderDetail(false);
                            }
                            TransferActionFailDialog dialog = TransferActionFailDialog.newInstance("", msg);
                            dialog.setListener(new UpVersionListener() {
                                @Override
                                public void onButtonClick(DialogFragment dialog, int which) {
                                    if (!TextUtils.equals(msg, "流转订单已接受")) {
                                        finish();
                                    }
                                }
                            });
                            dialog.showDialog(getSupportFragmentManager(), "order_get_tip");
                            return;
                        }
                    }
                    ToastUtil.showToast((String) errorMsg);
                }
            }
        });
    }

    /**
     * 查询付款状态，未付款时进入付款流程
     */
    private void startPayFlow(int step) {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.addParam("id", orderId);
        request.targetUrl = ApiUrls.isPayUrl;
        HttpClient.getInstance().request(context, request, new HttpCallback<GrabOrderRes>() {
            @Override
            public void onSuccess(GrabOrderRes result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                // An order already paid only needs a reload to show its next state.
                if (result.result) { //返回true代表已收款
                    requestOrderDetail(false);
                } else {
                    if (step == 1) {
                        payByCode();
                    } else {
                        // Dialog type 2 lists the order goods; only button 1 goes on to
                        // requestWxPay.
                        OrderGoPayDialog.createWithGoodsAndListener(2, orderDetail.goods, new UpVersionListener() {
                            @Override
                            public void onButtonClick(DialogFragment dialog, int which) {
                                if (which == 1) {
                                    requestWxPay();
                                }
                            }
                        }).showDialog(getSupportFragmentManager(), "pay_code");
                    }
                }
            }

            @Override
            public void onFailure(int errCode, Object errorMsg) {
                hideLoading();
            }
        });

    }

    /**
     * 扫码付款
     */
    private void payByCode() {
        OrderPayByCodeReq payByCodeReq = new OrderPayByCodeReq();
        payByCodeReq.id = orderId;
        payByCodeReq.targetUrl = ApiUrls.nativePayUrl;
        payByCodeReq.showFailMsg = false;
        HttpClient.getInstance().request(context, payByCodeReq, new HttpCallback<OrderPayByCodeRes>() {
            @Override
            public void onSuccess(OrderPayByCodeRes data) {
                hideLoading();
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.result)) {
                    OrderGoPayDialog.createWithGoods(1, orderDetail.goods, data.result)
                            .showDialog(getSupportFragmentManager(), "pay_code");
                }
            }

            @Override
            public void onFailure(int errCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * 电工代付
     */
    private void requestWxPay() {
        showLoading(LOADING_DIALOG);
        OrderPayByCodeReq payRequest = new OrderPayByCodeReq();
        payRequest.targetUrl = ApiUrls.payUrl;
        payRequest.id = orderId;
        HttpClient.getInstance().request(context, payRequest, new HttpCallback<OrderWXPayRes>() {
            @Override
            public void onSuccess(OrderWXPayRes data) {
                hideLoading();
                if (data == null) {
                    return;
                }
                // The keys are passed to PayActivity.start exactly as spelled here, including the
                // capital "Package" and "parterid".
                HashMap map = new HashMap<>();
                map.put("appid", data.appId);// 应用appid
                map.put("noncestr", data.nonceStr);// 随机串
                map.put("Package", data.Package);
                map.put("timestamp", data.timeStamp);// 时间戳
                map.put("prepayid", data.prepayId);// 预支付id
                map.put("parterid", data.partnerId);// 商户号
                map.put("sign", data.sign);// 签名
                // Both fields are static on WXPayEntryBaseActivity. payListener points at this
                // activity so onPayResult is called, and onDestroy sets it back to null.
                WXPayEntryBaseActivity.appId = data.appId;
                WXPayEntryBaseActivity.payListener = MyOrderEleBaoDianDetailAct.this;
                PayActivity.start(context, map);
            }

            @Override
            public void onFailure(int errCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Taps within 1000 ms of the previous one are dropped, so a double tap cannot send the
        // same request twice.
        if (ClickUtils.isFastClick(1000)) {
            return;
        }
        int viewId = v.getId();
        // Primary button. Each state branch below matches a label set in updateOrderState.
        if (viewId == R.id.tv_order_electrician_opera) {
            if (orderDetail == null) {
                return;
            }
            if (orderDetail.getOrderState() == 2) {
                if (orderDetail.transfer) { // 流转订单
                    if (orderDetail.transferInfo != null) {
                        // Type 1 when this user started the transfer, which cancels it, and type 2
                        // for the receiver, which rejects it. The helper reports back through
                        // onTransferConfirmed with the same type.
                        int type = 1;
                        if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                            type = 2;
                        }
                        OrderTransferHelper.getInstance().handleTransfer(orderDetail, type, getSupportFragmentManager(), MyOrderEleBaoDianDetailAct.this);
                    }
                } else {
                    // Opens the screen for choosing the electrician to transfer to.
                    // onActivityResult reloads the order when that screen returns RESULT_OK with
                    // request code 10003.
                    BundleParamsBean params = new BundleParamsBean();
                    params.addParam("orderInfo", orderDetail);
                    NavigationUtil.startPageForResult(context, OrderTransferSearchELEUserFrg.class, params, 10003);
                }
                return;
            } else if (orderDetail.getOrderState() == 3) {
                // The picker starts at appointCalendar. The state is checked again when a date is
                // picked, so an appointed order posts the picked time to the change-appointment
                // URL.
                DatePickerDialog.newInstance(DateUtils.formatTimestamp(appointCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"),
                        new DatePickerDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(Calendar calendar) {
                                appointCalendar = calendar;
                                String targetUrl = ApiUrls.appointUrl;
                                if (orderDetail.getOrderState() == 3) {
                                    targetUrl = ApiUrls.changeAppointUrl;
                                }
                                commitAppointTime(targetUrl, calendar.getTimeInMillis());
                            }
                        }).showDialog(getSupportFragmentManager(), "choose_date");
                return;
            }
            OrderCommitOrderStateReq request = new OrderCommitOrderStateReq();
            request.id = orderId;
            if (orderDetail.getOrderState() == 6) { // 取消服务
                // The cancel dialog reloads the order only when it reports button 2.
                CancelServiceDialog dialog = CancelServiceDialog.newInstance(orderDetail.id, orderDetail.type);
                dialog.setCallback(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        if (which == 2) {
                            requestOrderDetail(false);
                        }
                    }
                });
                dialog.showDialog(getSupportFragmentManager(), "cancel_service");
            } else if (orderDetail.getOrderState() == 10) { // 扫码付款
                // Step 1 checks whether the order is paid, then shows the payment code.
                startPayFlow(1);
            } else if (orderDetail.getOrderState() == 11) { // 开始服务
                // Mode 1 starts the service and mode 2 ends it; in both cases only button 2
                // reloads the order.
                OrderServiceStateDialog dialog = OrderServiceStateDialog.newInstance(orderDetail.id, 1);
                dialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        if (which == 2) {
                            requestOrderDetail(false);
                        }
                    }
                });
                dialog.showDialog(getSupportFragmentManager(), "service");
            } else if (orderDetail.getOrderState() == 7) { // 结束服务
                OrderServiceStateDialog dialog = OrderServiceStateDialog.newInstance(orderDetail.id, 2);
                dialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        if (which == 2) {
                            requestOrderDetail(false);
                        }
                    }
                });
                dialog.showDialog(getSupportFragmentManager(), "service");
            }
        } else if (viewId == R.id.tv_order_opart_finish) {
            // Second button; its branches mirror the labels updateOrderState gives it.
            if (orderDetail.getOrderState() == 2) {
                if (orderDetail.transfer) { // 流转订单
                    if (orderDetail.transferInfo != null) {
                        // Type -1 is passed when this user started the transfer, and 3, which
                        // accepts the transfer, for the receiver.
                        int type = -1;
                        if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                            type = 3;
                        }
                        OrderTransferHelper.getInstance().handleTransfer(orderDetail, type, getSupportFragmentManager(), MyOrderEleBaoDianDetailAct.this);
                    }
                    return;
                }
                // First appointment of a state-2 order; the state is 2 when the date is picked, so
                // appointUrl is used.
                DatePickerDialog.newInstance(DateUtils.formatTimestamp(appointCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"),
                        new DatePickerDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(Calendar calendar) {
                                appointCalendar = calendar;
                                String targetUrl = ApiUrls.appointUrl;
                                if (orderDetail.getOrderState() == 3) {
                                    targetUrl = ApiUrls.changeAppointUrl;
                                }
                                commitAppointTime(targetUrl, calendar.getTimeInMillis());
                            }
                        }).showDialog(getSupportFragmentManager(), "choose_date");
                return;
            } else if (orderDetail.getOrderState() == 3) {
                // Starting the survey needs a confirmation, and only button 2 posts it to the
                // investigate URL.
                final OrderCommitOrderStateReq request = new OrderCommitOrderStateReq();
                request.id = orderId;
                request.targetUrl = ApiUrls.investigateUrl;
                TowButtonDialog dialog = TowButtonDialog.newInstance("",
                        getString(R.string.start_go_survey_tip));
                dialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        if (which == 2) {
                            requestOrderState(request);
                        }
                    }
                });
                dialog.showDialog(getSupportFragmentManager(), "opera_dialog");
            } else if (orderDetail.getOrderState() == 6) {
                if (orderDetail == null) {
                    return;
                }
                // The draft is seeded from the order content the first time, so the goods screen
                // opens with the order's equipment, duration and time. Later opens reuse the
                // draft, including values chosen earlier.
                if (powerGuaranteeCost == null) {
                    powerGuaranteeCost = new OrderCommitGoodsReq.PowerGuaranteeCost();
                    powerGuaranteeCost.equipment = orderDetail.contentJson.powerGuaranteeContentJson.equipment;
                    powerGuaranteeCost.serviceDuration = orderDetail.contentJson.powerGuaranteeContentJson.serviceDuration;
                    powerGuaranteeCost.serviceTime = orderDetail.contentJson.powerGuaranteeContentJson.serviceTime;
                }
                BundleParamsBean params = new BundleParamsBean();
                params.addParam("equipment", powerGuaranteeCost.equipment);
                params.addParam("serviceDuration", powerGuaranteeCost.serviceDuration);
                params.addParam("serviceTime", powerGuaranteeCost.serviceTime);
                NavigationUtil.startPageForResult(this, OrderChooseBaoDianGoodsFrg.class, params, 10001);
            } else if (orderDetail.getOrderState() == 10) {
                // Step 2 checks whether the order is paid, then offers payment by the electrician.
                startPayFlow(2);
            }
        } else if (viewId == R.id.tv_call_customer_mobile) {  // 拨打电话
            if (orderDetail == null) {
                return;
            }
            if (TextUtils.isEmpty(orderDetail.phone)) {
                return;
            }
            PhoneUtils.callPhone(context, orderDetail.phone);
        } else if (viewId == R.id.tv_customer_addr) {
            // Requests a single location fix. A valid fix is stored and opens ride route
            // calculation from that fix to the order position; an invalid fix does nothing.
            LocationHelper.getInstance().requestLocation(new LocationUtils.LocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (orderDetail == null) {
                        return;
                    }
                    if (context == null) {
                        return;
                    }
                    if (!LocationUtils.isInvalid(aMapLocation)) {
                        myLocation = aMapLocation;
                        Intent intent = new Intent(context, RideRouteCalculateActivity.class);
                        intent.putExtra("end_navilatlng", new NaviLatLng(orderDetail.lat, orderDetail.lon));
                        intent.putExtra("start_navilatlng", new NaviLatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        context.startActivity(intent);
                    }
                }
            });
        } else if (viewId == R.id.tv_order_choose_goods_submit) {
            submitChooseGoods();  // 提交选择的保电产品
        } else if (viewId == R.id.tv_choose_goods_go_back || viewId == R.id.ll_choose_goods) {
            // Closing the panel keeps the draft, so reopening it or choosing again starts from the
            // same values.
            llChooseGoods.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_order_choose_goods) {
            if (orderDetail == null) {
                return;
            }
            // Opens the goods screen again from the panel with the current draft, using an empty
            // draft if none exists yet.
            if (powerGuaranteeCost == null) {
                powerGuaranteeCost = new OrderCommitGoodsReq.PowerGuaranteeCost();
            }
            BundleParamsBean params = new BundleParamsBean();
            params.addParam("equipment", powerGuaranteeCost.equipment);
            params.addParam("serviceDuration", powerGuaranteeCost.serviceDuration);
            params.addParam("serviceTime", powerGuaranteeCost.serviceTime);
            NavigationUtil.startPageForResult(this, OrderChooseBaoDianGoodsFrg.class, params, 10001);
        } else {
            super.onClick(v);
        }
    }

    /**
     * 提交订单状态操作（开始勘察）
     */
    private void requestOrderState(OrderCommitOrderStateReq request) {
        // Posts a state change; on success it shows the server message and reloads. A null result
        // changes nothing.
        if (request == null) {
            return;
        }
        showLoading(LOADING_DIALOG);
        HttpClient.getInstance().request(context, request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }
                ToastUtil.showToast(result.message);
                requestOrderDetail(false);
            }

            @Override
            public void onFailure(int errCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * 选择完保电产品后提交
     */
    private void submitChooseGoods() {
        // Submits only a draft with a non-zero duration and time. onActivityResult fills both, so
        // a draft seeded only from order content with a zero value returns without a request.
        if (powerGuaranteeCost == null || powerGuaranteeCost.serviceDuration == 0 || powerGuaranteeCost.serviceTime == 0L) {
            return;
        }
        showLoading(LOADING_DIALOG);
        OrderCommitGoodsReq request = new OrderCommitGoodsReq();
        request.orderId = orderId;
        request.powerGuaranteeCost = powerGuaranteeCost;
        // A state-6 order adds a cost; any other state edits the existing one.
        if (orderDetail.getOrderState() == 6) {
            request.targetUrl = ApiUrls.costAddUrl;
        } else {
            request.targetUrl = ApiUrls.costEditUrl;
        }
        HttpClient.getInstance().request(context, request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }
                // The panel closes only after a successful submit, so a failure leaves the choice
                // on screen.
                llChooseGoods.setVisibility(View.GONE);
                ToastUtil.showToast(result.message);
                requestOrderDetail(false);
            }

            @Override
            public void onFailure(int errCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * 设置预约时间
     */
    private void commitAppointTime(String targetUrl, long time) {
        // Posts the picked time in milliseconds to the URL chosen by the caller, then shows the
        // server message and reloads.
        showLoading(LOADING_DIALOG);
        OrderCommitOrderServiceTimeReq request = new OrderCommitOrderServiceTimeReq();
        request.appointTime = time;
        request.id = orderId;
        request.targetUrl = targetUrl;
        HttpClient.getInstance().request(context, request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }
                ToastUtil.showToast(result.message);
                requestOrderDetail(false);
            }

            @Override
            public void onFailure(int errCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Callback for the location requests made by showLocationMarker. A valid fix is stored and
        // showLocationMarker runs again, and this time it goes on to the route search.
        if (context == null) {
            return;
        }
        if (!LocationUtils.isInvalid(aMapLocation)) {
            myLocation = aMapLocation;
            showLocationMarker();
        }
    }

    /**
     * Puts a marker at the order coordinates and centers the camera there at zoom 18. It can run
     * more than once, and each run adds a marker until a route result clears the map.
     */
    public void showLocationMarker() {
        if (orderDetail == null) {
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker_small)))
                .position(new LatLng(orderDetail.lat, orderDetail.lon));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(orderDetail.lat, orderDetail.lon), 18f));
        mapView.getMap().addMarker(markerOptions);
        // No fix yet: ask for one (up to retryCount times); it comes back through onLocationChanged.
        if (myLocation == null) {
            // With the start value of 5 the test passes for 5, 4, 3, 2 and 1, so at most five
            // requests are made. After that the marker stays without a route.
            if (retryCount-- > 0) {
                LocationHelper.getInstance().requestLocation(this);
            }
            return;
        }
        // Driving route from the fix to the order with the default strategy and no waypoints; the
        // result arrives in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()), new LatLonPoint(orderDetail.lat, orderDetail.lon)), RouteSearch.DrivingDefault, null, null, ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView is null when onCreate returned early for missing params, so each forwarding call
        // checks for null first.
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
        // Clears the static pay listener so it no longer points at this activity once the activity
        // is destroyed.
        WXPayEntryBaseActivity.payListener = null;
    }

    @Override
    public void onDriveRouteSearched(final DriveRouteResult result, int errorCode) {
        // Only CODE_AMAP_SUCCESS draws anything; any other code leaves the map as it is.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            // Only the first path is drawn. Clearing the map removes the markers added by
            // showLocationMarker, the overlay's own markers and node icons are hidden, and the
            // camera zooms to fit the route.
            if (result != null && CollectionUtil.size(result.getPaths()) > 0) {
                final DrivePath drivePath = result.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                mapView.getMap().clear();// 清理地图上的所有覆盖物
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context, mapView.getMap(), drivePath,
                        result.getStartPos(),
                        result.getTargetPos(), null);
                drivingRouteOverlay.setMarkersVisible(false);
                drivingRouteOverlay.setNodeIconVisible(false);
                drivingRouteOverlay.clearOverlays();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // Same steps for a ride route: first path only and the map cleared first, with the
        // overlay's default markers left on.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    RidePath ridePath = result.getPaths().get(0);
                    mapView.getMap().clear();// 清理地图上的所有覆盖物
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(), ridePath,
                            result.getStartPos(),
                            result.getTargetPos());
                    rideRouteOverlay.clearOverlays();
                    rideRouteOverlay.addToMap();
                    rideRouteOverlay.zoomToSpan();
                }
            }
        }
    }

    /**
     * Sums price times quantity over the order goods. For example, price 12.5 with num 2 plus
     * price 30 with num 1 gives 55.0, formatted by formatMoney into s_cash_format. With no goods
     * the result is 0.00.
     */
    private String calcServiceGoodsTotal() {
        if (orderDetail != null && CollectionUtil.size(orderDetail.goods) != 0) {
            double total = 0d;
            for (GoodBean goods : orderDetail.goods) {
                total += NumberUtils.parseDouble(goods.getPrice()) * goods.num;
            }
            return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + total));
        }
        return context.getResources().getString(R.string.s_cash_format, "0.00");
    }

    /**
     * 选择保电产品/合计价格
     */
    private String calcChooseGoodsTotal() {
        // Starts from the product's one-shift price and adds getPrice once for each row with a
        // positive num, without multiplying by num. For example, one-shift 50 plus one row priced
        // 300 gives 350.
        if (chooseGoodsAdapter == null || CollectionUtil.size(chooseGoodsAdapter.getData()) == 0 || chooseBaoDianGoods == null) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double total = NumberUtils.parseDouble(chooseBaoDianGoods.getOneShiftPrice());
        for (GoodBean goods : chooseGoodsAdapter.getData()) {
            if (goods.num > 0) {
                total += NumberUtils.parseDouble(goods.getPrice());
            }
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + total));
    }

    @Override
    public void onPayResult(boolean needRefresh) {
        // Called through the static payListener set in requestWxPay; the order is reloaded only
        // when needRefresh is true.
        if (needRefresh) {
            requestOrderDetail(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_ele_baidian_order_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Code 10001 is the goods-choosing screen. Its -1 defaults mark missing extras, and a
        // result with any extra missing is ignored.
        if (requestCode == 10001) {
            if (data != null) {
                chooseBaoDianGoods = (ElectricianBaoDianGoodsRes.BaoDianGoods) data.getSerializableExtra("serviceGoods");
                int serviceDuration = data.getIntExtra("serviceDuration", -1);
                long serviceTime = data.getLongExtra("serviceTime", -1);
                if (chooseBaoDianGoods == null || serviceDuration == -1 || serviceTime == -1) {
                    return;
                }
                if (powerGuaranteeCost == null) {
                    powerGuaranteeCost = new OrderCommitGoodsReq.PowerGuaranteeCost();
                }
                // The draft takes the chosen equipment, duration and time. The display list gets a
                // single row with num equal to the duration and shop_price equal to durationCosts
                // times duration, for example 100 × 3 = 300.
                powerGuaranteeCost.equipment = chooseBaoDianGoods.equipmentType;
                powerGuaranteeCost.serviceDuration = serviceDuration;
                powerGuaranteeCost.serviceTime = serviceTime;

                ArrayList<GoodBean> goodsList = new ArrayList<>();
                GoodBean goods = new GoodBean();
                goods.goods_name = chooseBaoDianGoods.equipmentType;
                goods.num = serviceDuration;
                goods.shop_price = chooseBaoDianGoods.durationCosts * serviceDuration;
                goodsList.add(goods);
                // Tip lines show the one-shift price and the duration price of the chosen product.
                tvBaodianCostTip.setText(getString(R.string.baodian_cost_tip, NumberUtils.formatMoney("" + chooseBaoDianGoods.getOneShiftPrice())));
                tvBaodianCostTip2.setText(getString(R.string.baodian_cost_tip2, NumberUtils.formatMoney("" + chooseBaoDianGoods.getDurationPrice())));
                refreshChooseGoods(goodsList);
                // A hidden panel is shown; a visible one only has its list refreshed.
                if (llChooseGoods.getVisibility() == View.GONE) {
                    showChooseGoods();
                }
            }
        } else if (requestCode == 10003) {
            // Code 10003 is the transfer-target screen, after which the order is reloaded to show
            // the transfer.
            requestOrderDetail(false);
        }
    }

    /**
     * The list is replaced before the total is computed, because calcChooseGoodsTotal reads the
     * adapter data.
     */
    private void refreshChooseGoods(ArrayList<GoodBean> goodsList) {
        chooseGoodsAdapter.setNewData(goodsList);
        tvChooseGoodsPrice.setText(calcChooseGoodsTotal());
    }

    @Override
    public void onTransferConfirmed(int transferType) {
        if (transferType == 3) {
            isTransfer = false;
        } else if (transferType == 2) {
            finish();
            return;
        }
        requestOrderDetail(false);
    }
}
