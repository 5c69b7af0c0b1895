/*
 * Shows one call-electrician order to the electrician who works it, with a map, a drive route from
 * the current location, and buttons for whichever next step the order's state code allows.
 * loadOrderDetail fetches the order into orderDetail, and showOrderDetail with updateOrderActions
 * redraws every view and both bottom buttons from it. onClick reads the same state code again at
 * click time to choose between transfer handling, appointment pickers, confirmed state commits,
 * the fee panel and payment. Successful commits, payments and transfer results reload the order
 * without redrawing the map, which also sets the activity result. The fee panel keeps three goods
 * lists plus a column of editable custom rows, totals them on every change and submits them as one
 * request.
 */
package com.evvario.electrician.order;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.baselib.pay.listener.PayResultListener;
import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.PhoneUtils;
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
import com.evvario.electrician.common.bean.VisitingServiceRes;
import com.evvario.electrician.common.map.location.LocationUtils;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.overlay.DriveRouteOverlay;
import com.evvario.electrician.common.overlay.RideRouteOverlay;
import com.evvario.electrician.common.dialog.ChooseGoodsTypeDialog;
import com.evvario.electrician.common.dialog.DatePickerDialog;
import com.evvario.electrician.common.dialog.OrderGoPayDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.TransferActionFailDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.AudioPlayer;
import com.evvario.electrician.common.dictionary.OrderTransferHelper;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.dictionary.LocationReporter;
import com.evvario.electrician.common.dictionary.UserSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Registers itself as the listener for route searches, pay results, location updates and transfer
 * outcomes, so all of those callbacks land on the methods below and share this activity's fields.
 */
