/*
 * Shows one order's detail: a map with the order location and driving route, customer info, a
 * goods section and action buttons that depend on the order state. onCreate binds the map and
 * views, then asks for location permissions; initData runs on either answer, creates the
 * RouteSearch and loads the order by the orderId launch parameter. loadOrderDetail stores the
 * response in orderDetail, and fillOrderDetail fills the text fields and calls updateOperaButtons.
 * That method rebuilds infoContentLayout and, for states 6, 10 and 7, creates a
 * DaiYunWeiOrderPanel that performs the actions. When an action finishes, the panel's callback
 * reloads the order with showMarker false, which returns the new status to the caller instead of
 * redrawing the map.
 */
package com.evvario.electrician.order.daiyunwei;

import android.Manifest.permission;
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
import com.amap.api.maps.model.BitmapDescriptor;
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
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.PhoneUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.GoodBean;
import com.evvario.electrician.common.bean.GrabDetailByIdReq;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.callback.ActionCallback;
import com.evvario.electrician.common.dialog.CancelServiceDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.evvario.electrician.common.dictionary.AudioPlayer;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.overlay.DriveRouteOverlay;
import com.evvario.electrician.common.overlay.RideRouteOverlay;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.map.location.LocationUtils;
import com.evvario.electrician.order.RideRouteCalculateActivity;

import java.util.ArrayList;

public class MyOrderDaiYunWeiDetailAct extends AppBaseAct implements RouteSearch.OnRouteSearchListener {


	@Override
	public int getLayoutId() {
		return R.layout.act_my_order_daiyunwei_detail;
	}

	@Override
	public boolean hasTitleBar() {
		return true;
	}

	private RouteSearch routeSearch;
	/**
	 * Last valid location fix; showLocationMarker routes from it, and tapping the address replaces
	 * it with a fresh fix.
	 */
	private AMapLocation location;
	private String orderId;
	/**
	 * Latest loaded order; null until the first successful load, which is why the click handlers
	 * check it.
	 */
	private OrderDetailRes orderDetail;

	/**
	 * Panel for the current state's actions; created in updateOperaButtons for states 6, 10 and 7
	 * and set to null by its own callback once an action is done.
	 */
	private DaiYunWeiOrderPanel operaHelper;
	private DaiYunWeiInfoView infoView;
	/**
	 * Selects which confirm call the sheet's commit button makes: 1 for the fee edit, 2 for the
	 * payment photo upload, 3 for the report upload; set by the matching show method.
	 */
	private int operaType;
	// 地图区域
	private MapView mapView;
	// 订单状态区域
	private ImageView orderStateIcon;
	private TextView orderSnText;
	private TextView orderStateText;
	private TextView orderAddTime;
	// 客户信息区域
	private TextView customerMobile;
	private TextView callCustomerMobile;
	private TextView cityDistrict;
	private TextView customerAddr;

	private View daiYunWeiKhhLayout;
	private TextView daiYunWeiKhh;
	private View serviceItemLayout;
	private TextView serviceItem;
	private TextView orderFrom;
	private View orderRlLayout;
	private TextView orderRl;
	private TextView tvOrderNx;

	private LinearLayout infoContentLayout;
	private LinearLayout eleOperaLayout;
	private LinearLayout eleOperaContentLayout;
	private TextView eleOperaCommit;

	// 订单操作区域
	private View orderOperaBottom;
	private TextView electricianOperaBtn;
	private TextView opartFinishBtn;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(R.string.s_i_order_detail, true);

		// Without launch params there is no order id, so the map and views are never bound; the
		// lifecycle methods below check mapView for null to cover this case.
		if (null == params) {
			return;
		}

