/*
 * Shows one points order and lets the user cancel it or confirm its receipt, depending on its
 * status. initView reads the order id and calls loadOrderDetail, whose response goes to
 * showOrderDetail. showOrderDetail stores the order in orderDetail and sets the single action
 * button through updateActionButton. A button tap opens a two-button confirm dialog, and its
 * second button calls cancelOrder or confirmReceipt. After either succeeds, the page broadcasts
 * the order-change action that IntegralOrderListFrg listens for, then reloads the detail so the
 * status and button follow the server.
 */
package com.evvario.electrician.mine.integral;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.IntegralOrderDetail;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;

public class IntegralOrderDetailFrg extends AppBaseFrg {

    private String orderId;
    /**
     * orderDetail holds the last order shown. It stays null until a non-null response arrives, and
     * both click handling and the two post methods read it.
     */
    private IntegralOrderDetail orderDetail;

    private TextView orderStateText;
    private TextView consigneeNameText;
    private TextView consigneeAddressText;
    private TextView consigneeMobileText;

    private ImageView goodsIconView;
    private TextView goodsNameText;
    private TextView goodsIntegralText;

    private TextView orderPayPriceText;
    private TextView orderSnText;
    private TextView orderCreateTimeText;
    private TextView orderTotalPriceText;

    /**
     * actionButton is the one view whose text, visibility and action change with the order status.
     */
    private TextView actionButton;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.order_detail_title, true);
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        if (paramsBean != null) {
            // orderId is sent as is by loadOrderDetail and is null if no arguments were given.
            orderId = paramsBean.getStrParam("orderId");
        }

        orderStateText = findView(R.id.tv_order_state);
        consigneeNameText = findView(R.id.tv_consignee_name);
        consigneeAddressText = findView(R.id.tv_consignee_addr);
        consigneeMobileText = findView(R.id.tv_consignee_mobile);

        goodsNameText = findView(R.id.tv_goods_name);
        goodsIconView = findView(R.id.iv_goods_icon);
        goodsIntegralText = findView(R.id.tv_goods_need_integral);

        orderPayPriceText = findView(R.id.tv_order_pay_price);
        orderSnText = findView(R.id.tv_order_sn);
        orderCreateTimeText = findView(R.id.tv_order_create_time);
        orderTotalPriceText = findView(R.id.tv_order_pay_total_price);

        actionButton = findView(R.id.tv_action_2);
        actionButton.setOnClickListener(this);
        // Called after every view is bound, because showOrderDetail writes into those views when
        // the response arrives.
        loadOrderDetail();
    }

    /**
     * Fetches the order behind a full-page loading state; it is also reused as the refresh after a
     * cancel or a confirmed receipt.
     */
    private void loadOrderDetail() {
        showLoading(LOADING_PAGE);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.targetUrl = ApiUrls.integralOrderUrl;
        request.addParam("orderId", orderId);

        HttpClient.getInstance().request(getContext(), request, new HttpCallback<IntegralOrderDetail>() {
            @Override
            public void onSuccess(IntegralOrderDetail orderDetail) {
                // A null body reaches showOrderDetail, which returns at once and leaves the page
                // as it was.
                hideLoading();
                showOrderDetail(orderDetail);
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                hideLoading();
            }
        });
    }

    private void showOrderDetail(IntegralOrderDetail orderDetail) {
        if (orderDetail == null) {
            return;
        }
        this.orderDetail = orderDetail;
        // An empty state label is hidden with INVISIBLE, so it keeps its space in the layout.
        // Otherwise the label's text and colour resource both come from the order bean.
        if (TextUtils.isEmpty(orderDetail.getOrderState())) {
            orderStateText.setVisibility(View.INVISIBLE);
        } else {
            orderStateText.setVisibility(View.VISIBLE);
            orderStateText.setText(orderDetail.getOrderState());
            orderStateText.setTextColor(
                    context.getResources().getColor(orderDetail.getOrderColor()));
        }
        consigneeNameText.setText(orderDetail.recipients);
        consigneeAddressText.setText(orderDetail.recipientsAddress);
        consigneeMobileText.setText(orderDetail.recipientsMobile);

        // The paid row uses payIntegral, while the goods row and the total row below both use
        // needIntegral.
        orderPayPriceText.setText(getString(R.string.exchang_goods_integral, orderDetail.payIntegral));

        ImageLoader.with(context)
                .load(orderDetail.pictureUrl)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(context, 8F))
                .centerCrop()
                .into(goodsIconView);

        goodsNameText.setText(orderDetail.goodsName);
        goodsIntegralText.setText(context.getString(R.string.exchang_goods_integral, orderDetail.needIntegral));
        orderTotalPriceText.setText(getString(R.string.integral_order_total_price, orderDetail.needIntegral));
        orderSnText.setText(getString(R.string.integral_order_sn, orderDetail.orderNo));
        orderCreateTimeText.setText(getString(R.string.integral_order_create_time, orderDetail.createTime));

        // The button is refreshed on every successful load, so after a cancel or confirm it
        // follows the new status.
        updateActionButton();
    }

    /**
     * Maps status to the button. WAIT_DELIVER shows cancel order and DELIVER shows confirm
     * receipt. CANCEL, any other value and null all hide it.
     */
    private void updateActionButton() {
        if (orderDetail == null) {
            return;
        }
        if (TextUtils.equals(orderDetail.status, "CANCEL")) {
            actionButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(orderDetail.status, "WAIT_DELIVER")) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.cancel_order);
        } else if (TextUtils.equals(orderDetail.status, "DELIVER")) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.order_goods_receipted);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps for which isFastClick returns true are dropped, so a quick repeat tap does not
        // stack a second dialog.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_action_2) {
            // Taps before the first successful load do nothing.
            if (orderDetail == null) {
                return;
            }

            // The same status strings as in updateActionButton choose the action, so the dialog
            // shown matches the button's text.
            if (TextUtils.equals(orderDetail.status, "WAIT_DELIVER")) {
                TowButtonDialog dialog = TowButtonDialog.newInstance("提示", "确定取消订单？");
                dialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int buttonIndex) {

                        // Only button index 2 triggers the request; any other index sends nothing.
                        if (buttonIndex == 2) {
                            //取消订单接口
                            cancelOrder();
                        }
                    }
                });
                dialog.showDialog(getFragmentManager(), "cancel");
            } else if (TextUtils.equals(orderDetail.status, "DELIVER")) {
                //确认已收货
                TowButtonDialog dialog = TowButtonDialog.newInstance("提示", "确认已收货？");
                dialog.setListener(new UpVersionListener() {
                    @Override
                    public void onButtonClick(DialogFragment dialog, int buttonIndex) {
                        if (buttonIndex == 2) {
                            //确认收货接口
                            confirmReceipt();
                        }
                    }
                });
                dialog.showDialog(getFragmentManager(), "receipt");
            }
        }
    }

    /**
     * Posts the order's own id field, not the orderId taken from the arguments, to the cancel
     * endpoint.
     */
    private void cancelOrder() {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.targetUrl = ApiUrls.integralCancelOrderUrl;
        request.addParam("orderId", orderDetail.id);

        HttpClient.getInstance().request(getContext(), request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult simpleResult) {
                hideLoading();
                // On a non-null reply, the server message is toasted and the order lists are told
                // to reload through the local broadcast. The detail is then fetched again so the
                // status and button update.
                if (simpleResult != null) {
                    ToastUtils.showToast(context, simpleResult.message);
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent(IntegralOrderListFrg.orderChangeAction));
                    loadOrderDetail();
                }
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                // On failure, the order and button are left unchanged, so the user can tap again.
                hideLoading();
            }
        });
    }

    /**
     * Follows the same sequence as cancelOrder, but against the finish-order endpoint and with the
     * order's id field.
     */
    private void confirmReceipt() {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.targetUrl = ApiUrls.integralFinishOrderUrl;
        request.addParam("orderId", orderDetail.id);

        HttpClient.getInstance().request(getContext(), request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult simpleResult) {
                hideLoading();
                if (simpleResult != null) {
                    ToastUtils.showToast(context, simpleResult.message);
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent(IntegralOrderListFrg.orderChangeAction));

                    loadOrderDetail();
                }
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                // On failure, the shown order stays as it was and the button remains available.
                hideLoading();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_integral_order_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
