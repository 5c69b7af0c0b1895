/*
 * Shows one survey-type order to an electrician and runs the actions allowed in its current state:
 * transfer, booking, starting the survey, choosing fees, payment, and starting or ending service.
 * onCreate builds the map and views, then asks for location permission, and initData loads the
 * order whichever answer comes back. Successful actions reload the order through
 * loadOrderDetail(false), which refills the views through fillOrderInfo and updateOperaButtons and
 * sets the screen's result. onClick routes the two bottom buttons by getOrderState(), so it must
 * keep the same state numbers as updateOperaButtons. The map shows the order's marker and, once a
 * location fix arrives, a driving route delivered through the RouteSearch callbacks. orderDetail,
 * serviceCalendar, serviceGoods and transferMode are mutable state shared by all these
 * asynchronous callbacks.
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
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.PhoneUtils;
import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.baselib.pay.listener.PayResultListener;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.GoodsAdapter;
import com.evvario.electrician.common.adapter.ShowChooseGoodsDetailAdapter;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.CustomGoodsLocalBean;
import com.evvario.electrician.common.bean.GoodBean;
import com.evvario.electrician.common.bean.GrabDetailByIdReq;
import com.evvario.electrician.common.bean.GrabOrderRes;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.evvario.electrician.common.bean.OrderCommitGoodsReq;
import com.evvario.electrician.common.bean.OrderCommitOrderServiceTimeReq;
import com.evvario.electrician.common.bean.OrderCommitOrderStateReq;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.bean.OrderPayByCodeReq;
import com.evvario.electrician.common.bean.OrderPayByCodeRes;
import com.evvario.electrician.common.bean.OrderWXPayRes;
import com.evvario.electrician.common.bean.ServiceGoodsBean;
import com.evvario.electrician.common.map.location.LocationUtils;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.overlay.DriveRouteOverlay;
import com.evvario.electrician.common.overlay.RideRouteOverlay;
import com.evvario.electrician.common.dialog.CancelServiceDialog;
import com.evvario.electrician.common.dialog.DatePickerDialog;
import com.evvario.electrician.common.dialog.OrderGoPayDialog;
import com.evvario.electrician.common.dialog.OrderServiceStateDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.TransferActionFailDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.AudioPlayer;
import com.evvario.electrician.common.dictionary.OrderTransferHelper;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.dictionary.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The screen registers itself as the listener for route-search results, payment results, location
 * fixes and transfer confirmations. Each of these arrives asynchronously and acts on the fields
 * below.
 */
public class MyOrderEleExaminationDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener, PayResultListener, LocationUtils.LocationListener, OrderTransferHelper.OrderTransferListener {
    private ImageView stateIcon;
    private TextView orderSnView;
    private TextView orderStateView;
    private TextView customerNameView;
    private TextView customerMobileView;
    private TextView callMobileView;
    private TextView customerAddrView;
    private TextView orderFromView;
    private LinearLayout serviceGoodsLayout;
    private RecyclerView serviceGoodsList;
    private GoodsAdapter goodsAdapter;
    private TextView serviceGoodsTotalView;
    private View serviceTimeLayout;
    private TextView serviceTimeView;
    private TextView serviceTimeStateView;
    private View opBottomLayout;
    private TextView operaButton;
    private TextView finishButton;
    private RelativeLayout chooseGoodsLayout;
    private RecyclerView chosenGoodsList;
    private TextView chooseGoodsPriceView;
    private TextView addTimeView;
    private TextView cityDistrictView;
    private TextView elecKhhView;
    private EditText elecKhhEdit;

    private MapView mapView;
    /**
     * Holds the last valid location fix. It stays null until onLocationChanged or the address-tap
     * callback stores one, and showOrderMarker uses null to decide whether to ask for a fix.
     */
    private AMapLocation currentLocation;
    /**
     * Read from the "orderId" launch parameter. It is sent under the key "orderId" in transfer
     * mode and under "id" everywhere else.
     */
    private String orderId;
    /**
     * Stays null until the first successful load, and each reload replaces it wholesale. Most
     * methods return early while it is null.
     */
    private OrderDetailRes orderDetail;
    /**
     * Counts how many location requests showOrderMarker may still make. The post-decrement test
     * passes for 5, 4, 3, 2 and 1, so at most five requests are made.
     */
    private int retryCount = 5;
    /**
     * Seeds the date picker. updateServiceTime sets it to the booked time when that time is in the
     * future, and otherwise to the next :00 or :30. A picked date replaces it.
     */
    private Calendar serviceCalendar;
    private RouteSearch routeSearch;
    /**
     * Selects the transfer-detail endpoint for loading. It is cleared once a transfer is accepted,
     * so later loads use the normal order endpoint.
     */
    private boolean transferMode;
    /**
     * Holds the repair-item fee lines. They are built from the order or replaced by the fee
     * chooser's result, and they are the only lines commitGoods sends.
     */
    private ArrayList<ServiceGoodsBean> serviceGoods = new ArrayList<>();
    /**
     * Holds the service-fee lines. They are shown first in the chosen-goods panel and counted in
     * its total, but commitGoods never sends them.
     */
    private ArrayList<ServiceGoodsBean> serviceFeeGoods = new ArrayList<>();
    private ShowChooseGoodsDetailAdapter chooseGoodsAdapter;


