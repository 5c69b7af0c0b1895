/*
 * Shows one install order with its map location, customer data and costs, and offers the next
 * actions allowed by the order's state, such as booking, transfer, survey, cost editing, payment
 * and service start or end. onCreate binds the views and map, then waits for the location
 * permission result; either answer leads to initRouteSearch, which loads the order. A successful
 * load fills the page through showOrderDetail, updateOrderState and updateServiceTime, and on the
 * first load it places the map marker and asks for a driving route. Each action sends a request or
 * opens a dialog or page, and its success path calls loadOrderDetail(false), which redraws the
 * page and returns the new status through setResult. orderDetail, the three goods lists and the
 * custom cost rows in customGoodsContentLayout are the state the click handlers, the cost panel
 * and the totals share.
 */
package com.evvario.electrician.order;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.amap.api.maps.AMap;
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
import com.evvario.electrician.common.dialog.ChooseGoodsTypeDialog;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 订单详情
 * <p>
 */

public class MyOrderEleInstallDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener, PayResultListener, LocationUtils.LocationListener , OrderTransferHelper.OrderTransferListener{


    /**
     * Each lifecycle override below forwards to the map only when this is non-null, because
     * onCreate returns before initMap when params is null.
     */
    private MapView mapView;
    /**
     * Created only in initRouteSearch, after the permission request answers. Only showOrderMarker
     * starts searches with it, and their results arrive in the OnRouteSearchListener callbacks of
     * this class.
     */
    private RouteSearch routeSearch;
    private TextView orderSnText, orderStateText, customerNameText, customerMobileText,
            cityDistrictText, customerAddrText, orderFromText, addTimeText,
            selfChargingPileText, installTypeText, callCustomerMobileText, serviceTimeText,
            operaButton, serviceTimeStateText, choosePriceText,finishButton,elecKhhText;
    /**
     * customGoodsContentLayout holds one inflated item_custom_goods_edit row per custom cost.
     * Those rows are the only store of custom cost input until calcChooseTotal or commitGoods
     * reads them back.
     */
    private LinearLayout serviceGoodsLayout, customGoodsContentLayout, customGoodsTitleLayout;
    private View serviceTimeLayout, operaBottomLayout;
    private ImageView orderStateIcon;
    private RecyclerView serviceGoodsRecycler, chooseGoodsRecycler;
    private RelativeLayout chooseGoodsLayout;
    private EditText elecKhhEdit;

    /**
     * 服务商品数据
     */
    private ArrayList<ServiceGoodsBean> serviceGoodsList = new ArrayList<>();
    /**
     * 材料商品数据
     */
    private ArrayList<MaterialGoodsBean> materialGoodsList = new ArrayList<>();
    /**
     * 其它服务商品数据
     */
    private ArrayList<ServiceGoodsBean> extraServiceGoodsList = new ArrayList<>();