		initMapView(savedInstanceState);
		bindViews();
		// Both callbacks run initData, so the permission answer never blocks loading; it only
		// bears on the later location requests.
		BaseConfigManager.getInstance().with(this).request(new BaseConfigManager.PermissionCallback() {
			@Override
			public void onGranted() {
				initData(savedInstanceState);
			}

			@Override
			public void onDenied() {
				initData(savedInstanceState);
			}
		}, permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);

	}


	private void initMapView(Bundle savedInstanceState) {
		// 地图初始化
		mapView = findViewById(R.id.mapview);
		// The MapView must get onCreate with the saved state before use; the lifecycle overrides
		// below forward the remaining calls to it.
		mapView.onCreate(savedInstanceState);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
	}

	private void bindViews() {
		orderStateIcon = findViewById(R.id.iv_order_state);
		orderSnText = findViewById(R.id.tv_order_sn);
		orderStateText = findViewById(R.id.tv_order_state);
		orderAddTime = findViewById(R.id.tv_order_add_time);

		cityDistrict = findViewById(R.id.tv_order_city_district);
		customerMobile = findViewById(R.id.tv_customer_mobile);
		callCustomerMobile = findViewById(R.id.tv_call_customer_mobile);
		customerAddr = findViewById(R.id.tv_customer_addr);

		daiYunWeiKhhLayout = findViewById(R.id.ll_dai_yun_wei_khh);
		daiYunWeiKhh = findViewById(R.id.tv_dai_yun_wei_khh);
		serviceItemLayout = findViewById(R.id.ll_fwxm);
		serviceItem = findViewById(R.id.tv_fwxm);
		orderFrom = findViewById(R.id.tv_order_from);
		orderRlLayout = findViewById(R.id.ll_order_rl);
		orderRl = findViewById(R.id.tv_order_rl);
		tvOrderNx = findViewById(R.id.tv_order_nx);

		callCustomerMobile.setOnClickListener(this);

		electricianOperaBtn = findViewById(R.id.tv_order_electrician_opera);
		opartFinishBtn = findViewById(R.id.tv_order_opart_finish);
		orderOperaBottom = findViewById(R.id.ll_order_opera_bottom);
		electricianOperaBtn.setOnClickListener(this);
		opartFinishBtn.setOnClickListener(this);
		opartFinishBtn.setVisibility(View.GONE);

		customerMobile.setOnClickListener(this);
		customerAddr.setOnClickListener(this);

		infoContentLayout = findViewById(R.id.ll_info_content);
		eleOperaLayout = findViewById(R.id.ll_ele_opera);
		eleOperaContentLayout = findViewById(R.id.ll_ele_opera_content);
		findViewById(R.id.tv_ele_opera_cancel).setOnClickListener(this);
		eleOperaCommit = findViewById(R.id.tv_ele_opera_commit);
		eleOperaCommit.setOnClickListener(this);
	}

	private void initData(Bundle savedInstanceState) {
		// The RouteSearch is created here, before the first load starts, because
		// showLocationMarker runs only after a successful load and needs it.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		orderId = params.getStrParam("orderId");
		loadOrderDetail(true);
	}

	/**
	 * showMarker true is used for the first load, which draws the marker and route. False is used
	 * for reloads after an action; these set RESULT_OK with the new status so the caller can
	 * refresh, and they leave the map untouched.
	 */
	private void loadOrderDetail(final boolean showMarker) {
		showLoading(LOADING_DIALOG);

		GrabDetailByIdReq request = new GrabDetailByIdReq();
		request.targetUrl = ApiUrls.orderDetailUrl;
		request.addParam("id", orderId);
		HttpClient.getInstance().request(context, request, new HttpCallback<OrderDetailRes>() {
			@Override
			public void onSuccess(OrderDetailRes detailRes) {
				hideLoading();
				// A null body is treated as a failure with a toast; onFailure only hides the
				// loading dialog.
				if (detailRes == null) {
					ToastUtil.showToast(R.string.get_orderdetail_fail);
					return;
				}

				orderDetail = detailRes;
				fillOrderDetail();

				if (showMarker) {
					showLocationMarker();
				} else {
					Intent intent = new Intent();
					intent.putExtra("orderState", orderDetail.status);
					setResult(Activity.RESULT_OK, intent);
				}
			}

			@Override
			public void onFailure(int code, Object message) {
				hideLoading();
			}
		});
	}

	// 填充订单基本信息
	private void fillOrderDetail() {
		// Without contentJson, nothing is filled and updateOperaButtons is not called, so the
		// buttons keep their state from the layout.
		if (null == orderDetail || null == orderDetail.contentJson) {
			return;
		}

		// 订单状态区域
		orderSnText.setText(getString(R.string.order_service_sn_tip, orderDetail.number));
		orderAddTime.setText(DateUtils.formatTimestamp(orderDetail.createTime, "yyyy.MM.dd HH:mm:ss"));

		// 客户信息区域
		cityDistrict.setText(orderDetail.city + orderDetail.district);
		customerMobile.setText(orderDetail.phone);
		customerAddr.setText(orderDetail.detailAddress);

		if (null != orderDetail.contentJson.annualAgentOperationAndMaintenanceJson) {
			// Only costType 1 shows the service item row; every other value hides it.
			if (NumberUtils.parseInt(orderDetail.contentJson.annualAgentOperationAndMaintenanceJson.costType) == 1) {
				serviceItemLayout.setVisibility(View.VISIBLE);
				serviceItem.setText(orderDetail.contentJson.annualAgentOperationAndMaintenanceJson.getServiceStr());
			} else {
				serviceItemLayout.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(orderDetail.contentJson.annualAgentOperationAndMaintenanceJson.customMember)) {
				daiYunWeiKhhLayout.setVisibility(View.GONE);
				daiYunWeiKhh.setText(orderDetail.contentJson.annualAgentOperationAndMaintenanceJson.customMember);
			} else {
				daiYunWeiKhhLayout.setVisibility(View.GONE);
			}

			if (orderDetail.contentJson.annualAgentOperationAndMaintenanceJson.transformerCapacity > 0) {
				orderRlLayout.setVisibility(View.GONE);
				orderRl.setText(orderDetail.contentJson.annualAgentOperationAndMaintenanceJson.transformerCapacity + "kVA");
			} else {
				orderRlLayout.setVisibility(View.GONE);
			}

			// The life type is captured as a final int for the callback, then compared as text
			// with each goods_id. For example, 3 becomes "3", and the first good with goods_id "3"
			// supplies the name. With no match, the text stays as it was.
			final int lifeType = NumberUtils.parseInt(orderDetail.contentJson.annualAgentOperationAndMaintenanceJson.transformerLifeType);
			AppConfigManager.getInstance().fetchDaiYunWeiGoods(new AppConfigManager.GoodsListCallback() {
				@Override
				public void onGoodsListLoaded(ArrayList<GoodBean> lists) {
					if (CollectionUtil.size(lists) == 0) {
						return;
					}
					for (GoodBean bean : lists) {
						if (TextUtils.equals(lifeType + "", bean.goods_id)) {
							tvOrderNx.setText(bean.goods_name);
							break;
						}
					}
				}

				@Override
				public void showLoading() {

				}

				@Override
				public void hideLoading() {

				}
			});

		}

		orderFrom.setText(orderDetail.creatWay);

		// 订单状态相关的操作状态
		updateOperaButtons();
	}

	/**
	 * The same views are reused on each reload, so the shared text, colour and background are
	 * reset first. Without this, one state's styling, such as the grey finished button, would
	 * remain when another state is shown.
	 */
	private void updateOperaButtons() {
		if (null == orderDetail) {
			return;
		}

		// 状态区域显示
		orderStateText.setText(orderDetail.status);
		orderOperaBottom.setVisibility(View.VISIBLE);
		opartFinishBtn.setVisibility(View.GONE);
		electricianOperaBtn.setTextColor(getResources().getColor(R.color.color_ffffff));
		electricianOperaBtn.setBackgroundResource(R.drawable.bg_96db6c_to_0dba54_8);

		// 操作区域显示
		infoContentLayout.removeAllViews();

		// In state 6 the panel inflates its survey view into the info area. The early return means
		// the goods section from DaiYunWeiInfoView is not added for this state.
		if (orderDetail.getOrderState() == 6) {
			operaHelper = new DaiYunWeiOrderPanel();
			operaHelper.inflateSurveyView(context, orderDetail, infoContentLayout);
			operaHelper.setCallback(new ActionCallback() {
				@Override
				public void onActionDone() {
					operaHelper.clearReferences();
					operaHelper = null;

					loadOrderDetail(false);
				}
			});

			orderStateIcon.setImageResource(R.mipmap.icon_order_check);

			electricianOperaBtn.setText("取消服务");
			electricianOperaBtn.setTextColor(getResources().getColor(R.color.color_0dba54));
			electricianOperaBtn.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);

			opartFinishBtn.setText("开始服务");
			opartFinishBtn.setVisibility(View.VISIBLE);
			return;
		} else if (orderDetail.getOrderState() == 10) {
			// In states 10 and 7 the panel adds nothing here; its views appear only in the bottom
			// sheet when a button opens it, so its callback also hides that sheet.
			operaHelper = new DaiYunWeiOrderPanel();
			operaHelper.setCallback(new ActionCallback() {
				@Override
				public void onActionDone() {
					operaHelper.clearReferences();
					operaHelper = null;
					eleOperaLayout.setVisibility(View.GONE);

					loadOrderDetail(false);
				}
			});

			orderStateIcon.setImageResource(R.mipmap.icon_order_go_pay);

			electricianOperaBtn.setText("修改费用");
			electricianOperaBtn.setTextColor(getResources().getColor(R.color.color_0dba54));
			electricianOperaBtn.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);

			opartFinishBtn.setText("上传凭证");
			opartFinishBtn.setVisibility(View.VISIBLE);
		} else if (orderDetail.getOrderState() == 7) {
			operaHelper = new DaiYunWeiOrderPanel();
			operaHelper.setCallback(new ActionCallback() {
				@Override
				public void onActionDone() {
					operaHelper.clearReferences();
					operaHelper = null;
					eleOperaLayout.setVisibility(View.GONE);

					loadOrderDetail(false);
				}
			});

			orderStateIcon.setImageResource(R.mipmap.icon_order_is_service);

			electricianOperaBtn.setText("运维记录");
			electricianOperaBtn.setTextColor(getResources().getColor(R.color.color_0dba54));
			electricianOperaBtn.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);

			opartFinishBtn.setText("上传体检报告");
			opartFinishBtn.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(orderDetail.status, "待评价") ||
			TextUtils.equals(orderDetail.status, "已评价")) {

			orderStateIcon.setImageResource(R.mipmap.icon_order_is_service);
			if (TextUtils.equals(orderDetail.status, "待评价")) {
				orderStateIcon.setImageResource(R.mipmap.icon_order_no_commter);
			} else if (TextUtils.equals(orderDetail.status, "已评价")) {
				orderStateIcon.setImageResource(R.mipmap.icon_order_had_commter);
			}


			electricianOperaBtn.setText("运维记录");
			electricianOperaBtn.setTextColor(getResources().getColor(R.color.color_0dba54));
			electricianOperaBtn.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);


			opartFinishBtn.setText("服务已结束");
			opartFinishBtn.setTextColor(getResources().getColor(R.color.color_333333));
			opartFinishBtn.setBackgroundResource(R.drawable.bg_color_ffffff_r_4);
			opartFinishBtn.setVisibility(View.VISIBLE);
		} else {
			// 已取消等状态
			orderOperaBottom.setVisibility(View.GONE);
			orderStateIcon.setImageResource(R.mipmap.icon_order_cancel);
		}

		// Every state except 6 reaches this point and appends the goods and payment section below.
		infoView = new DaiYunWeiInfoView();
		infoView.showOrderInfo(context, orderDetail, infoContentLayout);
	}

	/**
	 * Relies on the panel that updateOperaButtons created for state 10; the sheet content is
	 * rebuilt on each open.
	 */
	private void showEditFeeView() {
		operaType = 1;
		eleOperaContentLayout.removeAllViews();
		operaHelper.inflateSurveyView(context, orderDetail, eleOperaContentLayout);
		eleOperaCommit.setText("确认修改");
		eleOperaLayout.setVisibility(View.VISIBLE);
	}

	private void showUploadCertView() {
		operaType = 2;
		eleOperaContentLayout.removeAllViews();
		operaHelper.addPicSection(context, eleOperaContentLayout);
		eleOperaCommit.setText("确认上传");
		eleOperaLayout.setVisibility(View.VISIBLE);
	}

	private void showUploadReportView() {
		operaType = 3;
		eleOperaContentLayout.removeAllViews();
		operaHelper.addReportSection(context, eleOperaContentLayout);
		eleOperaCommit.setText("确认上传");
		eleOperaLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// ClickUtils.isFastClick(1000) screens out repeated taps; a screened tap does nothing.
		if (ClickUtils.isFastClick(1000)) {
			return;
		}

		int resId = v.getId();
		if (resId == R.id.tv_order_electrician_opera) {
			if (null == orderDetail) {
				return;
			}

			// Uses the same state numbers as updateOperaButtons. States 7 and 13 both open
			// DaiYunWeiReportDetailFrg for this order.
			if (orderDetail.getOrderState() == 6) {
				CancelServiceDialog cancelServiceDialog = CancelServiceDialog.newInstance(orderDetail.id, orderDetail.type);
				cancelServiceDialog.setCallback(new UpVersionListener() {
					@Override
					public void onButtonClick(DialogFragment dialog, int buttonId) {
						// Only button id 2 reloads the order; any other button id leaves the
						// screen as it is.
						if (buttonId == 2) {
							loadOrderDetail(false);
						}
					}
				});
				cancelServiceDialog.showDialog(getSupportFragmentManager(), "cancel_service");
			} else if (orderDetail.getOrderState() == 10) {
				showEditFeeView();
			} else if (orderDetail.getOrderState() == 7 || orderDetail.getOrderState() == 13) {
				BundleParamsBean params = new BundleParamsBean();
				params.addParam("orderId", orderDetail.id);
				NavigationUtil.startPage(context, DaiYunWeiReportDetailFrg.class, params);
			}
		} else if (resId == R.id.tv_order_opart_finish) {
			// In state 6 the panel submits the survey itself, and its callback then reloads the
			// order.
			if (orderDetail.getOrderState() == 6) {
				if (null != operaHelper) {
					operaHelper.confirmSurvey(orderDetail.id);
				}
			} else if (orderDetail.getOrderState() == 10) {
				showUploadCertView();
			} else if (orderDetail.getOrderState() == 7) {
				showUploadReportView();
			}
		} else if (resId == R.id.tv_call_customer_mobile) {
			if (null == orderDetail) {
				return;
			}

			if (TextUtils.isEmpty(orderDetail.phone)) {
				return;
			}

			PhoneUtils.callPhone(context, orderDetail.phone);
		} else if (resId == R.id.tv_customer_addr) {
			// Each tap asks for a new fix. The checks sit inside the callback, so they see the
			// state at the time the fix is delivered.
			LocationHelper helper = LocationHelper.getInstance();
			helper.requestLocation(new LocationUtils.LocationListener() {
				@Override
				public void onLocationChanged(AMapLocation aMapLocation) {

					if (null == orderDetail) {
						return;
					}

					if (null == context) {
						return;
					}

					if (LocationUtils.isInvalid(aMapLocation)) {
						return;
					}

					location = aMapLocation;
					Intent intent = new Intent(context, RideRouteCalculateActivity.class);
					// The ride route page gets the order's coordinates as the end point and the
					// fresh fix as the start point.
					intent.putExtra("end_navilatlng", new NaviLatLng(orderDetail.lat, orderDetail.lon));
					intent.putExtra("start_navilatlng", new NaviLatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
					context.startActivity(intent);
				}
			});
		} else if (resId == R.id.tv_ele_opera_commit) {
			// The confirm call matches the sheet that was last opened. operaType 0, meaning no
			// sheet has been opened, sends nothing.
			if (null != operaHelper) {
				if (operaType == 1) {
					operaHelper.confirmGoodsChange(orderDetail.id);
				} else if (operaType == 2) {
					operaHelper.confirmInstallPayment(orderDetail.id);
				} else if (operaType == 3) {
					operaHelper.confirmReport(orderDetail.id);
				}
			}
		} else if (resId == R.id.tv_ele_opera_cancel) {
			// Cancel only empties and hides the sheet; the panel and its state are kept.
			eleOperaContentLayout.removeAllViews();
			eleOperaLayout.setVisibility(View.GONE);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results reach the panel, and only while a panel exists.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (null != operaHelper) {
			operaHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Centers the map on the order at zoom 18 and adds a marker. With a fix in hand, it starts an
	 * asynchronous drive route search, and the result arrives in onDriveRouteSearched. On the
	 * no-fix path the method runs again once a valid fix arrives, so the marker is added a second
	 * time.
	 */
	public void showLocationMarker() {
		if (null == orderDetail) {
			return;
		}

		MarkerOptions markerOptions = new MarkerOptions();
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.location_marker_small));
		markerOptions.icon(descriptor).position(new LatLng(orderDetail.lat, orderDetail.lon));
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(orderDetail.lat, orderDetail.lon), 18));
		mapView.getMap().addMarker(markerOptions);
		// No fix yet: ask for one; a valid fix comes back here.
		if (location == null) {
			LocationHelper.getInstance().requestLocation(fix -> {
				if (!LocationUtils.isInvalid(fix)) {
					location = fix;
					showLocationMarker();
				}
			});
			return;
		}
		// The query runs from the current fix to the order, using the default driving mode with no
		// pass-through points, no avoid areas and an empty avoid-road name.
		routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(new LatLonPoint(location.getLatitude(), location.getLongitude()), new LatLonPoint(orderDetail.lat, orderDetail.lon)), RouteSearch.DrivingDefault, null, null, ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio is paused here and released in onDestroy.
		AudioPlayer.getInstance().pause();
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
		AudioPlayer.getInstance().release();
		// The static pay listener outlives this screen, so it is cleared when the screen is
		// destroyed.
		WXPayEntryBaseActivity.payListener = null;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int resultCode) {
		// Any code other than CODE_AMAP_SUCCESS, or a result with no paths, leaves
		// the map untouched.
		if (resultCode != AMapException.CODE_AMAP_SUCCESS) {
			return;
		}

		if (driveRouteResult == null) {
			return;
		}

		if (CollectionUtil.size(driveRouteResult.getPaths()) <= 0) {
			return;
		}

		// Only the first path is drawn.
		DrivePath drivePath = driveRouteResult.getPaths().get(0);
		if (drivePath == null) {
			return;
		}
		mapView.getMap().clear(); // 清理地图上的所有覆盖物
		DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(context, mapView.getMap(), drivePath,
			driveRouteResult.getStartPos(),
			driveRouteResult.getTargetPos(), null);
		// The overlay's start, end and node markers are hidden, so the route line is the only
		// overlay left after the clear above.
		drivingRouteOverlay.setMarkersVisible(false);
		drivingRouteOverlay.setNodeIconVisible(false);
		drivingRouteOverlay.clearOverlays();
		drivingRouteOverlay.addToMap();
		// Moves the camera to fit the whole route, replacing the zoom-18 view set in
		// showLocationMarker.
		drivingRouteOverlay.zoomToSpan();
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int resultCode) {
		// Uses the same guards as the drive handler; the first ride path replaces all overlays and
		// keeps the overlay's default markers.
		if (resultCode != AMapException.CODE_AMAP_SUCCESS) {
			return;
		}
		if (rideRouteResult == null) {
			return;
		}
		if (rideRouteResult.getPaths() == null) {
			return;
		}
		if (rideRouteResult.getPaths().size() <= 0) {
			return;
		}
		RidePath ridePath = rideRouteResult.getPaths().get(0);
		mapView.getMap().clear(); // 清理地图上的所有覆盖物
		RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(this, mapView.getMap(),
			ridePath, rideRouteResult.getStartPos(),
			rideRouteResult.getTargetPos());
		rideRouteOverlay.clearOverlays();
		rideRouteOverlay.addToMap();
		rideRouteOverlay.zoomToSpan();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
}