    /**
     * Initialization order matters. The map and views must exist before initData, because the load
     * callback writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.s_i_order_detail, true);
        // With no launch params the method stops before the map and views are set up. This is why
        // the lifecycle overrides below check mapView for null.
        if (params == null) {
            return;
        }
        initMap(savedInstanceState);
        initViews();
        // Both the granted and denied callbacks call initData, so the order loads either way. A
        // denial only affects the later location requests.
        BaseConfigManager.getInstance().with(this).request(new BaseConfigManager.PermissionCallback() {
            @Override
            public void onGranted() {
                initData(savedInstanceState);
            }

            @Override
            public void onDenied() {
                initData(savedInstanceState);
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void initViews() {
        initOrderViews();
        initServiceGoodsViews();
        initChooseGoodsViews();
    }

    private void initOrderViews() {
        stateIcon = findViewById(R.id.iv_order_state);
        orderSnView = findViewById(R.id.tv_order_sn);
        orderStateView = findViewById(R.id.tv_order_state);
        elecKhhView = findViewById(R.id.tv_show_elec_khh);
        addTimeView = findViewById(R.id.tv_order_add_time);
        cityDistrictView = findViewById(R.id.tv_order_city_district);
        orderFromView = findViewById(R.id.tv_order_from);
        customerNameView = findViewById(R.id.tv_customer_name);
        customerMobileView = findViewById(R.id.tv_customer_mobile);
        callMobileView = findViewById(R.id.tv_call_customer_mobile);
        customerAddrView = findViewById(R.id.tv_customer_addr);
        serviceTimeStateView = findViewById(R.id.tv_order_service_time_state);

        serviceTimeView = findViewById(R.id.tv_order_service_time);
        serviceTimeLayout = findViewById(R.id.ll_service_time);
        operaButton = findViewById(R.id.tv_order_electrician_opera);
        finishButton = findViewById(R.id.tv_order_opart_finish);
        opBottomLayout = findViewById(R.id.ll_order_opera_bottom);
        callMobileView.setOnClickListener(this);
        operaButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // The finish button stays hidden until updateOperaButtons decides, from the loaded state,
        // whether to show it.
        finishButton.setVisibility(View.GONE);

        customerMobileView.setOnClickListener(this);
        customerAddrView.setOnClickListener(this);
    }


    private void initServiceGoodsViews() {
        serviceGoodsLayout = findViewById(R.id.ll_service_goods);
        serviceGoodsList = findViewById(R.id.rv_service_goods);
        goodsAdapter = new GoodsAdapter();
        serviceGoodsList.setAdapter(goodsAdapter);
        // Nested scrolling is turned off so the list scrolls with its parent instead of on its
        // own.
        serviceGoodsList.setNestedScrollingEnabled(false);
        serviceGoodsList.setAnimation(null);
        serviceGoodsList.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter.setEnableLoadMore(false);
        // This creates serviceGoodsTotalView, which fillOrderInfo writes to, so it must run before
        // any order data is shown.
        addGoodsFooter();
    }

    private void initChooseGoodsViews() {
        chooseGoodsLayout = findViewById(R.id.ll_choose_goods);
        chooseGoodsLayout.setOnClickListener(this);
        elecKhhEdit = findViewById(R.id.et_elec_khh);
        // Taps on the panel content reach onClick with their own id and fall through to
        // super.onClick. Only taps on the surrounding layout, or on the back link, close the
        // panel.
        findViewById(R.id.ll_choose_goods_content).setOnClickListener(this);
        chooseGoodsPriceView = findViewById(R.id.tv_choose_goods_price);
        chosenGoodsList = findViewById(R.id.rv_choose_service_goods);

        chooseGoodsAdapter = new ShowChooseGoodsDetailAdapter();
        chosenGoodsList.setAdapter(chooseGoodsAdapter);
        chosenGoodsList.setNestedScrollingEnabled(false);
        chosenGoodsList.setAnimation(null);
        chosenGoodsList.setLayoutManager(new LinearLayoutManager(context));
        chooseGoodsAdapter.setEnableLoadMore(false);
        findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        findViewById(R.id.tv_order_choose_goods_submit).setOnClickListener(this);
        findViewById(R.id.tv_order_choose_goods).setOnClickListener(this);
    }

    /**
     * 加载订单详情中的已选产品信息到选择框
     */
    private void loadGoodsFromOrder() {
        // Called from onActivityResult only while the panel is hidden. It opens the panel and
        // rebuilds both fee lists from the order's goods.
        if (orderDetail == null) {
            return;
        }
        chooseGoodsLayout.setVisibility(View.VISIBLE);
        // Both lists are cleared first, so reopening the panel rebuilds them instead of appending
        // duplicates.
        serviceGoods.clear();
        serviceFeeGoods.clear();
        if (CollectionUtil.size(orderDetail.goods) > 0) {
            ServiceGoodsBean serviceBean;
            for (GoodBean bean : orderDetail.goods) {
                // For custom lines the price is divided by 100 before formatting. For example,
                // shop_price 1250 gives "12.5", which is passed to formatMoney.
                if (bean.isCustom) {
                    CustomGoodsLocalBean customBean = new CustomGoodsLocalBean();
                    customBean.type = bean.type;
                    customBean.name = bean.goods_name;
                    customBean.price = NumberUtils.formatMoney("" + bean.shop_price / 100f);
                    addCustomGoods(customBean);
                } else if (TextUtils.equals(bean.type, "维修项目费")) {
                    serviceBean = new ServiceGoodsBean();
                    serviceBean.goodId = bean.costId;
                    serviceBean.amount = bean.num;
                    serviceBean.price = bean.shop_price;
                    serviceBean.goodsName = bean.goods_name;
                    serviceBean.pictureUrl = bean.photo;
                    serviceGoods.add(serviceBean);
                } else if (TextUtils.equals(bean.type, "服务费")) {
                    serviceBean = new ServiceGoodsBean();
                    serviceBean.amount = bean.num;
                    serviceBean.price = bean.shop_price;
                    serviceBean.pictureUrl = "https://assets.example/app/icon/smfwf.jpg";
                    if (TextUtils.isEmpty(bean.goods_name)) {
                        serviceBean.goodsName = bean.type;
                    } else {
                        serviceBean.goodsName = bean.goods_name;
                    }
                    serviceFeeGoods.add(serviceBean);
                }
            }
        }
        addCustomGoods(null);
        refreshChosenGoods();
    }