    /**
     * Last order returned by loadOrderDetail, replaced on each successful reload and null until
     * the first one. Most handlers return early while it is null.
     */
    private OrderDetailRes orderDetail;
    /**
     * Limits the location requests made by showOrderMarker while no fix is known. It drops by one
     * per attempt and is never reset: the test sees 5, 4, 3, 2 and 1, so at most five requests are
     * made over the screen's life.
     */
    private int retryCount = 5;
    /**
     * Start time for the date picker. updateServiceTime sets it to the booked time, or to the next
     * half hour when there is none or it has passed, and each date picked in the dialog replaces
     * it.
     */
    private Calendar appointCalendar;
    /**
     * Last valid location fix. Once it is set, showOrderMarker searches for a route instead of
     * asking for a location.
     */
    private AMapLocation currentLocation;
    private GoodsAdapter goodsAdapter;
    private ShowChooseGoodsDetailAdapter chooseGoodsAdapter;
    /**
     * Read from params in initRouteSearch and sent as the order id in every request this screen
     * makes.
     */
    private String orderId;
    /**
     * Picks the transfer detail endpoint and the orderId parameter name in loadOrderDetail. It is
     * set to false once a transfer is accepted, so later reloads use the normal detail endpoint.
     */
    private boolean transfer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.s_i_order_detail, true);
        // Without params there is no order id to load, so the screen stops after setting its
        // title.
        if (params == null) {
            return;
        }
        // Views and map are bound before the permission request, so they exist before any order
        // response reaches showOrderDetail.
        initMap(savedInstanceState);
        initViews();
        // Both callbacks run initRouteSearch, so the order loads whether location is granted or
        // denied. The answer only affects whether showOrderMarker can later get a fix for the
        // route.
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


    private void initViews() {
        initOrderViews();
        initServiceGoodsViews();
        initChooseGoodsViews();
    }

    /**
     * Binds the order, customer, service time and action views. The click listeners set here all
     * route to onClick, which dispatches on the view id.
     */
    private void initOrderViews() {
        orderStateIcon = findViewById(R.id.iv_order_state);
        orderSnText = findViewById(R.id.tv_order_sn);
        orderStateText = findViewById(R.id.tv_order_state);
        selfChargingPileText = findViewById(R.id.tv_order_self_charging_pile);
        installTypeText = findViewById(R.id.tv_order_install_type);
        elecKhhText = findViewById(R.id.tv_show_elec_khh);
        addTimeText = findViewById(R.id.tv_order_add_time);
        cityDistrictText = findViewById(R.id.tv_order_city_district);
        orderFromText = findViewById(R.id.tv_order_from);

        customerNameText = findViewById(R.id.tv_customer_name);
        customerMobileText = findViewById(R.id.tv_customer_mobile);
        callCustomerMobileText = findViewById(R.id.tv_call_customer_mobile);
        customerAddrText = findViewById(R.id.tv_customer_addr);


        serviceTimeStateText = findViewById(R.id.tv_order_service_time_state);
        serviceTimeText = findViewById(R.id.tv_order_service_time);
        serviceTimeLayout = findViewById(R.id.ll_service_time);

        operaButton = findViewById(R.id.tv_order_electrician_opera);
        finishButton = findViewById(R.id.tv_order_opart_finish);
        operaBottomLayout = findViewById(R.id.ll_order_opera_bottom);


        callCustomerMobileText.setOnClickListener(this);
        operaButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // The finish button starts hidden. updateOrderState shows it again only in the states that
        // have a second action.
        finishButton.setVisibility(View.GONE);
        customerMobileText.setOnClickListener(this);
        customerAddrText.setOnClickListener(this);
    }

    /**
     * Sets up the read-only list of the order's costs. initGoodsFooter adds a column header and a
     * total row around it.
     */
    private void initServiceGoodsViews() {
        serviceGoodsLayout = findViewById(R.id.ll_service_goods);
        serviceGoodsRecycler = findViewById(R.id.rv_service_goods);
        goodsAdapter = new GoodsAdapter();
        serviceGoodsRecycler.setAdapter(goodsAdapter);
        serviceGoodsRecycler.setNestedScrollingEnabled(false);
        serviceGoodsRecycler.setAnimation(null);
        serviceGoodsRecycler.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter.setEnableLoadMore(false);
        initGoodsFooter();
    }
    /**
     * Sets up the cost editing panel chooseGoodsLayout. Its list shows the picked extra service,
     * service and material goods, and its footer holds the editable custom cost rows.
     */
    private void initChooseGoodsViews() {
        chooseGoodsLayout = findViewById(R.id.ll_choose_goods);
        // A tap on the panel background goes to onClick, which closes the panel and drops the
        // custom rows, the same as the back button.
        chooseGoodsLayout.setOnClickListener(this);
        elecKhhEdit = findViewById(R.id.et_elec_khh);
        // This listener makes the inner content take its own taps, so only taps outside it reach
        // chooseGoodsLayout and close the panel. onClick has no branch for this id and passes it
        // to super.onClick.
        findViewById(R.id.ll_choose_goods_content).setOnClickListener(this);
        choosePriceText = findViewById(R.id.tv_choose_goods_price);

        chooseGoodsRecycler = findViewById(R.id.rv_choose_service_goods);
        chooseGoodsAdapter = new ShowChooseGoodsDetailAdapter();
        chooseGoodsRecycler.setAdapter(chooseGoodsAdapter);
        chooseGoodsRecycler.setNestedScrollingEnabled(false);
        chooseGoodsRecycler.setAnimation(null);
        chooseGoodsRecycler.setLayoutManager(new LinearLayoutManager(context));
        chooseGoodsAdapter.setEnableLoadMore(false);
        findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        findViewById(R.id.tv_order_choose_goods_submit).setOnClickListener(this);
        findViewById(R.id.tv_order_choose_goods).setOnClickListener(this);
        findViewById(R.id.tv_order_choose_material).setOnClickListener(this);

        // The custom rows sit in this footer view, not in the adapter's data list, so
        // refreshChooseGoodsList can replace the data without touching them.
        View footView = View.inflate(context, R.layout.item_custom_goods_foot, null);
        chooseGoodsAdapter.addFooterView(footView);
        customGoodsTitleLayout = footView.findViewById(R.id.ll_add_custom_goods_title);
        customGoodsContentLayout = footView.findViewById(R.id.ll_add_custom_goods_content);
        footView.findViewById(R.id.tv_add_custom_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCustomGoodsRow(null);
                if(customGoodsContentLayout.getChildCount() == 0 && customGoodsTitleLayout.getVisibility() == View.GONE) {
                    customGoodsTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens the cost panel prefilled from the loaded order. Each good is sorted first by isCustom
     * and then by its type text into a custom row or one of the three lists, and a good that
     * matches none of these is left out. The lists are cleared first so that opening the panel
     * again does not duplicate their entries.
     */
    private void loadGoodsFromOrder() {
        if(orderDetail == null) {
            return;
        }
        chooseGoodsLayout.setVisibility(View.VISIBLE);
        serviceGoodsList.clear();
        extraServiceGoodsList.clear();
        materialGoodsList.clear();
        if(CollectionUtil.size(orderDetail.goods) > 0) {
            for(GoodBean good: orderDetail.goods) {
                if(good.isCustom) {
                    CustomGoodsLocalBean localGood = new CustomGoodsLocalBean();
                    localGood.type = good.type;
                    localGood.name = good.goods_name;
                    // shop_price is held in cents, so it is divided by 100 before being shown in
                    // the edit box: 1250 becomes 12.5, then "12.50", with no thousands comma that
                    // readCustomGoodsRow could not read back into cents.
                    localGood.price = NumberUtils.formatDecimal("0.00", "" + good.shop_price / 100f);
                    addCustomGoodsRow(localGood);
                    continue;
                }
                // These goods keep costId as goodId, so commitGoods can send them back in
                // goodsCostList.
                if(TextUtils.equals(good.type, "项目服务费")) {
                    ServiceGoodsBean goodsBean = new ServiceGoodsBean();
                    goodsBean.goodId = good.costId;
                    goodsBean.amount = good.num;
                    goodsBean.price = good.shop_price;
                    goodsBean.goodsName = good.goods_name;
                    goodsBean.pictureUrl = good.photo;
                    serviceGoodsList.add(goodsBean);
                    continue;
                }
                // Material goods keep costId as goodId, which commitGoods sends back as
                // materialId.
                if(TextUtils.equals(good.type, "材料费")) {
                    MaterialGoodsBean materialGoodsBean = new MaterialGoodsBean();
                    materialGoodsBean.goodId = good.costId;
                    materialGoodsBean.amount = good.num;
                    materialGoodsBean.price = good.shop_price;
                    materialGoodsBean.name = good.goods_name;
                    materialGoodsBean.photo = good.photo;
                    materialGoodsList.add(materialGoodsBean);
                    continue;
                }
                // These entries get no goodId and go to extraServiceGoodsList.
                // refreshChooseGoodsList shows them and calcChooseTotal counts them, but
                // commitGoods builds its request only from the custom rows, serviceGoodsList and
                // materialGoodsList.
                if(TextUtils.equals(good.type, "服务费")) {
                    ServiceGoodsBean goodsBean = new ServiceGoodsBean();
                    goodsBean.amount = good.num;
                    goodsBean.price = good.shop_price;
                    // These entries ignore good.photo and always get this fixed picture URL.
                    goodsBean.pictureUrl = "https://oss.electrician-app.example/app/icon/smfwf.jpg";
                    // When a good has no name, its type text is shown as the name.
                    if(TextUtils.isEmpty(good.goods_name)) {
                        goodsBean.goodsName = good.type;
                    } else {
                        goodsBean.goodsName = good.goods_name;
                    }
                    extraServiceGoodsList.add(goodsBean);
                    continue;
                }
            }
        }

        // A blank row is added after any loaded custom rows so a new cost can be typed at once.
        // commitGoods skips rows whose name, price and type are all empty.
        addCustomGoodsRow(null);
        refreshChooseGoodsList();
    }

    /**
     * Removes every custom row and discards any unsaved input. It runs when the panel is closed
     * and after a successful cost submit.
     */
    private void clearCustomGoods() {
        if(customGoodsContentLayout != null) {
            customGoodsContentLayout.removeAllViews();
        }
        if(customGoodsTitleLayout.getVisibility() == View.VISIBLE) {
            customGoodsTitleLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Adds one editable custom cost row to the footer. A null localGood gives a blank row and
     * scrolls to it. Otherwise the row is filled with the bean's price, which is already in yuan,
     * and its type and name. Each row carries its own delete, price-change and type-picker
     * listeners.
     */
    private void addCustomGoodsRow(CustomGoodsLocalBean localGood) {
        if(customGoodsTitleLayout.getVisibility() == View.GONE) {
            customGoodsTitleLayout.setVisibility(View.VISIBLE);
        }
        View view = View.inflate(context, R.layout.item_custom_goods_edit, null);
        EditText moneyEdit = view.findViewById(R.id.et_custom_goods_money);
        TextView typeText = view.findViewById(R.id.et_custom_goods_type);
        EditText titleEdit = view.findViewById(R.id.et_custom_goods_title);
        customGoodsContentLayout.addView(view);
        if(localGood == null) {
            scrollToLastCustomGoods();
        } else {
            // The price is set before the text watcher below is attached, so prefilling does not
            // recompute the total. loadGoodsFromOrder does that once through
            // refreshChooseGoodsList.
            moneyEdit.setText(localGood.price);
            typeText.setText(localGood.type);
            typeText.setTag(localGood.type);
            typeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_droplist, 0);
            titleEdit.setText(localGood.name);
        }

        view.findViewById(R.id.iv_del_custom_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds its own row view, so the button removes that row wherever it
                // sits now. The title is hidden again when the last row goes.
                customGoodsContentLayout.removeView(view);
                if(customGoodsContentLayout.getChildCount() == 0 && customGoodsTitleLayout.getVisibility() == View.VISIBLE) {
                    customGoodsTitleLayout.setVisibility(View.GONE);
                }
                choosePriceText.setText(calcChooseTotal());
            }
        });
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of a price box recomputes the whole panel total over the list items
                // and all custom rows.
                choosePriceText.setText(calcChooseTotal());
            }
        });
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseGoodsTypeDialog goodsTypeDialog = ChooseGoodsTypeDialog.newInstance();
                goodsTypeDialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        // Dialog values 1, 2 and 3 select the three labels below. Any other value
                        // leaves the text unchanged but still sets the drop-down icon.
                        if(which == 2) {
                            typeText.setText("上门服务费");
                        }
                        else if(which == 1) {
                            typeText.setText("材料费");
                        }
                        else if(which == 3) {
                            typeText.setText("项目服务费");
                        }
                        typeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_droplist, 0);
                    }
                });
                goodsTypeDialog.showDialog(getSupportFragmentManager(), "goods_type_dialog");
            }
        });
    }

    /**
     * getChildCount counts only the list views that are currently attached. For example, if
     * positions 3 to 7 are attached, the count is 5, getChildAt(4) is position 7, and the scroll
     * goes to position 8, the item after the last attached one.
     */
    private void scrollToLastCustomGoods() {
        int lastCustomGoodsIndex = chooseGoodsRecycler.getChildCount();
        View view = chooseGoodsRecycler.getChildAt(lastCustomGoodsIndex - 1);
        int pos = chooseGoodsRecycler.getChildLayoutPosition(view);
        chooseGoodsRecycler.smoothScrollToPosition(pos + 1);
    }

    /**
     * Reads one row back into a bean whose price is whole cents held as a string. calcChooseTotal
     * divides that by 100 again, and commitGoods sends it as is.
     */
    private CustomGoodsLocalBean readCustomGoodsRow(View view) {
        EditText titleEdit = view.findViewById(R.id.et_custom_goods_title);
        TextView typeText = view.findViewById(R.id.et_custom_goods_type);
        EditText moneyEdit = view.findViewById(R.id.et_custom_goods_money);
        CustomGoodsLocalBean localGood = new CustomGoodsLocalBean();
        localGood.name = titleEdit.getText().toString();
        if(TextUtils.isEmpty(moneyEdit.getText().toString())) {
            localGood.price = "";
        } else {
            // Prices are sent as whole cents. The typed yuan amount is moved two places as a
            // decimal, not multiplied as a double, and any fraction below a cent is dropped:
            // "12.5" becomes "1250", "1.15" becomes "115" and "12.345" becomes "1234". An empty
            // box stays "", so commitGoods can tell an unfilled price from a zero price.
            localGood.price = "" + BigDecimal.valueOf(NumberUtils.parseDouble(moneyEdit.getText().toString())).movePointRight(2).intValue();
        }
        localGood.type = typeText.getText().toString();
        return localGood;
    }

    /**
     * Total cell of the read-only goods list footer. showOrderDetail fills it through
     * calcGoodsTotal.
     */
    private TextView totalPriceText;

    /**
     * Inflates the same row layout twice: once as a header with fixed column labels, and once as a
     * bold total row with its divider line hidden.
     */
    private void initGoodsFooter() {
        View optionHeaderView = View.inflate(context, R.layout.item_good_finish_view, null);
        TextView optionNameView = optionHeaderView.findViewById(R.id.tv_good_name);
        TextView optionNumView = optionHeaderView.findViewById(R.id.tv_good_num);
        TextView optionPriceView = optionHeaderView.findViewById(R.id.tv_good_price);
        optionNameView.setText("名称");
        optionNumView.setText("数量");
        optionPriceView.setText("费用");

        goodsAdapter.addHeaderView(optionHeaderView);

        View totalFooterView = View.inflate(context, R.layout.item_good_finish_view, null);

        TextView totalNameView = totalFooterView.findViewById(R.id.tv_good_name);
        totalPriceText = totalFooterView.findViewById(R.id.tv_good_price);
        totalPriceText.setTextColor(getResources().getColor(R.color.color_ff6a62));
        totalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        totalPriceText.getPaint().setFakeBoldText(true);

        totalNameView.setText("合计");
        totalFooterView.findViewById(R.id.v_goods_line).setVisibility(View.GONE);

        goodsAdapter.addFooterView(totalFooterView);
    }


    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapview);
        // MapView needs onCreate with the saved state before it is used. The other lifecycle calls
        // are forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        // Only the zoom buttons are turned off here. The marker and route are drawn later by
        // showOrderMarker and onDriveRouteSearched.
        aMap.getUiSettings().setZoomControlsEnabled(false);


    }

    /**
     * Fills the read-only part of the page from orderDetail, then calls updateOrderState for the
     * status and buttons and updateServiceTime for the booking. With no contentJson it returns at
     * once and the views keep what they showed before.
     */
    private void showOrderDetail() {
        if (orderDetail == null || orderDetail.contentJson == null) {
            return;
        }
        orderSnText.setText(getString(R.string.order_service_sn_tip, orderDetail.number));
        String installPile = orderDetail.contentJson.chargingPileInstallContentJson.getPile();
        if (TextUtils.isEmpty(installPile)){
            installTypeText.setText("未知");
        } else {
            installTypeText.setText(installPile);
        }

        selfChargingPileText.setText(
                orderDetail.contentJson.chargingPileInstallContentJson.isSelfChargingPile ? "是" : "否");
        addTimeText.setText(DateUtils.formatTimestamp(orderDetail.createTime, "yyyy.MM.dd HH:mm:ss"));
        cityDistrictText.setText(orderDetail.city + orderDetail.district);

        // The account number is written only when present, so a reload with an empty value keeps
        // what the label and the panel's edit box already show.
        if(!TextUtils.isEmpty(orderDetail.elec_khh)) {
            elecKhhEdit.setText(orderDetail.elec_khh);
            elecKhhText.setText(orderDetail.elec_khh);
        }

        updateOrderState();
        // With no goods the cost section is hidden. Otherwise the adapter gets the order's goods
        // list itself and the footer total is recomputed from the same list.
        if (CollectionUtil.size(orderDetail.goods) == 0) {
            serviceGoodsLayout.setVisibility(View.GONE);
        } else {
            serviceGoodsLayout.setVisibility(View.VISIBLE);
            goodsAdapter.setNewData(orderDetail.goods);
            totalPriceText.setText(calcGoodsTotal());
        }

        // A missing customer name is shown as a fixed placeholder instead of an empty label.
        if (TextUtils.isEmpty(orderDetail.personName)) {
            customerNameText.setText("***");
        } else {
            customerNameText.setText(orderDetail.personName);
        }

        customerMobileText.setText(orderDetail.phone);
        customerAddrText.setText(orderDetail.detailAddress);
        orderFromText.setText(orderDetail.creatWay);
        updateServiceTime();

    }

    /**
     * Resets both buttons to the default look (white text, green background, finish button
     * hidden), then restyles them for the current getOrderState. onClick dispatches on the same
     * state values, so a state handled here needs a matching branch there.
     */
    private void updateOrderState() {
        if (orderDetail == null) {
            return;
        }
        // In state 2 with transfer info, the transfer's status text replaces the order status.
        if(orderDetail.getOrderState() == 2 && orderDetail.transfer && orderDetail.transferInfo != null) {
            orderStateText.setText(orderDetail.transferInfo.transferStatus);
        }
        else {
            orderStateText.setText(orderDetail.status);
        }
        operaBottomLayout.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        operaButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        operaButton.setBackgroundResource(R.drawable.bg_96db6c_to_0dba54_8);
        if (orderDetail.getOrderState() == 2) {
            orderStateIcon.setImageResource(R.mipmap.icon_order_setting_service_time);
            if(orderDetail.transfer) {
                if(orderDetail.transferInfo != null) {
                    // The transfer sender is compared with the signed-in user. A receiving user
                    // gets "拒绝流转" and "接受流转"; the sender gets only "取消流转" and no finish button.
                    // onClick repeats this comparison to choose the action type.
                    if(orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                        operaButton.setText("拒绝流转");
                        operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
                        operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                        finishButton.setText("接受流转");
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
                        operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                        operaButton.setText("取消流转");
                    }
                }
            }
            else {
                operaButton.setText("流转");
                operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
                operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
                finishButton.setText("立即预约");
                finishButton.setVisibility(View.VISIBLE);
            }

        } else if (orderDetail.getOrderState() == 3) {
            orderStateIcon.setImageResource(R.mipmap.icon_order_need_go);
            operaButton.setText("修改预约时间");
            operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
            operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            finishButton.setText("开始勘察");
            finishButton.setVisibility(View.VISIBLE);
        }
        else if(orderDetail.getOrderState() == 6) {
            orderStateIcon.setImageResource(R.mipmap.icon_order_check);
            operaButton.setText("取消服务");
            operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
            operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            finishButton.setText("选择费用");
            finishButton.setVisibility(View.VISIBLE);
        }
        else if(orderDetail.getOrderState() == 10) {
            orderStateIcon.setImageResource(R.mipmap.icon_order_go_pay);
            operaButton.setText("扫码付款");
            operaButton.setTextColor(getResources().getColor(R.color.color_0dba54));
            operaButton.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
            finishButton.setText("电工代付");
            finishButton.setVisibility(View.VISIBLE);
        }
        else if(orderDetail.getOrderState() == 11) {
            // States 11 and 7 keep the default green style and show a single button, since the
            // finish button stays hidden.
            orderStateIcon.setImageResource(R.mipmap.icon_order_is_service);
            operaButton.setText("开始服务");
        }
        else if(orderDetail.getOrderState() == 7) {
            orderStateIcon.setImageResource(R.mipmap.icon_order_is_service);
            operaButton.setText("结束服务");
        }
        else {
            if (TextUtils.equals(orderDetail.status, "待评价")) {
                orderStateIcon.setImageResource(R.mipmap.icon_order_no_commter);
            } else if (TextUtils.equals(orderDetail.status, "已评价")) {
                orderStateIcon.setImageResource(R.mipmap.icon_order_had_commter);
            } else {
                orderStateIcon.setImageResource(R.mipmap.icon_order_cancel);
            }
            operaBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the booked time, or marks the order as unbooked when appointTime parses to 0. It also
     * leaves appointCalendar holding the date picker's starting time.
     */
    private void updateServiceTime() {
        if (orderDetail == null) {
            return;
        }
        appointCalendar = Calendar.getInstance();
        long currentTime = appointCalendar.getTimeInMillis();
        long appointTime = NumberUtils.parseLong(orderDetail.appointTime);
        if (appointTime == 0) {
            serviceTimeLayout.setVisibility(View.GONE);
            serviceTimeStateText.setText("未预约");
        } else {
            serviceTimeLayout.setVisibility(View.VISIBLE);
            serviceTimeStateText.setText("已预约");
            serviceTimeText.setVisibility(View.VISIBLE);
            appointCalendar.setTimeInMillis(appointTime);
            serviceTimeText.setText(DateUtils.formatTimestamp(appointTime, "yyyy.MM.dd HH:mm"));
        }

        // currentTime was read before this check, so a missing booking (0) or a past one falls
        // through to the rounding below. Examples: 14:10 becomes 14:30, 14:45 becomes 15:00, and
        // 23:40 becomes 00:00 the next day. Seconds and milliseconds keep the current clock
        // values.
        if (appointTime <= currentTime) {
            // 默认时间取下一个整点或半点
            appointCalendar = Calendar.getInstance();
            int minute = appointCalendar.get(Calendar.MINUTE);
            int hour = appointCalendar.get(Calendar.HOUR_OF_DAY);
            if (minute >= 30) {
                hour++;
                if (hour == 24) {
                    // Calendar.add carries the day change over month and year ends before the hour
                    // is set to 0.
                    appointCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    hour = 0;
                }
                appointCalendar.set(Calendar.MINUTE, 0);
                appointCalendar.set(Calendar.HOUR_OF_DAY, hour);
            } else {
                appointCalendar.set(Calendar.MINUTE, 30);
            }
        }
    }


    /**
     * Besides creating the route search, this reads orderId and transfer from params and starts
     * the first load with updateMarker true. Both fields stay unset until the permission callback
     * runs.
     */
    private void initRouteSearch(Bundle savedInstanceState) {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        orderId = params.getStrParam("orderId");
        transfer = params.getBooleanParam("transfer", false);
        loadOrderDetail(true);
    }

    /**
     * Fetches the order from one of two endpoints, chosen by transfer, which also decides whether
     * the id goes out as "orderId" or "id". Every successful action on this screen ends by calling
     * this to redraw the page.
     */
    private void loadOrderDetail(boolean updateMarker) {
        showLoading(LOADING_PAGE);
        GrabDetailByIdReq request = new GrabDetailByIdReq();
        request.targetUrl = transfer?ApiUrls.transferDetailUrl:ApiUrls.orderDetailUrl;
        if(transfer) {
            request.addParam("orderId", orderId);
        }
        else {
            request.addParam("id", orderId);
        }
        request.showFailMsg = false;
        HttpClient.getInstance().request(context, request, new HttpCallback<OrderDetailRes>() {
            @Override
            public void onSuccess(OrderDetailRes result) {
                hideLoading();
                if (result == null) {
                    ToastUtil.showToast(R.string.get_orderdetail_fail);
                    return;
                }
                orderDetail = result;
                showOrderDetail();
                // updateMarker is true only on the first load from initRouteSearch, which places the
                // map marker. Every later reload instead hands the new status back to the calling
                // screen through setResult.
                if(updateMarker) {
                    showOrderMarker();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("orderState", orderDetail.status);
                    setResult(RESULT_OK, intent);
                }
            }

            // Only a String result with a positive code and non-empty text gets a dialog. Other
            // String results become a toast, and results of any other type are ignored apart from
            // hiding the loader.
            @Override
            public void onFailure(int code, Object result) {
                hideLoading();
                if(result instanceof String) {
                    if(code > 0) {
                        String msg = (String) result;
                        if (!TextUtils.isEmpty(msg)) {
                            // "流转订单已接受" turns transfer off and reloads from the normal endpoint.
                            // The dialog still shows, and closing it keeps the screen open. Any
                            // other message closes the screen when its dialog button is pressed.
                            if(TextUtils.equals(msg, "流转订单已接受")) {
                                transfer = false;
                                loadOrderDetail(false);
                            }
                            TransferActionFailDialog dialog = TransferActionFailDialog.newInstance("", msg);

                            dialog.setListener(new UpVersionListener() {
                                @Override
                                public void onButtonClick(DialogFragment dialog, int which) {
                                    if(!TextUtils.equals((String)result, "流转订单已接受")) {
                                        finish();
                                    }
                                }
                            });
                            dialog.showDialog(getSupportFragmentManager(), "order_get_tip");
                            return;
                        }
                    }
                    ToastUtil.showToast((String)result);
                }
            }
        });
    }

    /**
     * 查询订单是否已支付，未支付时发起支付
     *
     * @param actionMode 1 扫码付款 2 电工代付
     */
    private void startPayFlow(int actionMode) {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.addParam("id", orderId);
        request.targetUrl = ApiUrls.isPayUrl;
        // An already-paid order only reloads. Otherwise mode 1 asks for a pay code, and mode 2
        // shows the goods in a pay dialog where only button 1 starts WeChat pay.
        HttpClient.getInstance().request(context, request, new HttpCallback<GrabOrderRes>() {
            @Override
            public void onSuccess(GrabOrderRes result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                if (result.result) {
                    loadOrderDetail(false);
                } else {
                    if(actionMode == 1){
                        payByCode();
                    }
                    else {
                        OrderGoPayDialog dialog = OrderGoPayDialog.createWithGoodsAndListener(2, orderDetail.goods, new UpVersionListener() {
                            @Override
                            public void onButtonClick(DialogFragment dialog, int which) {
                                if (which == 1) {
                                    payByWechat();
                                }
                            }
                        });

                        dialog.showDialog(getSupportFragmentManager(), "pay_code");
                    }
                }
            }

            @Override
            public void onFailure(int code, Object result) {
                hideLoading();
            }
        });
    }

    /**
     * Called from startPayFlow after its loader is hidden. A non-empty result string goes to
     * OrderGoPayDialog in mode 1 with the order's goods. An empty string shows nothing.
     */
    private void payByCode(){
        final OrderPayByCodeReq payByCodeReq = new OrderPayByCodeReq();
        payByCodeReq.id = orderId;
        payByCodeReq.targetUrl = ApiUrls.nativePayUrl;
        payByCodeReq.showFailMsg = false;
        HttpClient.getInstance().request(context, payByCodeReq, new HttpCallback<OrderPayByCodeRes>() {
            @Override
            public void onSuccess(OrderPayByCodeRes result) {
                hideLoading();
                if(result == null){
                    return;
                }
                if (!TextUtils.isEmpty(result.result)) {
                    OrderGoPayDialog dialog= OrderGoPayDialog.createWithGoods(1, orderDetail.goods, result.result);

                    dialog.showDialog(getSupportFragmentManager(), "pay_code");
                }
            }

            @Override
            public void onFailure(int code, Object result) {
                hideLoading();
            }
        });
    }

    private void payByWechat() {
        showLoading(LOADING_DIALOG);
        OrderPayByCodeReq payRequest = new OrderPayByCodeReq();
        payRequest.targetUrl = ApiUrls.payUrl;
        payRequest.id = orderId;
        HttpClient.getInstance().request(context, payRequest, new HttpCallback<OrderWXPayRes>() {
            @Override
            public void onSuccess(OrderWXPayRes result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                // This local map shadows the activity's params field inside the callback. Its keys
                // are kept exactly as written, including "Package" and "parterid".
                HashMap params = new HashMap<>();
                params.put("appid", result.appId);
                params.put("noncestr", result.nonceStr);
                params.put("Package", result.Package);
                params.put("timestamp", result.timeStamp);
                params.put("prepayid", result.prepayId);
                params.put("parterid", result.partnerId);
                params.put("sign", result.sign);
                WXPayEntryBaseActivity.appId = result.appId;
                // The WeChat pay result comes back through these static fields, not through this
                // call. They must be set before PayActivity.start, and payListener is cleared again in
                // onDestroy.
                WXPayEntryBaseActivity.payListener = MyOrderEleInstallDetailAct.this;
                PayActivity.start(context, params);
            }

            @Override
            public void onFailure(int code, Object result) {
                hideLoading();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick(1000)){
            return;
        }

        int id = v.getId();
        //核心操作，每种状态都不同
        if (id == R.id.tv_order_electrician_opera) {
            if (orderDetail == null){
                return;
            }
            // Each state offers different actions. In state 2, a transfer goes to
            // OrderTransferHelper with action type 2 for the receiving user and 1 for the sender.
            // Without a transfer, the user search page opens, and its result (10003) reloads the
            // order.
            if (orderDetail.getOrderState() == 2) {
                if(orderDetail.transfer) {
                    if(orderDetail.transferInfo != null) {
                        int actionType = orderDetail.transferInfo.fromUserId!=UserSession.getUserId()?2:1;
                        OrderTransferHelper.getInstance().handleTransfer(orderDetail, actionType, getSupportFragmentManager(), this);
                    }
                }
                else {
                    BundleParamsBean params = new BundleParamsBean();
                    params.addParam("orderInfo", orderDetail);
                    NavigationUtil.startPageForResult(context, OrderTransferSearchELEUserFrg.class, params, 10003);
                }
            } else if (orderDetail.getOrderState() == 3) {
                // The picker starts at appointCalendar, which is either the booked time or the
                // half-hour time suggested by updateServiceTime.
                DatePickerDialog dialog = DatePickerDialog.newInstance(DateUtils.formatTimestamp(appointCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"),
                        new DatePickerDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(final Calendar calendar) {
                                appointCalendar = calendar;
                                String targetUrl = ApiUrls.appointUrl;
                                // State 3 means a booking exists, so the change endpoint is used.
                                // The same listener under the finish button in state 2 falls back
                                // to appointUrl.
                                if (orderDetail.getOrderState() == 3) {
                                    targetUrl = ApiUrls.changeAppointUrl;
                                }
                                commitServiceTime(targetUrl, calendar.getTimeInMillis());
                            }
                        });
                dialog.showDialog(getSupportFragmentManager(), "choose_date");
            } else {
                OrderCommitOrderStateReq stateReq = new OrderCommitOrderStateReq();
                stateReq.id = orderId;
                if(orderDetail.getOrderState() == 6) {

                    // Only button 2 of the cancel dialog reloads the order. Any other button
                    // leaves the page as it was.
                    CancelServiceDialog cancelServiceDialog = CancelServiceDialog.newInstance(orderDetail.id, orderDetail.type);
                    cancelServiceDialog.setCallback(new UpVersionListener() {
                        @Override
                        public void onButtonClick(DialogFragment dialog, int which) {
                            if(which == 2) {
                                loadOrderDetail(false);
                            }
                        }
                    });
                    cancelServiceDialog.showDialog(getSupportFragmentManager(), "cancel_service");
                }
                else if(orderDetail.getOrderState() == 10) {
                    startPayFlow(1);
                }
                else if(orderDetail.getOrderState() == 11) {

                    // Mode 1 goes with the "开始服务" label of state 11, and mode 2 below with the
                    // "结束服务" label of state 7. In both cases only button 2 reloads.
                    OrderServiceStateDialog dialog = OrderServiceStateDialog.newInstance(orderDetail.id, 1);
                    dialog.setListener(new UpVersionListener() {
                        @Override
                        public void onButtonClick(DialogFragment dialog, int which) {
                            if(which == 2) {
                                loadOrderDetail(false);
                            }
                        }
                    });
                    dialog.showDialog(getSupportFragmentManager(), "service");
                }
                else if(orderDetail.getOrderState() == 7) {
                    OrderServiceStateDialog dialog = OrderServiceStateDialog.newInstance(orderDetail.id, 2);
                    dialog.setListener(new UpVersionListener() {
                        @Override
                        public void onButtonClick(DialogFragment dialog, int which) {
                            if(which == 2) {
                                loadOrderDetail(false);
                            }
                        }
                    });
                    dialog.showDialog(getSupportFragmentManager(), "service");
                }
            }
        }
        else if (id == R.id.tv_order_opart_finish) {
            if (orderDetail.getOrderState() == 2) {
                if(orderDetail.transfer) {
                    if(orderDetail.transferInfo != null) {
                        // Mirrors the operaButton branch, with action type 3 for the receiving
                        // user and -1 for the sender.
                        int actionType = orderDetail.transferInfo.fromUserId!=UserSession.getUserId()?3:-1;
                        OrderTransferHelper.getInstance().handleTransfer(orderDetail, actionType, getSupportFragmentManager(),this);
                    }
                }
                else {
                    DatePickerDialog dialog = DatePickerDialog.newInstance(DateUtils.formatTimestamp(appointCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"),
                            new DatePickerDialog.OnDateSelectedListener() {
                                @Override
                                public void onDateSelected(final Calendar calendar) {
                                    appointCalendar = calendar;
                                    String targetUrl = ApiUrls.appointUrl;
                                    if (orderDetail.getOrderState() == 3) {
                                        targetUrl = ApiUrls.changeAppointUrl;
                                    }
                                    commitServiceTime(targetUrl, calendar.getTimeInMillis());
                                }
                            });
                    dialog.showDialog(getSupportFragmentManager(), "choose_date");
                }
            } else {
                if (orderDetail.getOrderState() == 3) {
                    // The survey request is built before the dialog opens and is sent only when
                    // button 2 confirms it.
                    final OrderCommitOrderStateReq stateReq = new OrderCommitOrderStateReq();
                    stateReq.id = orderId;
                    stateReq.targetUrl = ApiUrls.investigateUrl;
                    TowButtonDialog dialog = TowButtonDialog.newInstance("", getString(R.string.start_go_survey_tip));
                    dialog.setListener(new UpVersionListener() {
                        @Override
                        public void onButtonClick(DialogFragment dialog, int which) {
                            if (which == 2) {
                                commitOrderState(stateReq);
                            }
                        }

                    });
                    dialog.showDialog(getSupportFragmentManager(), "opera_dialog");

                }
                else if(orderDetail.getOrderState() == 6) {
                    // State 6 opens the cost panel prefilled from the current order.
                    loadGoodsFromOrder();
                }
                else if(orderDetail.getOrderState() == 10) {
                    startPayFlow(2);
                }
            }
        } else if (id == R.id.tv_call_customer_mobile) {
            if(orderDetail == null) {
                return;
            }
            if(TextUtils.isEmpty(orderDetail.phone)) {
                return;
            }
            PhoneUtils.callPhone(context, orderDetail.phone);
        } else if (id == R.id.tv_customer_addr) {
            // Each tap asks for a fresh fix. Ride navigation to the order's point opens only when
            // that fix is valid; otherwise nothing happens. The fix is stored in currentLocation,
            // but the map route is not redrawn from here.
            LocationHelper.getInstance().requestLocation(new LocationUtils.LocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (orderDetail == null) {
                        return;
                    }
                    if(context == null) {
                        return;
                    }
                    if (!LocationUtils.isInvalid(aMapLocation)) {
                        currentLocation = aMapLocation;
                        Intent intent = new Intent(context, RideRouteCalculateActivity.class);
                        intent.putExtra("end_navilatlng", new NaviLatLng(orderDetail.lat, orderDetail.lon));
                        intent.putExtra("start_navilatlng", new NaviLatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        context.startActivity(intent);
                    }
                }
            });
        } else if(id == R.id.tv_order_choose_goods_submit) {
            commitGoods();
        } else if(id == R.id.tv_choose_goods_go_back || id == R.id.ll_choose_goods) {
            // Closing the panel drops the custom rows but keeps the three goods lists, so the next
            // loadGoodsFromOrder rebuilds them from the order.
            chooseGoodsLayout.setVisibility(View.GONE);
            clearCustomGoods();
        } else if(id == R.id.tv_order_choose_goods) {
            BundleParamsBean param = new BundleParamsBean();
            // The current list is passed only when it is not empty. The picker's result comes back
            // in onActivityResult under 10001, and under 10002 for the material picker below.
            if(CollectionUtil.size(serviceGoodsList) > 0) {
                param.addParam("goods", serviceGoodsList);
            }
            param.addParam("type", 3);
            NavigationUtil.startPageForResult(this, OrderChooseGoodsFrg.class, param, 10001);
        } else if(id == R.id.tv_order_choose_material) {
            BundleParamsBean param = new BundleParamsBean();
            if(CollectionUtil.size(materialGoodsList) > 0) {
                param.addParam("goods", materialGoodsList);
            }
            param.addParam("type", 2);
            NavigationUtil.startPageForResult(this, OrderChooseMaterialGoodsFrg.class, param, 10002);
        } else if(id == R.id.iv_audio_icon) {
            if(orderDetail == null || orderDetail.contentJson == null || orderDetail.contentJson.callEleContent == null) {
                return;
            }
            // The recording is played only when the order has call content. Any missing level
            // returns without playing.
            AudioPlayer.getInstance().load(orderDetail.contentJson.callEleContent.faultDescSoundRecording);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Sends a prepared state request. On success it shows the server message and reloads the page,
     * which also returns the new status through setResult.
     */
    private void commitOrderState(OrderCommitOrderStateReq stateReq) {
        if (stateReq == null) {
            return;
        }
        showLoading(LOADING_DIALOG);
        HttpClient.getInstance().request(context, stateReq, new HttpCallback<BaseSxResult>() {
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
            public void onFailure(int code, Object result) {
                hideLoading();
            }
        });
    }

    /**
     * Builds one cost request from the custom rows, the service list and the material list. It
     * picks the add or edit endpoint by order state and closes the panel only after the server
     * answers with a result.
     */
    private void commitGoods() {

        int customGoodsCount = customGoodsContentLayout.getChildCount();
        ArrayList<CustomGoodsLocalBean> customGoodsList = new ArrayList<>();
        for(int i = 0; i < customGoodsCount; i++) {
            CustomGoodsLocalBean localGood = readCustomGoodsRow(customGoodsContentLayout.getChildAt(i));
            // A row with all three fields empty is skipped. A row with only one or two filled
            // stops the whole submit with a toast, before any request. Example: a name and type
            // with an empty price box blocks the submit, while a typed "0" counts as filled.
            if(!(TextUtils.isEmpty(localGood.name) && TextUtils.isEmpty(localGood.price) && TextUtils.isEmpty(localGood.type))) {
                if(TextUtils.isEmpty(localGood.name) || TextUtils.isEmpty(localGood.price) || TextUtils.isEmpty(localGood.type)) {
                    ToastUtil.showToast("请完善自定义费用信息");
                    return;
                }
                customGoodsList.add(localGood);
            }
        }

        showLoading(LOADING_DIALOG);
        OrderCommitGoodsReq goodsReq = new OrderCommitGoodsReq();
        goodsReq.orderId = orderId;
        // Each list field is set only when it has entries, so an empty group is left unset in the
        // request.
        if(CollectionUtil.size(customGoodsList) > 0) {
            goodsReq.customCostList = customGoodsList;
        }
        if(CollectionUtil.size(serviceGoodsList) > 0) {
            ArrayList<OrderCommitGoodsReq.ServiceGoods> servicesList = new ArrayList<>();
            for(ServiceGoodsBean goodsBean: serviceGoodsList) {
                OrderCommitGoodsReq.ServiceGoods serviceGoods = new OrderCommitGoodsReq.ServiceGoods();
                serviceGoods.amount = goodsBean.amount;
                serviceGoods.goodId = goodsBean.goodId;
                servicesList.add(serviceGoods);
            }
            goodsReq.goodsCostList = servicesList;
        }
        if(CollectionUtil.size(materialGoodsList) > 0) {
            ArrayList<OrderCommitGoodsReq.MaterialGoods> materialGoodsBeans = new ArrayList<>();
            for(MaterialGoodsBean goodsBean: materialGoodsList) {
                OrderCommitGoodsReq.MaterialGoods materialGoods = new OrderCommitGoodsReq.MaterialGoods();
                materialGoods.amount = goodsBean.amount;
                materialGoods.materialId = goodsBean.goodId;
                materialGoodsBeans.add(materialGoods);
            }
            goodsReq.materialCostList = materialGoodsBeans;
        }

        //费用
        if(orderDetail.getOrderState() == 6) {
            goodsReq.targetUrl = ApiUrls.costAddUrl;
        }
        else {
            goodsReq.targetUrl = ApiUrls.costEditUrl;
        }
        HttpClient.getInstance().request(context, goodsReq, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }
                // The panel closes and the custom rows are cleared only on success, so a failed
                // submit keeps the user's input.
                chooseGoodsLayout.setVisibility(View.GONE);
                clearCustomGoods();
                ToastUtil.showToast(result.message);
                loadOrderDetail(false);
            }

            @Override
            public void onFailure(int code, Object result) {
                hideLoading();
            }
        });
    }


    /**
     * Sends a booking time in epoch milliseconds to the given endpoint. On success it shows the
     * server message and reloads.
     */
    private void commitServiceTime(String targetUrl, final long appointTime) {
        showLoading(LOADING_DIALOG);
        OrderCommitOrderServiceTimeReq stateReq = new OrderCommitOrderServiceTimeReq();
        stateReq.appointTime = appointTime;
        stateReq.id = orderId;
        stateReq.targetUrl = targetUrl;
        HttpClient.getInstance().request(context, stateReq, new HttpCallback<BaseSxResult>() {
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
            public void onFailure(int code, Object result) {
                hideLoading();
            }
        });
    }

    /**
     * Receives the fixes requested by showOrderMarker. A valid fix runs showOrderMarker again,
     * which now goes on to the route search. An invalid fix ends the chain, since the retries are
     * made only inside showOrderMarker.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(context == null) {
            return;
        }
        if (!LocationUtils.isInvalid(aMapLocation)) {
            currentLocation = aMapLocation;
            showOrderMarker();
        }
    }

    /**
     * Centres the camera on the order at zoom 18 and adds a marker there, adding one more marker
     * on each call. With a known fix it requests a driving route from the fix to the order.
     */
    public void showOrderMarker() {
        if(orderDetail == null) {
            return;
        }
        MarkerOptions markerOption = new MarkerOptions();

        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.location_marker_small)));
        markerOption.position(new LatLng(orderDetail.lat, orderDetail.lon));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(orderDetail.lat, orderDetail.lon), 18));
        mapView.getMap().addMarker(markerOption);
        // No fix yet: ask for one (up to retryCount times); it comes back through onLocationChanged.
        if (currentLocation == null) {
            if (retryCount-- > 0) {
                LocationHelper.getInstance().requestLocation(this);
            }
            return;
        }
        // Only a driving route is requested here, so of the route callbacks only
        // onDriveRouteSearched gets results from this screen's searches.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLonPoint(orderDetail.lat, orderDetail.lon)), RouteSearch.DrivingDefault, null, null, ""));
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
        // payListener is a static field set in payByWechat. Clearing it here stops the pay result
        // from reaching, and holding on to, this destroyed activity.
        WXPayEntryBaseActivity.payListener = null;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only the first returned path is drawn. A failed or empty search leaves the marker and
        // camera as they were.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && CollectionUtil.size(result.getPaths()) > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }
                // Clearing the map also removes the order marker placed by showOrderMarker before
                // the overlay is drawn.
                mapView.getMap().clear();// 清理地图上的所有覆盖物
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context, mapView.getMap(), drivePath,
                        result.getStartPos(),
                        result.getTargetPos(), null);
                // Step icons and through points are hidden. zoomToSpan then replaces the zoom-18
                // camera with one that fits the whole route.
                drivingRouteOverlay.setNodeIconVisible(false);
                drivingRouteOverlay.setThroughPointVisible(false);
                drivingRouteOverlay.clearOverlays();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // The first ride path is drawn over a cleared map, in the same way as the driving
                // route.
                RidePath ridePath = result.getPaths().get(0);
                mapView.getMap().clear(); // 清理地图上的所有覆盖物
                RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(), ridePath,
                        result.getStartPos(),
                        result.getTargetPos());
                // clearOverlays runs before addToMap so drawing the overlay never leaves a second
                // copy on the map.
                rideRouteOverlay.clearOverlays();
                rideRouteOverlay.addToMap();
                rideRouteOverlay.zoomToSpan();

            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.act_ele_install_order_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    /**
     * Sums parsed getPrice times num over the order's goods as a double. Example: "12.5" × 2 plus
     * "3" × 1 gives 28.0, which formatMoney formats into s_cash_format. With no order or no goods
     * it returns the "0.00" form.
     */
    private String calcGoodsTotal() {
        if (orderDetail == null || CollectionUtil.size(orderDetail.goods) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalPrice = 0;
        for (GoodBean goodsBean : orderDetail.goods) {
            totalPrice += NumberUtils.parseDouble(goodsBean.getPrice()) * goodsBean.num;
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + totalPrice));
    }

    /**
     * Adds each listed service and material good whose amount is above 0, then each custom row,
     * whose price is read back in cents and divided by 100. Example: service "20" × 2 plus a
     * custom "12.5" (read as "1250", so 12.5) gives 52.5.
     */
    private String calcChooseTotal() {
        if ((chooseGoodsAdapter == null || CollectionUtil.size(chooseGoodsAdapter.getData()) == 0) && customGoodsContentLayout.getChildCount() == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalPrice = 0;
        for (Object goods : chooseGoodsAdapter.getData()) {
            if(goods instanceof ServiceGoodsBean) {
                ServiceGoodsBean goodsBean = (ServiceGoodsBean) goods;
                if(goodsBean.amount > 0) {
                    totalPrice += NumberUtils.parseDouble(goodsBean.getPrice()) * goodsBean.amount;
                }
            }
            if(goods instanceof MaterialGoodsBean) {
                MaterialGoodsBean goodsBean = (MaterialGoodsBean) goods;
                if(goodsBean.amount > 0) {
                    totalPrice += NumberUtils.parseDouble(goodsBean.getPrice()) * goodsBean.amount;
                }
            }
        }
        int count = customGoodsContentLayout.getChildCount();
        for(int i = 0; i < count; i++) {
            CustomGoodsLocalBean localGood = readCustomGoodsRow(customGoodsContentLayout.getChildAt(i));
           totalPrice += NumberUtils.parseDouble(localGood.price) / 100.0;
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + totalPrice));
    }

    /**
     * Reached through WXPayEntryBaseActivity.payListener, which payByWechat sets. The page reloads
     * only when needRefresh is true.
     */
    @Override
    public void onPayResult(boolean needRefresh) {
        if(needRefresh) {
            loadOrderDetail(false);
        }
    }

    /**
     * 10001 and 10002 replace the whole service or material list with the picker's returned list
     * and redraw the panel. 10003 is the transfer user search and only reloads. A result other
     * than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) {
            return;
        }
        if(requestCode == 10001) {
            if(data != null) {
                serviceGoodsList = (ArrayList<ServiceGoodsBean>) data.getSerializableExtra("goods");
                refreshChooseGoodsList();
            }
        }
        else if(requestCode == 10002) {
            if(data != null) {
                materialGoodsList = (ArrayList<MaterialGoodsBean>) data.getSerializableExtra("goods");
                refreshChooseGoodsList();
            }
        }
        else if(requestCode == 10003) {
            loadOrderDetail(false);
        }
    }

    /**
     * Rebuilds the panel list in a fixed order: extra services, then services, then materials. The
     * custom rows stay in the footer. The total is recomputed afterwards.
     */
    private void refreshChooseGoodsList() {
        ArrayList<Object> list = new ArrayList<>();
        if(CollectionUtil.size(extraServiceGoodsList) > 0) {
            list.addAll(extraServiceGoodsList);
        }
        if(CollectionUtil.size(serviceGoodsList) > 0) {
            list.addAll(serviceGoodsList);
        }
        if(CollectionUtil.size(materialGoodsList) > 0) {
            list.addAll(materialGoodsList);
        }
        chooseGoodsAdapter.setNewData(list);
        choosePriceText.setText(calcChooseTotal());
    }

    /**
     * Type 3 turns transfer off before the reload, so the order is read from the normal detail
     * endpoint. Type 2 closes the screen without reloading. Every other type reloads with the
     * current transfer flag.
     */
    @Override
    public void onTransferConfirmed(int type) {
        if(type == 3) {
            transfer = false;
        }
        else if(type == 2) {
            finish();
            return;
        }

        loadOrderDetail(false);
    }

}