public class MyOrderCallEleDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener,
        PayResultListener,
        LocationUtils.LocationListener,
        OrderTransferHelper.OrderTransferListener {

    /**
     * Taken from the launch params; sent as "orderId" or "id" depending on the endpoint, and as
     * the id of every commit, pay and fee request.
     */
    private String orderId;
    /**
     * Latest successful order response; null until the first load succeeds, and most handlers
     * return early while it is null.
     */
    private OrderDetailRes orderDetail;
    /**
     * Created in initData; its drive results arrive in onDriveRouteSearched.
     */
    private RouteSearch routeSearch;
    private MapView mapView;
    /**
     * Starting value for the date picker; set by updateAppointTime after each detail load and
     * replaced by whatever date the electrician picks.
     */
    private Calendar appointCalendar;
    /**
     * Caps how many times showOrderOnMap asks for a location while none is known; decremented on
     * each attempt and never reset.
     */
    private int retryLimit = 5;
    /**
     * Last valid location from either location callback; once set, showOrderOnMap plans a route
     * instead of asking again.
     */
    private AMapLocation currentLocation;

    private View operaBottomLayout;
    private TextView operaFinishButton;
    private TextView operaButton;
    private ImageView orderStateIcon;
    private TextView orderStateText;
    private TextView orderSnText;
    private TextView addTimeText;
    private TextView customerNameText;
    private TextView elecKhhText;
    private TextView customerMobileText;
    private TextView callMobileText;
    private TextView cityDistrictText;
    private TextView customerAddrText;
    private TextView orderTypeText;
    private TextView faultDescText;
    private ImageView audioIcon;
    private TextView orderFromText;
    private TextView serviceTimeStateText;
    private TextView serviceTimeText;
    private View serviceTimeLayout;

    /**
     * Fee panel overlay; shown by fillGoodsFromOrder and hidden by its go-back button, a tap on
     * itself, or a successful submit.
     */
    private RelativeLayout chooseGoodsLayout;
    private EditText elecKhhEdit;
    private RecyclerView chooseGoodsList;
    private ShowChooseGoodsDetailAdapter chooseGoodsAdapter;
    private TextView chooseGoodsPriceText;

    /**
     * This title and the content column below live in chooseGoodsAdapter's footer; the title is
     * shown only while at least one custom row exists.
     */
    private LinearLayout customGoodsTitleLayout;
    private LinearLayout customGoodsContentLayout;

    private LinearLayout serviceGoodsLayout;
    private RecyclerView serviceGoodsList;
    private GoodsAdapter goodsAdapter;
    /**
     * Row in the read-only goods list's footer, hidden until the order has a customMember with a
     * name.
     */
    private View customGoodsItemView;
    private TextView customGoodsNameText;
    private TextView customGoodsPriceText;
    private TextView totalPriceText;

    /**
     * Goods of type "项目服务费", chosen on the page started with request 10001 and submitted as
     * goodsCostList.
     */
    private ArrayList<ServiceGoodsBean> projectServiceGoods = new ArrayList<>();
    /**
     * Goods of type "材料费", chosen on the page started with request 10002 and submitted as
     * materialCostList.
     */
    private ArrayList<MaterialGoodsBean> materialGoodsList = new ArrayList<>();
    /**
     * Goods of type "服务费" taken from the order; they are listed and totalled in the panel, while
     * submitGoods builds its request from the other two lists and the custom rows.
     */
    private ArrayList<ServiceGoodsBean> extraServiceGoodsList = new ArrayList<>();

    /**
     * Chooses the transfer-detail endpoint over the normal one; starts from the launch param and
     * is cleared once the page learns the transfer was accepted.
     */
    private boolean isTransfer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set before the params check, so even a page opened without params shows its
        // title bar.
        initTitle(com.evvario.electrician.R.string.s_i_order_detail, true);

        // Without launch params the page stays empty: no map, views or data are set up, which is
        // why the lifecycle methods check mapView for null.
        if (params == null) {
            return;
        }

        // The map and views are ready before the permission prompt; both the granted and the
        // denied callback call initData, so the order loads either way and only the route drawing
        // depends on having a location.
        initMap(savedInstanceState);
        initViews();

        BaseConfigManager
                .getInstance()
                .with(this)
                .request(new BaseConfigManager.PermissionCallback() {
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

    /**
     * Binds the order header and the bottom action bar; every clickable view routes to onClick,
     * which tells them apart by view id.
     */
    @SuppressLint("SetTextI18n")
    private void initOrderViews() {
        orderStateIcon = findViewById(com.evvario.electrician.R.id.iv_order_state);
        orderSnText = findViewById(com.evvario.electrician.R.id.tv_order_sn);
        orderStateText = findViewById(com.evvario.electrician.R.id.tv_order_state);
        orderTypeText = findViewById(com.evvario.electrician.R.id.tv_order_type);
        elecKhhText = findViewById(com.evvario.electrician.R.id.tv_show_elec_khh);
        faultDescText = findViewById(com.evvario.electrician.R.id.tv_order_fault_desc);
        audioIcon = findViewById(com.evvario.electrician.R.id.iv_audio_icon);
        addTimeText = findViewById(com.evvario.electrician.R.id.tv_order_add_time);
        cityDistrictText = findViewById(com.evvario.electrician.R.id.tv_order_city_district);
        orderFromText = findViewById(com.evvario.electrician.R.id.tv_order_from);
        customerNameText = findViewById(com.evvario.electrician.R.id.tv_customer_name);
        customerMobileText = findViewById(com.evvario.electrician.R.id.tv_customer_mobile);
        callMobileText = findViewById(com.evvario.electrician.R.id.tv_call_customer_mobile);
        customerAddrText = findViewById(com.evvario.electrician.R.id.tv_customer_addr);
        serviceTimeStateText = findViewById(com.evvario.electrician.R.id.tv_order_service_time_state);
        serviceTimeText = findViewById(com.evvario.electrician.R.id.tv_order_service_time);
        serviceTimeLayout = findViewById(com.evvario.electrician.R.id.ll_service_time);

        operaButton = findViewById(com.evvario.electrician.R.id.tv_order_electrician_opera);
        operaFinishButton = findViewById(com.evvario.electrician.R.id.tv_order_opart_finish);
        operaBottomLayout = findViewById(com.evvario.electrician.R.id.ll_order_opera_bottom);

        audioIcon.setOnClickListener(this);
        callMobileText.setOnClickListener(this);
        operaButton.setOnClickListener(this);
        operaFinishButton.setOnClickListener(this);
        // The second action button starts hidden; updateOrderActions shows it only in states that
        // have a second action.
        operaFinishButton.setVisibility(View.GONE);
        customerMobileText.setOnClickListener(this);
        customerAddrText.setOnClickListener(this);
    }

    /**
     * Read-only list of the order's saved goods, filled in showOrderDetail; nested scrolling is
     * off so it moves with the page, and initGoodsFooter adds its header and two footer rows.
     */
    private void initServiceGoodsViews() {
        serviceGoodsLayout = findViewById(com.evvario.electrician.R.id.ll_service_goods);
        serviceGoodsList = findViewById(com.evvario.electrician.R.id.rv_service_goods);
        goodsAdapter = new GoodsAdapter();
        serviceGoodsList.setAdapter(goodsAdapter);
        serviceGoodsList.setNestedScrollingEnabled(false);
        serviceGoodsList.setAnimation(null);
        serviceGoodsList.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter.setEnableLoadMore(false);
        initGoodsFooter();
    }

    /**
     * Wires the fee panel: the elec_khh field, the selected-goods list with its custom-row footer,
     * the two picker buttons, submit and go-back.
     */
    private void initChooseGoodsViews() {
        chooseGoodsLayout = findViewById(com.evvario.electrician.R.id.ll_choose_goods);
        chooseGoodsLayout.setOnClickListener(this);
        elecKhhEdit = findViewById(com.evvario.electrician.R.id.et_elec_khh);
        // Giving the content its own click handling keeps taps on it from reaching
        // ll_choose_goods, whose click closes the panel; in onClick this id falls through to
        // super.onClick.
        findViewById(com.evvario.electrician.R.id.ll_choose_goods_content).setOnClickListener(this);
        chooseGoodsPriceText = findViewById(com.evvario.electrician.R.id.tv_choose_goods_price);

        chooseGoodsList = findViewById(com.evvario.electrician.R.id.rv_choose_service_goods);
        chooseGoodsAdapter = new ShowChooseGoodsDetailAdapter();
        chooseGoodsList.setAdapter(chooseGoodsAdapter);
        chooseGoodsList.setNestedScrollingEnabled(false);
        chooseGoodsList.setAnimation(null);
        chooseGoodsList.setLayoutManager(new LinearLayoutManager(context));
        chooseGoodsAdapter.setEnableLoadMore(false);

        findViewById(com.evvario.electrician.R.id.tv_choose_goods_go_back).setOnClickListener(this);
        findViewById(com.evvario.electrician.R.id.tv_order_choose_goods_submit).setOnClickListener(this);
        findViewById(com.evvario.electrician.R.id.tv_order_choose_goods).setOnClickListener(this);
        findViewById(com.evvario.electrician.R.id.tv_order_choose_material).setOnClickListener(this);

        // The inflated view becomes chooseGoodsAdapter's footer and holds the custom rows, so they
        // sit in the same scrolling list as the selected goods.
        View adapterFooterView = View.inflate(context, com.evvario.electrician.R.layout.item_custom_goods_foot, null);
        chooseGoodsAdapter.addFooterView(adapterFooterView);

        customGoodsTitleLayout = adapterFooterView.findViewById(com.evvario.electrician.R.id.ll_add_custom_goods_title);
        customGoodsContentLayout = adapterFooterView.findViewById(com.evvario.electrician.R.id.ll_add_custom_goods_content);
        // Adds a blank row; addCustomGoodsRow itself makes the title visible and scrolls the new
        // row into view.
        adapterFooterView.findViewById(com.evvario.electrician.R.id.tv_add_custom_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCustomGoodsRow(null);
                if (customGoodsContentLayout.getChildCount() == 0 && customGoodsTitleLayout.getVisibility() == View.GONE) {
                    customGoodsTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Used from onClick in state 5: fetches a visiting-service amount for the order and opens the
     * fee panel with it; on failure the panel stays closed.
     */
    private void loadVisitingService() {
        showLoading(LOADING_DIALOG);

        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = ApiUrls.visitingServiceUrl;
        req.addParam("orderId", orderId);
        HttpClient.getInstance().request(context, req, new HttpCallback<VisitingServiceRes>() {
            @Override
            public void onSuccess(VisitingServiceRes serviceRes) {
                hideLoading();
                fillGoodsFromOrder(serviceRes);
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Opens the fee panel and rebuilds it from orderDetail.goods: custom goods become editable
     * rows and the rest are sorted by their type string into the three lists, while an entry
     * matching none of the three types is dropped. serviceRes is read only when the order has no
     * goods at all; the state-7 path passes null. A blank row is always appended at the end so the
     * electrician can type a new custom fee at once.
     */
    private void fillGoodsFromOrder(VisitingServiceRes serviceRes) {
        if (orderDetail == null) {
            return;
        }

        chooseGoodsLayout.setVisibility(View.VISIBLE);

        // The lists are cleared first so reopening the panel does not double entries; custom rows
        // are removed separately when the panel closes.
        projectServiceGoods.clear();
        extraServiceGoodsList.clear();
        materialGoodsList.clear();

        if (CollectionUtil.size(orderDetail.goods) > 0) {
            for (GoodBean good : this.orderDetail.goods) {
                if (good.isCustom) {
                    CustomGoodsLocalBean customGoodsLocalBean = new CustomGoodsLocalBean();
                    customGoodsLocalBean.type = good.type;
                    customGoodsLocalBean.name = good.goods_name;
                    // shop_price is in cents, so 1250 becomes "12.50", with no thousands comma:
                    // readCustomGoodsRow later turns the edited text back into cents.
                    customGoodsLocalBean.price = NumberUtils.formatDecimal("0.00", good.shop_price / 100.0f + "");
                    addCustomGoodsRow(customGoodsLocalBean);
                    continue;
                }
                if (TextUtils.equals(good.type, "项目服务费")) {
                    ServiceGoodsBean serviceGoodsBean = new ServiceGoodsBean();
                    // costId becomes goodId, which submitGoods sends back for these goods;
                    // materials do the same with materialId below.
                    serviceGoodsBean.goodId = good.costId;
                    serviceGoodsBean.amount = good.num;
                    serviceGoodsBean.price = good.shop_price;
                    serviceGoodsBean.goodsName = good.goods_name;
                    serviceGoodsBean.pictureUrl = good.photo;
                    projectServiceGoods.add(serviceGoodsBean);
                    continue;
                }
                if (TextUtils.equals(good.type, "材料费")) {
                    MaterialGoodsBean materialGoodsBean = new MaterialGoodsBean();
                    materialGoodsBean.goodId = good.costId;
                    materialGoodsBean.amount = good.num;
                    materialGoodsBean.price = good.shop_price;
                    materialGoodsBean.name = good.goods_name;
                    materialGoodsBean.photo = good.photo;
                    materialGoodsList.add(materialGoodsBean);
                    continue;
                }

                if (TextUtils.equals(good.type, "服务费")) {
                    ServiceGoodsBean serviceGoodsBean = new ServiceGoodsBean();
                    // These entries get a fixed picture and no goodId, and use the type string as
                    // their name when goods_name is empty.
                    serviceGoodsBean.amount = good.num;
                    serviceGoodsBean.price = good.shop_price;
                    serviceGoodsBean.pictureUrl = "https://oss.app-cdn.example/app/icon/smfwf.jpg";
                    if (TextUtils.isEmpty(good.goods_name)) {
                        serviceGoodsBean.goodsName = good.type;
                    } else {
                        serviceGoodsBean.goodsName = good.goods_name;
                    }
                    extraServiceGoodsList.add(serviceGoodsBean);
                    continue;
                }
            }
        }
         else if (serviceRes != null && serviceRes.result.intValue() > 0) {
            // 订单还没有费用时，按返回的金额添加一条上门服务费
            CustomGoodsLocalBean customGoodsLocalBean = new CustomGoodsLocalBean();
            customGoodsLocalBean.type = "上门服务费";
            customGoodsLocalBean.name = "上门服务费";
            // The amount is in cents like shop_price: a result of 3000 gives 30.0 before
            // formatting. Because name and type are both "上门服务费", addCustomGoodsRow locks this
            // row.
            customGoodsLocalBean.price = NumberUtils.formatMoney((serviceRes.result.intValue() / 100.0f) + "");
            addCustomGoodsRow(customGoodsLocalBean);
        }

        // 补一条空的商品
        addCustomGoodsRow(null);

        // refreshGoodsList puts the three lists into the adapter and writes the first total, which
        // already includes the custom rows added above.
        refreshGoodsList();
    }

    /**
     * Removes every custom row and hides their title; runs when the panel closes or after a
     * successful submit, so the next opening starts again from the order's own data.
     */
    private void clearCustomGoods() {
        if (customGoodsContentLayout != null) {
            customGoodsContentLayout.removeAllViews();
        }
        if (customGoodsTitleLayout.getVisibility() == View.VISIBLE) {
            customGoodsTitleLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void addCustomGoodsRow(CustomGoodsLocalBean customGoodsLocalBean) {
        if (customGoodsTitleLayout.getVisibility() == View.GONE) {
            customGoodsTitleLayout.setVisibility(View.VISIBLE);
        }

        final View customGoodsRow = View.inflate(context, com.evvario.electrician.R.layout.item_custom_goods_edit, null);

        EditText itemMoneyEditText = customGoodsRow.findViewById(com.evvario.electrician.R.id.et_custom_goods_money);
        TextView itemTypeText = customGoodsRow.findViewById(com.evvario.electrician.R.id.et_custom_goods_type);
        EditText itemNameEditText = customGoodsRow.findViewById(com.evvario.electrician.R.id.et_custom_goods_title);

        // The row is attached before scrolling so scrollToLastCustomRow sees the grown footer.
        customGoodsContentLayout.addView(customGoodsRow);

        if (customGoodsLocalBean == null) {
            scrollToLastCustomRow();
        } else {
            itemMoneyEditText.setText(customGoodsLocalBean.price);
            itemTypeText.setText(customGoodsLocalBean.type);
            // The type is also stored as a tag, but readCustomGoodsRow reads the visible text, so
            // the picker's text is what gets submitted.
            itemTypeText.setTag(customGoodsLocalBean.type);
            itemNameEditText.setText(customGoodsLocalBean.name);

            // A row holding the fixed "上门服务费" fee gets its price, type and name disabled and no
            // drop-down arrow; its delete button still works.
            if (TextUtils.equals("上门服务费", customGoodsLocalBean.name) && TextUtils.equals("上门服务费", customGoodsLocalBean.type)) {
                itemMoneyEditText.setEnabled(false);
                itemTypeText.setEnabled(false);
                itemNameEditText.setEnabled(false);
            } else {
                itemTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        com.evvario.electrician.R.mipmap.icon_droplist, 0);
            }
        }

        customGoodsRow.findViewById(com.evvario.electrician.R.id.iv_del_custom_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the last row hides the title; the total is recomputed without this
                // row's price.
                customGoodsContentLayout.removeView(customGoodsRow);
                if (customGoodsContentLayout.getChildCount() == 0 && customGoodsTitleLayout.getVisibility() == View.VISIBLE) {
                    customGoodsTitleLayout.setVisibility(View.GONE);
                }

                chooseGoodsPriceText.setText(computeTotalPrice());
            }
        });

        // Every change to the price text recomputes the panel total, so the figure follows each
        // keystroke.
        itemMoneyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                chooseGoodsPriceText.setText(computeTotalPrice());
            }
        });

        // Type picker: which 1, 2 and 3 set "材料费", "上门服务费" and "项目服务费"; any other value leaves the
        // text as it was but still adds the drop-down arrow.
        itemTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseGoodsTypeDialog chooseGoodsTypeDialog = ChooseGoodsTypeDialog.newInstance();
                chooseGoodsTypeDialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int which) {
                        if (which == 2) {
                            itemTypeText.setText("上门服务费");
                        } else if (which == 1) {
                            itemTypeText.setText("材料费");
                        } else if (which == 3) {
                            itemTypeText.setText("项目服务费");
                        }

                        itemTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                com.evvario.electrician.R.mipmap.icon_droplist, 0);
                    }
                });
                chooseGoodsTypeDialog.showDialog(getSupportFragmentManager(), "goods_type_dialog");
            }
        });
    }

    /**
     * Scrolls the selected-goods list one position past its last laid-out child, which brings the
     * footer holding the custom rows into view; with children at positions 3 to 6 on screen it
     * scrolls to position 7.
     */
    private void scrollToLastCustomRow() {
        int lastIndex = chooseGoodsList.getChildCount() - 1;
        View lastRowView = chooseGoodsList.getChildAt(lastIndex);
        int lastRowPosition = chooseGoodsList.getChildLayoutPosition(lastRowView);
        chooseGoodsList.smoothScrollToPosition(lastRowPosition + 1);
    }

    /**
     * Reads a row without changing it, which matters because computeTotalPrice calls this on every
     * price keystroke; name and type are taken as shown, and the price becomes whole cents as
     * described below.
     */
    private CustomGoodsLocalBean readCustomGoodsRow(View goodsRowView) {
        EditText goodsNameEdit = goodsRowView.findViewById(com.evvario.electrician.R.id.et_custom_goods_title);
        TextView goodsTypeText = goodsRowView.findViewById(com.evvario.electrician.R.id.et_custom_goods_type);
        EditText goodsMoneyEdit = goodsRowView.findViewById(com.evvario.electrician.R.id.et_custom_goods_money);

        CustomGoodsLocalBean customGoodsLocalBean = new CustomGoodsLocalBean();
        customGoodsLocalBean.name = goodsNameEdit.getText().toString();
        // Typed yuan are stored as whole cents, moved two places as a decimal and truncated, so
        // "12.5" becomes "1250" and "0.29" becomes "29". An empty field stays empty, so
        // submitGoods can tell an unfilled price from a zero one.
        if (TextUtils.isEmpty(goodsMoneyEdit.getText().toString())) {
            customGoodsLocalBean.price = "";
        } else {
            customGoodsLocalBean.price = BigDecimal.valueOf(NumberUtils.parseDouble(goodsMoneyEdit.getText().toString())).movePointRight(2).intValue() + "";
        }
        customGoodsLocalBean.type = goodsTypeText.getText().toString();

        return customGoodsLocalBean;
    }

    /**
     * Builds three rows from the same item layout: a header with the column titles, a hidden red
     * footer for the custom-member deduction, and a bold red total footer whose text
     * showOrderDetail fills.
     */
    private void initGoodsFooter() {
        // 标题
        View topFooter = View.inflate(context, com.evvario.electrician.R.layout.item_good_finish_view, null);
        TextView goodsNameText = topFooter.findViewById(com.evvario.electrician.R.id.tv_good_name);
        TextView goodsNumText = topFooter.findViewById(com.evvario.electrician.R.id.tv_good_num);
        TextView goodsMoneyText = topFooter.findViewById(com.evvario.electrician.R.id.tv_good_price);

        goodsNameText.setText("名称");
        goodsNumText.setText("数量");
        goodsMoneyText.setText("费用");

        goodsAdapter.addHeaderView(topFooter);

        // 自定义项
        View customFooter = View.inflate(context, com.evvario.electrician.R.layout.item_good_finish_view, null);
        customGoodsItemView = customFooter.findViewById(com.evvario.electrician.R.id.rl_good_content);
        customGoodsItemView.setVisibility(View.GONE);
        customGoodsNameText = customFooter.findViewById(com.evvario.electrician.R.id.tv_good_name);
        customGoodsNameText.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_ff6a62));
        // The footer's divider is hidden below so the deduction and total rows read as one block
        // under the goods.
        customGoodsPriceText = customFooter.findViewById(com.evvario.electrician.R.id.tv_good_price);
        customGoodsPriceText.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_ff6a62));
        customFooter.findViewById(com.evvario.electrician.R.id.v_goods_line).setVisibility(View.GONE);
        goodsAdapter.addFooterView(customFooter);

        // 总计
        View totalFooter = View.inflate(context, com.evvario.electrician.R.layout.item_good_finish_view, null);
        TextView totalNameText = totalFooter.findViewById(com.evvario.electrician.R.id.tv_good_name);
        totalPriceText = totalFooter.findViewById(com.evvario.electrician.R.id.tv_good_price);
        totalPriceText.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_ff6a62));
        totalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        totalPriceText.getPaint().setFakeBoldText(true);
        totalNameText.setText("合计");
        totalFooter.findViewById(com.evvario.electrician.R.id.v_goods_line).setVisibility(View.GONE);
        goodsAdapter.addFooterView(totalFooter);
    }

    /**
     * MapView must get onCreate with the saved state before use; the lifecycle overrides further
     * down forward the remaining events.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(com.evvario.electrician.R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
    }

    @SuppressLint("SetTextI18n")
    private void showOrderDetail() {
        if (orderDetail == null || orderDetail.contentJson == null) {
            return;
        }
        orderSnText.setText(getString(com.evvario.electrician.R.string.order_service_sn_tip, orderDetail.number));

        orderTypeText.setText(orderDetail.contentJson.callEleContent.faultType);
        addTimeText.setText(DateUtils.formatTimestamp(orderDetail.createTime, "yyyy.MM.dd HH:mm:ss"));

        if (!TextUtils.isEmpty(orderDetail.contentJson.callEleContent.faultDescription)) {
            faultDescText.setText(orderDetail.contentJson.callEleContent.faultDescription);
        } else {
            faultDescText.setText("无");
        }
        if (!TextUtils.isEmpty(orderDetail.contentJson.callEleContent.faultDescSoundRecording)) {
            audioIcon.setVisibility(View.VISIBLE);
        } else {
            audioIcon.setVisibility(View.GONE);
        }
        cityDistrictText.setText(orderDetail.city + orderDetail.district);
        // A stored elec_khh also prefills elecKhhEdit in the fee panel, so submitGoods sends it
        // again unless it is cleared.
        if (!TextUtils.isEmpty(orderDetail.elec_khh)) {
            elecKhhEdit.setText(orderDetail.elec_khh);
            elecKhhText.setText(orderDetail.elec_khh);
        } else {
            elecKhhText.setText("无");
        }

        updateOrderActions();

        // Saved goods are shown read-only with getPayAmount as the total; the red footer shows the
        // customMember's name and its total after "  - ".
        if (CollectionUtil.size(orderDetail.goods) == 0) {
            serviceGoodsLayout.setVisibility(View.GONE);
        } else {
            serviceGoodsLayout.setVisibility(View.VISIBLE);
            goodsAdapter.setNewData(orderDetail.goods);

            totalPriceText.setText(getResources().getString(com.evvario.electrician.R.string.s_cash_format, orderDetail.getPayAmount()));

            if (orderDetail.customMember != null && !TextUtils.isEmpty(orderDetail.customMember.name)) {
                customGoodsItemView.setVisibility(View.VISIBLE);
                customGoodsNameText.setText(orderDetail.customMember.name);
                customGoodsPriceText.setText("  - " + orderDetail.customMember.getTotalPrice());
            }
        }

        // An empty person name is shown as "***".
        if (TextUtils.isEmpty(orderDetail.personName)) {
            customerNameText.setText("***");
        } else {
            customerNameText.setText(orderDetail.personName);
        }

        customerMobileText.setText(orderDetail.phone);

        customerAddrText.setText(this.orderDetail.detailAddress);
        orderFromText.setText(orderDetail.creatWay);

        updateAppointTime();
    }

    /**
     * Maps the state code to the icon, status text and the two bottom buttons, and keeps
     * LocationReporter's pending ids in step with the state. It runs after every reload, so it
     * first resets both buttons to the single default style; without that reset a previous state's
     * second button or white style would carry over.
     */
    private void updateOrderActions() {
        if (orderDetail == null) {
            return;
        }

        // State 4 adds the order to the pending ids and any higher state removes it, while lower
        // states leave the set alone.
        if (orderDetail.getOrderState() == 4) {
            LocationReporter.getInstance().addPendingId(orderDetail.id);
        } else if (orderDetail.getOrderState() > 4) {
            LocationReporter.getInstance().removePendingId(orderDetail.id);
        }

        // For a state-2 transfer with transferInfo, the transfer status text replaces the order
        // status.
        if (orderDetail.getOrderState() == 2 && orderDetail.transfer && orderDetail.transferInfo != null) {
            orderStateText.setText(orderDetail.transferInfo.transferStatus);
        } else {
            orderStateText.setText(orderDetail.status);
        }

        operaBottomLayout.setVisibility(View.VISIBLE);
        operaFinishButton.setVisibility(View.GONE);
        operaButton.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_ffffff));
        operaButton.setBackgroundResource(com.evvario.electrician.R.drawable.bg_96db6c_to_0dba54_8);

        if (orderDetail.getOrderState() == 2) {
            orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_setting_service_time);
            // A fromUserId other than the current user means this user receives the transfer and
            // gets "拒绝流转" plus "接受流转"; the sender gets only "取消流转". onClick makes the same
            // comparison to choose its action code, and with no transferInfo the method returns
            // with the buttons as reset above.
            if (orderDetail.transfer) {
                if (orderDetail.transferInfo == null) {
                    return;
                }
                if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                    operaButton.setText("拒绝流转");
                    operaButton.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_0dba54));
                    operaButton.setBackgroundResource(com.evvario.electrician.R.drawable.bg_color_ffffff_r_4);

                    operaFinishButton.setText("接受流转");
                    operaFinishButton.setVisibility(View.VISIBLE);
                } else {
                    operaButton.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_0dba54));
                    operaButton.setBackgroundResource(com.evvario.electrician.R.drawable.bg_color_ffffff_r_4);
                    operaButton.setText("取消流转");
                }
            } else {
                operaButton.setText("流转");
                operaButton.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_0dba54));
                operaButton.setBackgroundResource(com.evvario.electrician.R.drawable.bg_color_ffffff_r_4);

                operaFinishButton.setText("立即预约");
                operaFinishButton.setVisibility(View.VISIBLE);
            }
        } else if (orderDetail.getOrderState() == 3) {
            orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_need_go);
            operaButton.setText("修改预约时间");
            operaButton.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_0dba54));
            operaButton.setBackgroundResource(com.evvario.electrician.R.drawable.bg_color_ffffff_r_4);

            operaFinishButton.setText("确认出发");
            operaFinishButton.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 4) {
            orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_is_going);
            operaButton.setText("确认到达");
        } else if (orderDetail.getOrderState() == 5) {
            orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_choose_goods);
            // In state 5 the texts change only while the order has no goods yet.
            if (CollectionUtil.size(orderDetail.goods) == 0) {
                orderStateText.setText("选择费用");
                operaButton.setText("选择费用");
            }
        } else if (orderDetail.getOrderState() == 7) {
            orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_is_service);
            operaButton.setText("修改费用");
            operaButton.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_0dba54));
            operaButton.setBackgroundResource(com.evvario.electrician.R.drawable.bg_color_ffffff_r_4);

            operaFinishButton.setText("确认完成");
            operaFinishButton.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrderState() == 10) {
            orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_go_pay);
            operaButton.setText("扫码付款");
            operaButton.setTextColor(getResources().getColor(com.evvario.electrician.R.color.color_0dba54));
            operaButton.setBackgroundResource(com.evvario.electrician.R.drawable.bg_color_ffffff_r_4);

            operaFinishButton.setText("电工代付");
            operaFinishButton.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.equals(orderDetail.status, "待评价")) {
                orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_no_commter);
            } else if (TextUtils.equals(orderDetail.status, "已评价")) {
                orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_had_commter);
            } else {
                orderStateIcon.setImageResource(com.evvario.electrician.R.mipmap.icon_order_cancel);
            }

            operaBottomLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateAppointTime() {
        if (orderDetail == null) {
            return;
        }
        appointCalendar = Calendar.getInstance();
        long currentTime = appointCalendar.getTimeInMillis();
        long appointTime = NumberUtils.parseLong(orderDetail.appointTime);
        // An appointTime of 0 counts as no appointment; 0 is also never after the current time, so
        // the picker then starts at the rounded current time.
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
        if (appointTime <= currentTime) {
            appointCalendar = Calendar.getInstance();

            int minute2 = appointCalendar.get(Calendar.MINUTE);
            int hour2 = appointCalendar.get(Calendar.HOUR_OF_DAY);
            if (minute2 >= 30) {
                hour2 = hour2 + 1;
                // Rolling past midnight moves the day forward before hour 0 is set.
                if (hour2 == 24) {
                    hour2 = 0;
                    appointCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                appointCalendar.set(Calendar.MINUTE, 0);
                appointCalendar.set(Calendar.HOUR_OF_DAY, hour2);
            } else {
                appointCalendar.set(Calendar.MINUTE, 30);
            }
        }
    }

    /**
     * Runs only after the permission prompt; the route listener is set here, before the first load
     * can reach showOrderOnMap.
     */
    private void initData(Bundle savedInstanceState) {
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        orderId = params.getStrParam("orderId");
        isTransfer = params.getBooleanParam("transfer", false);

        // true puts the order on the map; every later reload passes false.
        loadOrderDetail(true);
    }

    /**
     * Fetches the order and redraws the page. updateMarker true draws the order on the map; false
     * instead sets RESULT_OK with the status text so the opener can see the new state. Transfer
     * orders use a separate endpoint that takes the key "orderId" rather than "id".
     */
    private void loadOrderDetail(final boolean updateMarker) {
        showLoading(LOADING_PAGE);

        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = isTransfer ? ApiUrls.transferDetailUrl : ApiUrls.orderDetailUrl;
        if (isTransfer) {
            req.addParam("orderId", orderId);
        } else {
            req.addParam("id", orderId);
        }
        // Failure messages are handled in onFailure below instead of being shown by the client.
        req.showFailMsg = false;

        HttpClient.getInstance().request(context, req, new HttpCallback<OrderDetailRes>() {
            @Override
            public void onSuccess(OrderDetailRes orderDetailRes) {
                hideLoading();
                if (orderDetailRes == null) {
                    ToastUtil.showToast(R.string.get_orderdetail_fail);
                    return;
                }
                orderDetail = orderDetailRes;

                showOrderDetail();

                if (updateMarker) {
                    showOrderOnMap();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("orderState", orderDetail.status);
                    setResult(RESULT_OK, intent);
                }
            }

            @Override
            public void onFailure(final int code, Object errorMsg) {
                hideLoading();
                if (errorMsg instanceof String) {
                    // A positive code with a text message opens a dialog whose button closes the
                    // page, except for "流转订单已接受": then the page switches to the normal endpoint
                    // and reloads at once, and the dialog only closes. Other text failures appear
                    // as a toast.
                    if (code > 0 && !TextUtils.isEmpty((String) errorMsg)) {
                        String msg = (String) errorMsg;
                        if (TextUtils.equals(msg, "流转订单已接受")) {
                            isTransfer = false;
                            loadOrderDetail(false);
                        }
                        final String finalErrorMsg = (String) errorMsg;
                        TransferActionFailDialog failDialog = TransferActionFailDialog.newInstance("", msg);
                        failDialog.setListener(new UpVersionListener() {
                            @Override
                            public void onButtonClick(DialogFragment dialog, int which) {
                                if (!TextUtils.equals(finalErrorMsg, "流转订单已接受")) {
                                    finish();
                                }
                            }
                        });
                        failDialog.showDialog(getSupportFragmentManager(), "order_get_tip");
                        return;
                    }
                    ToastUtil.showToast((String) errorMsg);
                }
            }
        });
    }

    /**
     * Asks the server about the order's payment before either pay path. A true result just reloads
     * the order. Otherwise from 1 requests a pay code to display, and any other value opens the
     * dialog of type 2, whose button 1 starts an in-app WeChat payment.
     */
    private void startPayFlow(final int from) {
        showLoading(LOADING_DIALOG);

        AppBaseFromRequest req = new AppBaseFromRequest();
        req.addParam("id", orderId);
        req.targetUrl = ApiUrls.isPayUrl;

        HttpClient.getInstance().request(context, req, new HttpCallback<GrabOrderRes>() {
            @Override
            public void onSuccess(GrabOrderRes grabOrderRes) {
                hideLoading();
                if (grabOrderRes == null) {
                    return;
                }

                if (grabOrderRes.result) {
                    loadOrderDetail(false);
                } else {
                    // 1：请求付款码；其他：弹出代付对话框
                    if (from == 1) {
                        requestPayCode();
                    } else {
                        OrderGoPayDialog.createWithOrderDetailAndListener(2, orderDetail, new UpVersionListener() {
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
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Fetches a pay code and shows it in the dialog of type 1; an empty result shows nothing, and
     * failures stay silent because showFailMsg is false.
     */
    private void requestPayCode() {
        OrderPayByCodeReq orderPayByCodeReq = new OrderPayByCodeReq();
        orderPayByCodeReq.id = orderId;
        orderPayByCodeReq.targetUrl = ApiUrls.nativePayUrl;
        orderPayByCodeReq.showFailMsg = false;
        HttpClient.getInstance().request(context, orderPayByCodeReq, new HttpCallback<OrderPayByCodeRes>() {
            @Override
            public void onSuccess(OrderPayByCodeRes orderPayByCodeRes) {
                hideLoading();
                if (orderPayByCodeRes == null) {
                    return;
                }
                if (!TextUtils.isEmpty(orderPayByCodeRes.result)) {
                    OrderGoPayDialog.createWithOrderDetail(1, orderDetail, orderPayByCodeRes.result).showDialog(getSupportFragmentManager(), "pay_code");
                }
            }

            @Override
            public void onFailure(int code, Object error) {
                hideLoading();
            }
        });
    }

    /**
     * Gets the prepay fields from the server and hands them to PayActivity under the keys it
     * reads. The static appId and payListener are set before starting it, so the WeChat entry
     * activity can report back to onPayResult.
     */
    private void requestWxPay() {
        showLoading(LOADING_DIALOG);

        OrderPayByCodeReq orderPayByCodeReq = new OrderPayByCodeReq();

        orderPayByCodeReq.targetUrl = ApiUrls.payUrl;
        orderPayByCodeReq.id = orderId;
        HttpClient.getInstance().request(context, orderPayByCodeReq, new HttpCallback<OrderWXPayRes>() {
            @Override
            public void onSuccess(OrderWXPayRes wxPayRes) {
                hideLoading();
                if (wxPayRes == null) {
                    return;
                }

                HashMap hashMap = new HashMap<>();
                hashMap.put("appid", wxPayRes.appId);
                hashMap.put("noncestr", wxPayRes.nonceStr);
                hashMap.put("Package", wxPayRes.Package);
                hashMap.put("timestamp", wxPayRes.timeStamp);
                hashMap.put("prepayid", wxPayRes.prepayId);
                hashMap.put("parterid", wxPayRes.partnerId);
                hashMap.put("sign", wxPayRes.sign);

                WXPayEntryBaseActivity.appId = wxPayRes.appId;
                WXPayEntryBaseActivity.payListener = MyOrderCallEleDetailAct.this;
                PayActivity.start(context, hashMap);
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(1000)) {
            return;
        }

        int id = v.getId();
        if (id == com.evvario.electrician.R.id.tv_order_electrician_opera) {
            if (orderDetail == null) {
                return;
            }
            // Main button in state 2: a transfer goes to OrderTransferHelper with action 2 for the
            // receiver or 1 for the sender; otherwise the transfer search page opens with request
            // 10003, whose result reloads the order.
            if (orderDetail.getOrderState() == 2) {
                if (orderDetail.transfer) {
                    if (orderDetail.transferInfo == null) {
                        return;
                    }

                    int action;
                    if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                        action = 2;
                    } else {
                        action = 1;
                    }
                    OrderTransferHelper.getInstance().handleTransfer(orderDetail, action, getSupportFragmentManager(), this);
                } else {
                    BundleParamsBean paramsBean = new BundleParamsBean();
                    paramsBean.addParam("orderInfo", orderDetail);
                    NavigationUtil.startPageForResult(context, OrderTransferSearchELEUserFrg.class, paramsBean, 10003);
                }
                return;
            }

            // State 3: pick a new time starting from appointCalendar; the listener checks the
            // state again, so in state 3 the change-appointment endpoint is used.
            if (orderDetail.getOrderState() == 3) {
                DatePickerDialog.newInstance(DateUtils.formatTimestamp(appointCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        appointCalendar = calendar;
                        String targetUrl;
                        if (orderDetail.getOrderState() == 2) {
                            targetUrl = ApiUrls.appointUrl;
                        } else if (orderDetail.getOrderState() == 3) {
                            targetUrl = ApiUrls.changeAppointUrl;
                        } else {
                            targetUrl = ApiUrls.appointUrl;
                        }
                        commitServiceTime(targetUrl, calendar.getTimeInMillis());
                    }
                }).showDialog(getSupportFragmentManager(), "choose_date");
                return;
            }

            final OrderCommitOrderStateReq orderCommitOrderStateReq = new OrderCommitOrderStateReq();
            orderCommitOrderStateReq.id = orderId;
            String showContent = "";
            // Only state 4 sets a confirmation text here; states 5, 7 and 10 start their own flows
            // and then stop at the empty-text check below, as does any state without a branch.
            if (orderDetail.getOrderState() == 4) {
                showContent = getString(com.evvario.electrician.R.string.start_gotoed_c_tip);
                orderCommitOrderStateReq.targetUrl = ApiUrls.arriveUrl;
            } else if (orderDetail.getOrderState() == 5) {
                loadVisitingService();
            } else if (orderDetail.getOrderState() == 7) {
                // 修改费用，使用订单中已有的费用
                fillGoodsFromOrder(null);
            } else if (orderDetail.getOrderState() == 10) {
                // 扫码付款
                startPayFlow(1);
            }
            if (TextUtils.isEmpty(showContent)) {
                return;
            }

            TowButtonDialog confirmDialog = TowButtonDialog.newInstance("", showContent);
            confirmDialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    // Button 2 of the two-button dialog confirms; any other choice sends nothing.
                    if (which == 2) {
                        commitOrderState(orderCommitOrderStateReq);
                    }
                }
            });
            confirmDialog.showDialog(getSupportFragmentManager(), "opera_dialog");

        } else if (id == com.evvario.electrician.R.id.tv_order_opart_finish) {
            // Second button in state 2: a transfer receiver gets action 3 and a sender -1; a
            // normal order picks its first appointment time, sent to the appointment endpoint.
            if (orderDetail.getOrderState() == 2) {
                if (orderDetail.transfer) {
                    if (orderDetail.transferInfo == null) {
                        return;
                    }
                    int action;
                    if (orderDetail.transferInfo.fromUserId != UserSession.getUserId()) {
                        action = 3;
                    } else {
                        action = -1;
                    }
                    OrderTransferHelper.getInstance().handleTransfer(orderDetail, action, getSupportFragmentManager(), this);
                    return;
                }
                DatePickerDialog.newInstance(DateUtils.formatTimestamp(appointCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        appointCalendar = calendar;
                        String targetUrl;
                        if (orderDetail.getOrderState() == 2) {
                            targetUrl = ApiUrls.appointUrl;
                        } else if (orderDetail.getOrderState() == 3) {
                            targetUrl = ApiUrls.changeAppointUrl;
                        } else {
                            targetUrl = ApiUrls.appointUrl;
                        }
                        commitServiceTime(targetUrl, calendar.getTimeInMillis());
                    }
                }).showDialog(getSupportFragmentManager(), "choose_date");
                return;
            }
            String showContent = "";
            final OrderCommitOrderStateReq orderCommitOrderStateReq = new OrderCommitOrderStateReq();
            orderCommitOrderStateReq.id = orderId;
            // State 3 commits departure and state 7 completion, each after confirmation; state 10
            // starts the pay flow with 2 and stops at the empty-text check.
            if (orderDetail.getOrderState() == 3) {
                // 出发言
                showContent = getString(R.string.start_go_c_tip);
                orderCommitOrderStateReq.targetUrl = ApiUrls.goingUrl;
            } else if (orderDetail.getOrderState() == 7) {
                // 完成语
                showContent = getString(R.string.end_work_tip);
                orderCommitOrderStateReq.targetUrl = ApiUrls.finishUrl;
            } else if (orderDetail.getOrderState() == 10) {
                // 电工代付
                startPayFlow(2);
            }
            if (TextUtils.isEmpty(showContent)) {
                return;
            }

            TowButtonDialog confirmDialog = TowButtonDialog.newInstance("", showContent);
            confirmDialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    if (which == 2) {
                        commitOrderState(orderCommitOrderStateReq);
                    }
                }
            });
            confirmDialog.showDialog(getSupportFragmentManager(), "opera_dialog");
        } else if (id == com.evvario.electrician.R.id.tv_call_customer_mobile) {
            if (orderDetail == null) {
                return;
            }
            if (TextUtils.isEmpty(orderDetail.phone)) {
                return;
            }
            PhoneUtils.callPhone(context, this.orderDetail.phone);
        } else if (id == com.evvario.electrician.R.id.tv_customer_addr) {
            // Tapping the address asks for a current location and opens ride navigation from it to
            // the order's coordinates; an invalid location or a missing order does nothing. The
            // location is also kept in currentLocation.
            LocationHelper.getInstance().requestLocation(new LocationUtils.LocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (orderDetail == null) {
                        return;
                    }
                    if (context == null) {
                        return;
                    }
                    if (LocationUtils.isInvalid(aMapLocation)) {
                        return;
                    }
                    currentLocation = aMapLocation;

                    Intent intent = new Intent(context, RideRouteCalculateActivity.class);
                    intent.putExtra("end_navilatlng", new NaviLatLng(orderDetail.lat, orderDetail.lon));
                    intent.putExtra("start_navilatlng", new NaviLatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    context.startActivity(intent);
                }
            });
        } else if (id == com.evvario.electrician.R.id.tv_order_choose_goods_submit) {
            submitGoods();
        } else if (id == com.evvario.electrician.R.id.tv_choose_goods_go_back || id == com.evvario.electrician.R.id.ll_choose_goods) {
            chooseGoodsLayout.setVisibility(View.GONE);
            clearCustomGoods();
        } else if (id == com.evvario.electrician.R.id.tv_order_choose_goods) {
            BundleParamsBean paramsBean = new BundleParamsBean();
            // The current list is passed so the picker can start from it; its result replaces the
            // list in onActivityResult. The material button below works the same way with request
            // 10002.
            if (CollectionUtil.size(projectServiceGoods) > 0) {
                paramsBean.addParam("goods", projectServiceGoods);
            }
            paramsBean.addParam("type", 1);
            NavigationUtil.startPageForResult(this, OrderChooseGoodsFrg.class, paramsBean, 10001);
        } else if (id == com.evvario.electrician.R.id.tv_order_choose_material) {
            BundleParamsBean paramsBean = new BundleParamsBean();
            if (CollectionUtil.size(materialGoodsList) > 0) {
                paramsBean.addParam("goods", materialGoodsList);
            }
            paramsBean.addParam("type", 1);
            NavigationUtil.startPageForResult(this, OrderChooseMaterialGoodsFrg.class, paramsBean, 10002);
        } else if (id == com.evvario.electrician.R.id.iv_audio_icon) {
            if (orderDetail == null || orderDetail.contentJson == null || orderDetail.contentJson.callEleContent == null) {
                return;
            }
            // AudioPlayer is shared; onPause pauses it and onDestroy releases it.
            AudioPlayer.getInstance().load(orderDetail.contentJson.callEleContent.faultDescSoundRecording);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Sends a state change prepared in onClick; a non-null result shows its message and reloads
     * the order.
     */
    private void commitOrderState(OrderCommitOrderStateReq req) {
        if (req == null) {
            return;
        }
        showLoading(LOADING_DIALOG);
        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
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
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Checks the custom rows, then sends them together with the project goods, material goods and
     * elec_khh. A row with name, price and type all empty is skipped; a row with only some of them
     * filled stops the whole submit with a toast before any request, for example a name and a
     * price with no type.
     */
    private void submitGoods() {
        int customRowCount = customGoodsContentLayout.getChildCount();
        ArrayList<CustomGoodsLocalBean> tempCustomList = new ArrayList<>();
        CustomGoodsLocalBean customGoodsLocalBean;
        for (int i = 0; i < customRowCount; i++) {
            customGoodsLocalBean = readCustomGoodsRow(customGoodsContentLayout.getChildAt(i));
            if (TextUtils.isEmpty(customGoodsLocalBean.name) && TextUtils.isEmpty(customGoodsLocalBean.price)
                    && TextUtils.isEmpty(customGoodsLocalBean.type)) {
                continue;
            }
            if (TextUtils.isEmpty(customGoodsLocalBean.name) || TextUtils.isEmpty(customGoodsLocalBean.price)
                    || TextUtils.isEmpty(customGoodsLocalBean.type)) {
                ToastUtil.showToast("请完善自定义费用信息");
                return;
            }
            tempCustomList.add(customGoodsLocalBean);
        }

        showLoading(LOADING_DIALOG);
        OrderCommitGoodsReq req = new OrderCommitGoodsReq();
        req.orderId = orderId;
        // Each list and the number are set only when non-empty, so an empty one stays unset on the
        // request.
        if (CollectionUtil.size(tempCustomList) > 0) {
            req.customCostList = tempCustomList;
        }
        String tempElecKhh = elecKhhEdit.getText().toString();
        if (!TextUtils.isEmpty(tempElecKhh)) {
            req.customMemberNo = tempElecKhh;
        }
        if (CollectionUtil.size(projectServiceGoods) > 0) {
            ArrayList<OrderCommitGoodsReq.ServiceGoods> tempServiceList = new ArrayList<>();
            OrderCommitGoodsReq.ServiceGoods serviceGoods;
            for (ServiceGoodsBean bean : projectServiceGoods) {
                serviceGoods = new OrderCommitGoodsReq.ServiceGoods();
                serviceGoods.amount = bean.amount;
                serviceGoods.goodId = bean.goodId;
                tempServiceList.add(serviceGoods);
            }
            req.goodsCostList = tempServiceList;
        }
        if (CollectionUtil.size(materialGoodsList) > 0) {
            ArrayList<OrderCommitGoodsReq.MaterialGoods> tempMaterialList = new ArrayList<>();
            OrderCommitGoodsReq.MaterialGoods materialGoods;
            for (MaterialGoodsBean bean : materialGoodsList) {
                materialGoods = new OrderCommitGoodsReq.MaterialGoods();
                materialGoods.amount = bean.amount;
                materialGoods.materialId = bean.goodId;
                tempMaterialList.add(materialGoods);
            }
            req.materialCostList = tempMaterialList;
        }

        // State 5 adds fees and any other state edits them; onClick opens the panel only in states
        // 5 and 7.
        if (orderDetail.getOrderState() == 5) {
            req.targetUrl = ApiUrls.costAddUrl;
        } else {
            req.targetUrl = ApiUrls.costEditUrl;
        }

        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }
                // On success the panel closes and its rows are cleared before the reload redraws
                // the page.
                chooseGoodsLayout.setVisibility(View.GONE);
                clearCustomGoods();
                ToastUtil.showToast(result.message);
                loadOrderDetail(false);
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Sends the picked time in milliseconds to the given appointment endpoint and reloads on
     * success.
     */
    private void commitServiceTime(String url, long millis) {
        showLoading(LOADING_DIALOG);
        OrderCommitOrderServiceTimeReq req = new OrderCommitOrderServiceTimeReq();
        req.appointTime = millis;
        req.id = orderId;
        req.targetUrl = url;
        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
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
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Receives the locations that showOrderOnMap asks for; a valid one is stored and
     * showOrderOnMap runs again, now able to start a route search.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (context == null) {
            return;
        }
        if (LocationUtils.isInvalid(aMapLocation)) {
            return;
        }

        currentLocation = aMapLocation;
        showOrderOnMap();
    }

    /**
     * Centres the map on the order at zoom 18 with a marker, then plans a drive route from
     * currentLocation to the order. Each call adds another marker; a successful route clears them
     * all and draws the route instead.
     */
    public void showOrderOnMap() {
        if (orderDetail == null) {
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), com.evvario.electrician.R.mipmap.location_marker_small)))
                .position(new LatLng(orderDetail.lat, orderDetail.lon));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(orderDetail.lat, orderDetail.lon), 18));
        mapView.getMap().addMarker(markerOptions);
        // No fix yet: ask for one (up to retryLimit times); it comes back through onLocationChanged.
        if (currentLocation == null) {
            // Post-decrement: starting from 5, a request is made on the first five calls without a
            // location and skipped from the sixth on.
            if (retryLimit-- > 0) {
                LocationHelper.getInstance().requestLocation(this);
            }
            return;
        }
        // The search runs asynchronously and reports to onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()), new LatLonPoint(orderDetail.lat, orderDetail.lon)), RouteSearch.DrivingDefault, null, null, ""));
    }

    //***************************** 系统返回和状态 ********************************

    @Override
    protected void onResume() {
        super.onResume();

        // mapView is null when onCreate returned early, hence the checks in every lifecycle
        // method.
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the fault recording when the page leaves the foreground.
        AudioPlayer.getInstance().pause();

        if (mapView != null) mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the map keep its own state across recreation; initMap passes it back through
        // mapView.onCreate.
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mapView != null) mapView.onDestroy();

        AudioPlayer.getInstance().release();

        // Drops the static reference set in requestWxPay so a later pay result cannot reach this
        // destroyed activity.
        WXPayEntryBaseActivity.payListener = null;
    }

    @Override
    public int getLayoutId() {
        return com.evvario.electrician.R.layout.act_call_ele_order_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    //***************************** 高德相关 ********************************

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errCode) {
        // Any code other than CODE_AMAP_SUCCESS leaves the map untouched.
        // Only the first path is drawn, after all overlays, including the order marker, are
        // cleared.
        if (errCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult != null && CollectionUtil.size(driveRouteResult.getPaths()) > 0) {
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }

                mapView.getMap().clear();// 清理地图上的所有覆盖物
                DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
                        context, mapView.getMap(), drivePath,
                        driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisible(false);
                drivingRouteOverlay.setThroughPointVisible(false);
                drivingRouteOverlay.addToMap();

                // Fits the camera to the whole route, replacing the zoom-18 view of the order.
                drivingRouteOverlay.zoomToSpan();

            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errCode) {
        // Same rule as the drive route: success with at least one path replaces every overlay
        // with the first path.
        if (errCode == AMapException.CODE_AMAP_SUCCESS) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null
                    && rideRouteResult.getPaths().size() > 0) {

                RidePath ridePath = rideRouteResult.getPaths()
                        .get(0);
                mapView.getMap().clear();// 清理地图上的所有覆盖物
                RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(), ridePath,
                        rideRouteResult.getStartPos(),
                        rideRouteResult.getTargetPos());
                rideRouteOverlay.addToMap();
                rideRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
    }

    /**
     * Sums the panel: for each ServiceGoodsBean or MaterialGoodsBean with amount above 0, its
     * parsed price times amount, plus each custom row's cent price divided by 100. Two goods at
     * price "15" and a row typed "12.5" (read back as "1250") give 30 + 12.5 = 42.5, formatted
     * through s_cash_format. With no goods and no rows it returns the format with "0.00".
     */
    private String computeTotalPrice() {
        double resultPrice = 0;
        if (chooseGoodsAdapter != null && CollectionUtil.size(chooseGoodsAdapter.getData()) != 0 || customGoodsContentLayout.getChildCount() != 0) {
            for (Object goodsObj : chooseGoodsAdapter.getData()) {
                if (goodsObj instanceof ServiceGoodsBean) {
                    ServiceGoodsBean goodsBean = (ServiceGoodsBean) goodsObj;
                    if (goodsBean.amount <= 0) {
                        continue;
                    }
                    double tempPrice = NumberUtils.parseDouble(goodsBean.getPrice());
                    resultPrice += tempPrice * goodsBean.amount;
                }
                if (goodsObj instanceof MaterialGoodsBean) {
                    MaterialGoodsBean goodsBean = (MaterialGoodsBean) goodsObj;
                    if (goodsBean.amount <= 0) {
                        continue;
                    }
                    double tempPrice = NumberUtils.parseDouble(goodsBean.getPrice());
                    resultPrice += tempPrice * goodsBean.amount;
                }
            }

            int customRowCount = customGoodsContentLayout.getChildCount();
            for (int i = 0; i < customRowCount; i++) {
                resultPrice += NumberUtils.parseDouble(readCustomGoodsRow(customGoodsContentLayout.getChildAt(i)).price) / 100.00;
            }

            return context.getResources().getString(com.evvario.electrician.R.string.s_cash_format, NumberUtils.formatMoney(resultPrice + ""));
        } else {
            return context.getResources().getString(com.evvario.electrician.R.string.s_cash_format, "0.00");
        }
    }

    @Override
    public void onPayResult(boolean paySuccess) {
        if (paySuccess) {
            loadOrderDetail(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 10001) {
            if (data != null) {
                projectServiceGoods = (ArrayList<ServiceGoodsBean>) data.getSerializableExtra("goods");
                refreshGoodsList();
            }
        } else if (requestCode == 10002) {
            if (data != null) {
                materialGoodsList = (ArrayList<MaterialGoodsBean>) data.getSerializableExtra("goods");
                refreshGoodsList();
            }
        } else if (requestCode == 10003) {
            loadOrderDetail(false);
        }
    }

    /**
     * Rebuilds the panel list in a fixed order, "服务费" goods, then project goods, then materials,
     * and recomputes the total; the adapter holds mixed bean types that computeTotalPrice tells
     * apart with instanceof.
     */
    private void refreshGoodsList() {
        ArrayList<Object> tempList = new ArrayList<>();
        if (CollectionUtil.size(extraServiceGoodsList) > 0) {
            tempList.addAll(extraServiceGoodsList);
        }
        if (CollectionUtil.size(projectServiceGoods) > 0) {
            tempList.addAll(projectServiceGoods);
        }
        if (CollectionUtil.size(materialGoodsList) > 0) {
            tempList.addAll(materialGoodsList);
        }
        chooseGoodsAdapter.setNewData(tempList);
        chooseGoodsPriceText.setText(computeTotalPrice());
    }

    @Override
    public void onTransferConfirmed(int action) {
        if (action == 3) {
            isTransfer = false;
        } else if (action == 2) {
            finish();
            return;
        }
        loadOrderDetail(false);
    }
}