    /**
     * Both rows reuse the goods item layout. The header carries the column titles, and the
     * footer's price view is kept as serviceGoodsTotalView for the order total.
     */
    private void addGoodsFooter() {
        View header = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView nameView = header.findViewById(R.id.tv_good_name);
        TextView numView = header.findViewById(R.id.tv_good_num);
        TextView priceView = header.findViewById(R.id.tv_good_price);
        nameView.setText("名称");
        numView.setText("数量");
        priceView.setText("费用");
        goodsAdapter.addHeaderView(header);

        View footer = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView nameTotalView = footer.findViewById(R.id.tv_good_name);
        serviceGoodsTotalView = footer.findViewById(R.id.tv_good_price);
        serviceGoodsTotalView.setTextColor(getResources().getColor(R.color.color_ff6a62));
        serviceGoodsTotalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        serviceGoodsTotalView.getPaint().setFakeBoldText(true);
        nameTotalView.setText("合计");
        // The footer hides its divider line, unlike the header.
        footer.findViewById(R.id.v_goods_line).setVisibility(View.GONE);
        goodsAdapter.addFooterView(footer);
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapview);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        // The map's zoom buttons are hidden; the camera is moved in code by showOrderMarker and
        // the route overlays.
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
    }

    private void fillOrderInfo() {
        // Nothing here reads contentJson, so an order without it is filled all the same.
        if (orderDetail == null) {
            return;
        }
        orderSnView.setText(getString(R.string.order_service_sn_tip, orderDetail.number));

        addTimeView.setText(DateUtils.formatTimestamp(orderDetail.createTime, "yyyy.MM.dd HH:mm:ss"));

        // City and district are joined with no separator between them.
        cityDistrictView.setText(orderDetail.city + orderDetail.district);
        // The number is written only when present, so an empty value leaves both views as they
        // were.
        if (!TextUtils.isEmpty(orderDetail.elec_khh)) {
            elecKhhEdit.setText(orderDetail.elec_khh);
            elecKhhView.setText(orderDetail.elec_khh);
        }
        // The state text, icon and buttons are refreshed on every load, before the goods section.
        updateOperaButtons();
        // With no goods the whole section is hidden, and the total footer is left as it was.
        if (CollectionUtil.size(orderDetail.goods) == 0) {
            serviceGoodsLayout.setVisibility(View.GONE);
        } else {
            serviceGoodsLayout.setVisibility(View.VISIBLE);
            goodsAdapter.setNewData(orderDetail.goods);
            serviceGoodsTotalView.setText(getOrderTotalText());
        }
        if (TextUtils.isEmpty(orderDetail.personName)) {
            // A missing customer name is shown as a placeholder rather than an empty field.
            customerNameView.setText("***");
        } else {
            customerNameView.setText(orderDetail.personName);
        }
        customerMobileView.setText(orderDetail.phone);

        customerAddrView.setText(orderDetail.detailAddress);
        orderFromView.setText(orderDetail.creatWay);
        // This also resets serviceCalendar, so the picker's starting time follows the freshly
        // loaded appointment.
        updateServiceTime();
    }


    /**
     * Maps the numeric order state to the icon, the state text and the labels of the two buttons.
     * onClick uses the same state numbers to decide what each button does.
     */
    private void updateOperaButtons() {
        if (orderDetail == null) {
            return;
        }
        // For a state-2 order in transfer, the state text comes from the transfer info instead of
        // the order status.
        if (orderDetail.getOrderState() == 2 && orderDetail.transfer
                && orderDetail.transferInfo != null) {
            orderStateView.setText(orderDetail.transferInfo.transferStatus);
        } else {
            orderStateView.setText(orderDetail.status);
        }
        // Visibility and colours are reset to their defaults on each call, so a reload after a
        // state change does not keep the previous state's buttons.
        opBottomLayout.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        operaButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        operaButton.setBackgroundResource(R.drawable.bg_96db6c_to_0dba54_8);
        // State 2 is awaiting booking. During a transfer the receiving user gets reject and
        // accept, while the sender gets only cancel. Without a transfer the user gets transfer and
        // book-now.
        if (orderDetail.getOrderState() == 2) {
            stateIcon.setImageResource(R.mipmap.icon_order_setting_service_time);
            if (orderDetail.transfer) {
                if (orderDetail.transferInfo != null) {
                    if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                        operaButton.setText("拒绝流转");
                        operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
                        operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                        finishButton.setText("接受流转");
                        finishButton.setVisibility(View.VISIBLE);
                    } else {
                        operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
                        operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                        operaButton.setText("取消流转");
                    }
                }
            } else {
                operaButton.setText("流转");
                operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
                operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                finishButton.setText("立即预约");
                finishButton.setVisibility(View.VISIBLE);
            }
        } else if (orderDetail.getOrderState() == 3) {
            stateIcon.setImageResource(R.mipmap.icon_order_need_go);
            operaButton.setText("修改预约时间");
            operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
            operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            finishButton.setText("开始勘察");
            finishButton.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 6) {
            stateIcon.setImageResource(R.mipmap.icon_order_check);
            operaButton.setText("取消服务");
            operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
            operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            finishButton.setText("选择费用");
            finishButton.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 10) {
            stateIcon.setImageResource(R.mipmap.icon_order_go_pay);
            operaButton.setText("扫码付款");
            operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
            operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            finishButton.setText("电工代付");
            finishButton.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 11) {
            stateIcon.setImageResource(R.mipmap.icon_order_is_service);
            operaButton.setText("开始服务");
        } else if (orderDetail.getOrderState() == 7) {
            stateIcon.setImageResource(R.mipmap.icon_order_is_service);
            operaButton.setText("结束服务");
        } else {
            if (TextUtils.equals(orderDetail.status, "待评价")) {
                stateIcon.setImageResource(R.mipmap.icon_order_no_commter);
            } else if (TextUtils.equals(orderDetail.status, "已评价")) {
                stateIcon.setImageResource(R.mipmap.icon_order_had_commter);
            } else {
                stateIcon.setImageResource(R.mipmap.icon_order_cancel);
            }
            opBottomLayout.setVisibility(View.GONE);
        }
    }


    /**
     * An appointTime that parses to 0 means no booking, so the time row is hidden.
     */
    private void updateServiceTime() {
        if (orderDetail == null) {
            return;
        }
        serviceCalendar = Calendar.getInstance();
        long nowTime = serviceCalendar.getTimeInMillis();
        long serviceTime = NumberUtils.parseLong(orderDetail.appointTime);
        if (serviceTime == 0) {
            serviceTimeLayout.setVisibility(View.GONE);
            serviceTimeStateView.setText("未预约");
        } else {
            serviceTimeLayout.setVisibility(View.VISIBLE);
            serviceTimeStateView.setText("已预约");
            serviceTimeView.setVisibility(View.VISIBLE);
            serviceCalendar.setTimeInMillis(serviceTime);
            serviceTimeView.setText(DateUtils.formatTimestamp(serviceTime, "yyyy.MM.dd HH:mm"));
        }
        // When there is no booking or it is already past, the default is rounded up to the next
        // half hour. For example, 14:10 becomes 14:30 and 14:45 becomes 15:00.
        if (serviceTime <= nowTime) {
            // 默认时间取下一个整点或半点
            serviceCalendar = Calendar.getInstance();
            int minute = serviceCalendar.get(Calendar.MINUTE);
            int hour = serviceCalendar.get(Calendar.HOUR_OF_DAY);
            if (minute >= 30) {
                hour = hour + 1;
                // From 23:30 onward the hour becomes 24, so the date moves forward one day and the
                // hour resets to 0. For example, 23:50 becomes 00:00 the next day.
                if (hour == 24) {
                    serviceCalendar.add(Calendar.DATE, 1);
                    hour = 0;
                }
                serviceCalendar.set(Calendar.MINUTE, 0);
                serviceCalendar.set(Calendar.HOUR_OF_DAY, hour);
            } else {
                serviceCalendar.set(Calendar.MINUTE, 30);
            }
        }
    }

    private void initData(final Bundle savedInstanceState) {
        // routeSearch is created before the first load, because that load's showOrderMarker can
        // issue a route query.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        orderId = params.getStrParam("orderId");
        transferMode = params.getBooleanParam("transfer", false);
        loadOrderDetail(true);
    }


    /**
     * updateMarker is true only for the first load, and then the order marker is placed on the map.
     * Every reload after an action passes false, which skips the marker and instead sets RESULT_OK
     * with the new status text so the calling screen can refresh.
     */
    private void loadOrderDetail(final boolean updateMarker) {
        showLoading(LOADING_DIALOG);
        GrabDetailByIdReq req = new GrabDetailByIdReq();
        // Transfer mode switches both the endpoint and the name of the id parameter.
        req.targetUrl = transferMode ? ApiUrls.transferDetailUrl : ApiUrls.orderDetailUrl;
        if (transferMode) {
            req.addParam("orderId", orderId);
        } else {
            req.addParam("id", orderId);
        }
        req.showFailMsg = false;
        HttpClient.getInstance().request(context,
                req, new HttpCallback<OrderDetailRes>() {
                    @Override
                    public void onSuccess(OrderDetailRes res) {
                        hideLoading();
                        if (res == null) {
                            ToastUtil.showToast(R.string.get_orderdetail_fail);
                            return;
                        }
                        orderDetail = res;
                        fillOrderInfo();
                        // Only the first load places the marker. Later reloads pass their new
                        // status back to the caller instead.
                        if (updateMarker) {
                            showOrderMarker();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("orderState", orderDetail.status);
                            setResult(RESULT_OK, intent);
                        }
                    }

                    @Override
                    public void onFailure(final int code, final Object o) {
                        hideLoading();
                        // A failure with a positive code and a non-empty message shows a dialog.
                        // If the message says the transfer was already accepted, transfer mode is
                        // cleared and the order reloads from the normal endpoint, and the dialog
                        // button leaves the screen open. Any other message closes the screen when
                        // the button is pressed.
                        if (o instanceof String) {
                            if (code > 0) {
                                String desc = (String) o;
                                if (!TextUtils.isEmpty(desc)) {
                                    if (TextUtils.equals(desc, "流转订单已接受")) {
                                        transferMode = false;
                                        loadOrderDetail(false);
                                    }
                                    TransferActionFailDialog dialog = TransferActionFailDialog
                                            .newInstance("", desc);
                                    dialog.setListener(new UpVersionListener() {
                                        @Override
                                        public void onButtonClick(DialogFragment df, int buttonType) {
                                            if (!TextUtils
                                                    .equals((String) o, "流转订单已接受")) {
                                                finish();
                                            }
                                        }
                                    });
                                    dialog.showDialog(getSupportFragmentManager(),
                                            "order_get_tip");
                                    return;
                                }
                            }
                            // Reached when the code is zero or negative, or the message is empty.
                            // Failures without a String payload show nothing.
                            ToastUtil.showToast((String) o);
                        }
                    }
                });
    }


    /**
     * Payment first asks the server whether the order is already paid. If it is, the screen only
     * reloads. Otherwise type 1 fetches a payment code and type 2 shows a goods dialog whose first
     * button starts in-app payment.
     */
    private void startPayFlow(final int type) {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.addParam("id", orderId);
        request.targetUrl = ApiUrls.isPayUrl;
        HttpClient.getInstance().request(context, request, new HttpCallback<GrabOrderRes>() {

            @Override
            public void onSuccess(GrabOrderRes res) {
                hideLoading();
                if (res == null) {
                    return;
                }
                if (res.result.booleanValue()) {
                    loadOrderDetail(false);
                } else {
                    if (type == 1) {
                        payByCode();
                    } else {
                        OrderGoPayDialog.createWithGoodsAndListener(2, orderDetail.goods, new UpVersionListener() {
                            @Override
                            public void onButtonClick(DialogFragment df, int buttonType) {
                                if (buttonType == 1) {
                                    payByWechat();
                                }

                            }
                        }).showDialog(getSupportFragmentManager(), "pay_code");
                    }
                }
            }

            @Override
            public void onFailure(int code, Object o) {
                hideLoading();
            }
        });
    }

    /**
     * Requests payment-code content. A non-empty result is shown in the pay dialog in mode 1,
     * together with the order's goods.
     */
    private void payByCode() {
        OrderPayByCodeReq req = new OrderPayByCodeReq();
        req.id = orderId;
        req.targetUrl = ApiUrls.nativePayUrl;
        req.showFailMsg = false;
        HttpClient.getInstance().request(context,
                req, new HttpCallback<OrderPayByCodeRes>() {
                    @Override
                    public void onSuccess(OrderPayByCodeRes res) {
                        hideLoading();
                        if (res == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(res.result)) {
                            OrderGoPayDialog.createWithGoods(1, orderDetail.goods, res.result).showDialog(getSupportFragmentManager(), "pay_code");
                        }
                    }

                    @Override
                    public void onFailure(final int code, final Object o) {
                        hideLoading();
                    }
                });
    }

    private void payByWechat() {
        showLoading(LOADING_DIALOG);
        OrderPayByCodeReq req = new OrderPayByCodeReq();
        req.targetUrl = ApiUrls.payUrl;
        req.id = orderId;
        HttpClient.getInstance().request(context,
                req, new HttpCallback<OrderWXPayRes>() {
                    @Override
                    public void onSuccess(OrderWXPayRes res) {
                        hideLoading();
                        if (res == null) {
                            return;
                        }
                        // The map is filled from the prepay response and handed to PayActivity.
                        // The outcome comes back through onPayResult.
                        HashMap signMap = new HashMap<>();
                        signMap.put("appid", res.appId);
                        signMap.put("noncestr", res.nonceStr);
                        signMap.put("Package", res.Package);
                        signMap.put("timestamp", res.timeStamp);
                        signMap.put("prepayid", res.prepayId);
                        signMap.put("parterid", res.partnerId);
                        signMap.put("sign", res.sign);
                        // Both static fields are set before PayActivity starts so that the payment
                        // result can reach this screen. onDestroy clears payListener so the static
                        // field does not keep a finished activity.
                        WXPayEntryBaseActivity.appId = res.appId;
                        WXPayEntryBaseActivity.payListener = MyOrderEleExaminationDetailAct.this;
                        PayActivity.start(context, signMap);
                    }

                    @Override
                    public void onFailure(int code, Object o) {
                        hideLoading();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Taps that come within 1000 ms of the previous one are ignored, including those that
        // would go to super.onClick.
        if (ClickUtils.isFastClick(1000)) {
            return;
        }
        int id = view.getId();
        // The left button's action is chosen by the same order states that updateOperaButtons used
        // to label it.
        if (id == R.id.tv_order_electrician_opera) {
            if (orderDetail == null) {
                return;
            }
            if (orderDetail.getOrderState() == 2) {
                if (orderDetail.transfer) {
                    if (orderDetail.transferInfo != null) {
                        // The receiving user passes type 2 (reject) and the sender passes type 1
                        // (cancel). The outcome comes back through onTransferConfirmed.
                        int type;
                        if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                            type = 2;
                        } else {
                            type = 1;
                        }
                        OrderTransferHelper.getInstance().handleTransfer(orderDetail, type,
                                getSupportFragmentManager(), this);
                    }
                } else {
                    // Without a transfer, this opens the transfer-target search with request code
                    // 10003. On RESULT_OK, onActivityResult reloads the order.
                    BundleParamsBean params = new BundleParamsBean();
                    params.addParam("orderInfo", orderDetail);
                    NavigationUtil.startPageForResult(context,
                            OrderTransferSearchELEUserFrg.class, params, 10003);
                }

            } else if (orderDetail.getOrderState() == 3) {
                // The picker starts at serviceCalendar. The chosen time is stored back into
                // serviceCalendar before it is submitted.
                DatePickerDialog.newInstance(DateUtils.formatTimestamp(serviceCalendar.getTimeInMillis(),
                        "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.OnDateSelectedListener() {

                    @Override
                    public void onDateSelected(Calendar calendar) {
                        serviceCalendar = calendar;
                        String url = ApiUrls.appointUrl;
                        if (orderDetail.getOrderState() == 3) {
                            url = ApiUrls.changeAppointUrl;
                        }
                        commitServiceTime(url, calendar.getTimeInMillis());
                    }
                }).showDialog(getSupportFragmentManager(), "choose_date");
            } else {
                OrderCommitOrderStateReq commitReq = new OrderCommitOrderStateReq();
                commitReq.id = orderId;
                // In state 6 the cancel dialog performs the cancellation itself. This screen only
                // reloads when the dialog reports button 2.
                if (orderDetail.getOrderState() == 6) {
                    CancelServiceDialog orderCancelDialog = CancelServiceDialog
                            .newInstance(orderDetail.id, orderDetail.type);
                    orderCancelDialog.setCallback(new UpVersionListener() {
                        @Override
                        public void onButtonClick(DialogFragment df, int buttonType) {
                            if (buttonType == 2) {
                                loadOrderDetail(false);
                            }
                        }
                    });
                    orderCancelDialog.showDialog(getSupportFragmentManager(),
                            "cancel_service");
                } else if (orderDetail.getOrderState() == 10) {
                    startPayFlow(1);
                } else if (orderDetail.getOrderState() == 11) {
                    // The same dialog is opened in mode 1 to start service and, below, in mode 2
                    // to end it. Both reload on button 2.
                    OrderServiceStateDialog dialog = OrderServiceStateDialog
                            .newInstance(orderDetail.id, 1);
                    dialog.setListener(new UpVersionListener() {
                        @Override
                        public void onButtonClick(DialogFragment df, int buttonType) {
                            if (buttonType == 2) {
                                loadOrderDetail(false);
                            }
                        }
                    });
                    dialog.showDialog(getSupportFragmentManager(),
                            "service");
                }  else if (orderDetail.getOrderState() == 7) {
                    OrderServiceStateDialog dialog = OrderServiceStateDialog
                            .newInstance(orderDetail.id, 2);
                    dialog.setListener(new UpVersionListener() {
                        @Override
                        public void onButtonClick(DialogFragment df, int buttonType) {
                            if (buttonType == 2) {
                                loadOrderDetail(false);
                            }
                        }
                    });
                    dialog.showDialog(getSupportFragmentManager(),
                            "service");
                }

            }
        } else if (id == R.id.tv_order_opart_finish) {
            // The right button uses the same state routing. During a transfer the receiving user
            // passes 3 (accept) and the sender passes -1.
            if (orderDetail.getOrderState() == 2) {
                if (orderDetail.transfer) {
                    if (orderDetail.transferInfo != null) {
                        int type;
                        if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                            type = 3;
                        } else {
                            type = -1;
                        }
                        OrderTransferHelper.getInstance().handleTransfer(orderDetail, type,
                                getSupportFragmentManager(), this);
                    }
                } else {
                    // Book-now opens the same picker as changing an appointment. The endpoint is
                    // chosen from the order state when the date is picked.
                    DatePickerDialog.newInstance(DateUtils.formatTimestamp(serviceCalendar.getTimeInMillis(),
                            "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.OnDateSelectedListener() {

                        @Override
                        public void onDateSelected(Calendar calendar) {
                            serviceCalendar = calendar;
                            String url = ApiUrls.appointUrl;
                            if (orderDetail.getOrderState() == 3) {
                                url = ApiUrls.changeAppointUrl;
                            }
                            commitServiceTime(url, calendar.getTimeInMillis());
                        }
                    }).showDialog(getSupportFragmentManager(), "choose_date");

                }
            } else if (orderDetail.getOrderState() == 3) {
                // Starting the survey needs confirmation. Only dialog button 2 posts the request
                // to the investigate endpoint.
                final OrderCommitOrderStateReq commitReq = new OrderCommitOrderStateReq();
                commitReq.id = orderId;
                commitReq.targetUrl = ApiUrls.investigateUrl;
                TowButtonDialog dialog = TowButtonDialog.newInstance("", getString(R.string.start_go_survey_tip));
                dialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment df, int buttonType) {
                        if (buttonType == 2) {
                            commitOrderState(commitReq);
                        }
                    }
                });
                dialog.showDialog(getSupportFragmentManager(), "opera_dialog");

            } else if (orderDetail.getOrderState() == 6) {
                // The current repair-item lines go to the chooser only when there are some. The
                // result returns under request code 10001.
                BundleParamsBean params = new BundleParamsBean();
                if (CollectionUtil.size(serviceGoods) > 0) {
                    params.addParam("goods", serviceGoods);
                }
                params.addParam("type", 2);
                NavigationUtil.startPageForResult(MyOrderEleExaminationDetailAct.this,
                        OrderChooseGoodsFrg.class, params, 10001);
            } else if (orderDetail.getOrderState() == 10) {
                startPayFlow(2);
            }
        } else if (id == R.id.tv_call_customer_mobile) {
            if (orderDetail == null) {
                return;
            }
            if (TextUtils.isEmpty(orderDetail.phone)) {
                return;
            }
            // The call is skipped if the order or its phone number is missing.
            PhoneUtils.callPhone(context, orderDetail.phone);
        } else if (id == R.id.tv_customer_addr) {
            // A tap on the address asks for a fresh fix. Each valid fix opens ride-route
            // calculation from the current position to the order's coordinates and also updates
            // currentLocation.
            LocationHelper.getInstance().requestLocation(new LocationUtils.LocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (orderDetail == null) {
                        return;
                    }
                    if (context == null) {
                        return;
                    }
                    if (LocationUtils.isInvalid(location)) {
                        return;
                    }
                    currentLocation = location;
                    Intent intent = new Intent(context,
                            RideRouteCalculateActivity.class);
                    //传递终点
                    NaviLatLng endPoint = new NaviLatLng(
                            orderDetail.lat, orderDetail.lon);
                    intent.putExtra("end_navilatlng", endPoint);
                    //传递起点
                    NaviLatLng startPoint = new NaviLatLng(
                            location.getLatitude(), location.getLongitude());
                    intent.putExtra("start_navilatlng", startPoint);
                    context.startActivity(intent);

                }
            });

        } else if (id == R.id.tv_order_choose_goods_submit) {
            commitGoods();
        } else if (id == R.id.tv_choose_goods_go_back
                || id == R.id.ll_choose_goods) {
            // Closing the panel only hides it. The chosen lists are kept until loadGoodsFromOrder
            // rebuilds them.
            chooseGoodsLayout.setVisibility(View.GONE);
            hideChooseGoods();
        } else if (id == R.id.tv_order_choose_goods) {
            // Opens the same chooser as the state-6 finish button, with the same parameters and
            // request code.
            BundleParamsBean params = new BundleParamsBean();
            if (CollectionUtil.size(serviceGoods) > 0) {
                params.addParam("goods", serviceGoods);
            }
            params.addParam("type", 2);
            NavigationUtil.startPageForResult(MyOrderEleExaminationDetailAct.this
                    , OrderChooseGoodsFrg.class, params, 10001);
        } else if (id == R.id.iv_audio_icon) {
            // Playback needs the whole contentJson chain. If any link is null, the tap does
            // nothing.
            if (orderDetail == null || orderDetail.contentJson == null || orderDetail.contentJson.callEleContent == null) {
                return;
            }
            AudioPlayer.getInstance().load(orderDetail.contentJson.callEleContent.faultDescSoundRecording);
        } else {
            // Ids not handled here go to the base class.
            super.onClick(view);
        }
    }


    /**
     * Shows the server message and reloads the order only when a non-null result arrives. Failures
     * just remove the loading dialog.
     */
    private void commitOrderState(OrderCommitOrderStateReq commitReq) {
        if (commitReq == null) {
            return;
        }
        showLoading(LOADING_DIALOG);
        HttpClient.getInstance().request(context,
                commitReq, new HttpCallback<BaseSxResult>() {

                    @Override
                    public void onSuccess(BaseSxResult result) throws Exception {
                        hideLoading();
                        if (result == null) {
                            return;
                        }
                        ToastUtil.showToast(result.message);
                        loadOrderDetail(false);
                    }

                    @Override
                    public void onFailure(int code, Object o) {
                        hideLoading();
                    }
                });
    }

    /**
     * Only repair-item lines are sent, each as goodId and amount. When there are none,
     * goodsCostList is left unset.
     */
    private void commitGoods() {
        showLoading(LOADING_DIALOG);
        OrderCommitGoodsReq req = new OrderCommitGoodsReq();
        req.orderId = orderId;
        if (CollectionUtil.size(serviceGoods) > 0) {
            ArrayList<OrderCommitGoodsReq.ServiceGoods> reqGoods = new ArrayList<OrderCommitGoodsReq.ServiceGoods>();
            for (ServiceGoodsBean bean : serviceGoods) {
                OrderCommitGoodsReq.ServiceGoods good = new OrderCommitGoodsReq.ServiceGoods();
                good.amount = bean.amount;
                good.goodId = bean.goodId;
                reqGoods.add(good);

            }
            req.goodsCostList = reqGoods;
        }
        // State 6 adds the first set of costs. Any other state edits existing costs.
        if (orderDetail.getOrderState() == 6) {
            req.targetUrl = ApiUrls.costAddUrl;
        } else {
            req.targetUrl = ApiUrls.costEditUrl;
        }
        HttpClient.getInstance().request(context,
                req, new HttpCallback<BaseSxResult>() {

                    @Override
                    public void onSuccess(BaseSxResult result) throws Exception {
                        hideLoading();
                        if (result == null) {
                            return;
                        }
                        // The panel closes only after success, so a failed submit keeps the
                        // current selection on screen.
                        chooseGoodsLayout.setVisibility(View.GONE);
                        hideChooseGoods();
                        ToastUtil.showToast(result.message);
                        loadOrderDetail(false);
                    }

                    @Override
                    public void onFailure(int code, Object o) {
                        hideLoading();
                    }
                });
    }

    /**
     * The picked time is sent in epoch milliseconds to whichever endpoint the caller chose.
     */
    private void commitServiceTime(String url, long serviceTime) {
        showLoading(LOADING_DIALOG);
        OrderCommitOrderServiceTimeReq req = new OrderCommitOrderServiceTimeReq();
        req.appointTime = serviceTime;
        req.id = orderId;
        req.targetUrl = url;
        HttpClient.getInstance().request(context,
                req, new HttpCallback<BaseSxResult>() {

                    @Override
                    public void onSuccess(BaseSxResult result) throws Exception {
                        hideLoading();
                        if (result == null) {
                            return;
                        }
                        ToastUtil.showToast(result.message);
                        loadOrderDetail(false);
                    }

                    @Override
                    public void onFailure(int code, Object o) {
                        hideLoading();
                    }
                });
    }


    /**
     * Receives the fixes requested by showOrderMarker. A valid fix is stored and the marker step
     * runs again, this time going on to the route query.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (context == null) {
            return;
        }
        if (LocationUtils.isInvalid(location)) {
            return;
        }
        currentLocation = location;
        showOrderMarker();
    }

    /**
     * Centres the map at zoom 18 on the order's coordinates and adds its marker. Then it either
     * requests a location fix or starts a driving-route query.
     */
    public void showOrderMarker() {
        if (orderDetail == null) {
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.mipmap.location_marker_small)))
                .position(new LatLng(orderDetail.lat, orderDetail.lon));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(orderDetail.lat, orderDetail.lon), 18));
        mapView.getMap().addMarker(markerOptions);
        // No fix yet: ask for one (up to retryCount times); it comes back through onLocationChanged.
        if (currentLocation == null) {
            if (retryCount-- > 0) {
                LocationHelper.getInstance().requestLocation(this);
            }
            return;
        }
        // The route runs from the current fix to the order's coordinates with default driving
        // options. The answer arrives in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLonPoint(orderDetail.lat, orderDetail.lon)), RouteSearch.DrivingDefault, null, null, ""));
    }


    @Override
    public int getLayoutId() {
        return R.layout.act_ele_examination_order_detail;
    }


    @Override
    public boolean hasTitleBar() {
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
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
        WXPayEntryBaseActivity.payListener = null;

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only the first path is drawn.
        if (errorCode != AMapException.CODE_AMAP_SUCCESS || result == null || CollectionUtil.size(result.getPaths()) <= 0) {
            return;
        }
        DrivePath path = result.getPaths().get(0);
        if (path == null) {
            return;
        }
        // Clearing the map removes the order marker and any earlier route before the new overlay
        // is drawn.
        mapView.getMap().clear();
        DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context,
                mapView.getMap(), path,
                result.getStartPos(),
                result.getTargetPos(), null);
        drivingRouteOverlay.setNodeIconVisible(false);// 不显示起点终点图标
        drivingRouteOverlay.setThroughPointVisible(false);// 不显示所有的分段标记
        drivingRouteOverlay.addToMap();
        drivingRouteOverlay.zoomToSpan();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        if (errorCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getPaths() == null || result
                .getPaths().size() <= 0) {
            return;
        }
        RidePath path = result.getPaths().get(0);
        mapView.getMap().clear();
        RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(),
                path, result.getStartPos(), result.getTargetPos());
        rideRouteOverlay.addToMap();// 添加路线到地图
        rideRouteOverlay.zoomToSpan();// 调整显示范围
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }


    /**
     * Each line contributes its parsed price times its count. For example, "12.50" × 2 plus "30" ×
     * 1 totals 55.0, which is formatted into the currency string. With no goods the result is
     * "0.00".
     */
    private String getOrderTotalText() {
        if (orderDetail == null || CollectionUtil.size(orderDetail.goods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalCharge = 0;
        for (GoodBean bean : orderDetail.goods) {
            totalCharge = totalCharge + NumberUtils.parseDouble(bean.getPrice()) * bean.num;
        }
        String money = NumberUtils.formatMoney(totalCharge + "");
        return context.getResources().getString(R.string.s_cash_format, money);
    }

    /**
     * Only ServiceGoodsBean and MaterialGoodsBean rows with a positive amount are counted. For
     * example, a fee of 30 × 1 plus an item of 45.5 × 2 gives 121.0.
     */
    private String getChooseGoodsTotalText() {
        if (chooseGoodsAdapter == null || CollectionUtil.size(chooseGoodsAdapter.getData()) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalCharge = 0;
        for (Object o : chooseGoodsAdapter.getData()) {
            if (o instanceof ServiceGoodsBean) {
                ServiceGoodsBean bean = (ServiceGoodsBean) o;
                if (bean.amount > 0) {
                    totalCharge = totalCharge + NumberUtils.parseDouble(bean.getPrice()) * bean.amount;
                }
            }
            if (o instanceof MaterialGoodsBean) {
                MaterialGoodsBean bean = (MaterialGoodsBean) o;
                if (bean.amount > 0) {
                    totalCharge = totalCharge + NumberUtils.parseDouble(bean.getPrice()) * bean.amount;
                }
            }
        }
        String money = NumberUtils.formatMoney(totalCharge + "");
        return context.getResources().getString(R.string.s_cash_format, money);
    }

    @Override
    public void onPayResult(boolean success) {
        // Only a successful payment reloads the order. A failed or cancelled payment leaves the
        // screen as it is.
        if (success) {
            loadOrderDetail(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // If the panel is hidden, it is first rebuilt from the order, which also refills
        // serviceFeeGoods. After that, the chooser's list replaces serviceGoods, so the new
        // selection is not overwritten.
        if (requestCode == 10001) {
            if (chooseGoodsLayout.getVisibility() == View.GONE) {
                loadGoodsFromOrder();
            }
            if (data != null) {
                serviceGoods = (ArrayList) data.getSerializableExtra("goods");
                refreshChosenGoods();
            }

        } else if (requestCode == 10003) {
            loadOrderDetail(false);
        }
    }

    /**
     * The displayed list is rebuilt each time with service fees first and repair items after them,
     * and the panel total is recomputed from it.
     */
    private void refreshChosenGoods() {
        ArrayList<Object> datas = new ArrayList<>();
        if (CollectionUtil.size(serviceFeeGoods) > 0) {
            datas.addAll(serviceFeeGoods);
        }
        if (CollectionUtil.size(serviceGoods) > 0) {
            datas.addAll(serviceGoods);
        }
        chooseGoodsAdapter.setNewData(datas);
        chooseGoodsPriceView.setText(getChooseGoodsTotalText());
    }

    private void addCustomGoods(CustomGoodsLocalBean bean) {
    }

    @Override
    public void onTransferConfirmed(int type) {
        // Type 3 (accepted) switches loading to the normal order endpoint, and type 2 (rejected)
        // closes the screen without reloading. Every other type reloads with transfer mode
        // unchanged.
        if (type == 3) {
            transferMode = false;
        } else if (type == 2) {
            finish();
            return;
        }
        loadOrderDetail(false);
    }


    private void hideChooseGoods() {

    }


}
