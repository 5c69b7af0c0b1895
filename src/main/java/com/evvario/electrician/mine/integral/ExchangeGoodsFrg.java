/*
 * Shows the confirmation page for exchanging one points-goods item for a shipping address, then
 * posts the exchange. initView binds the views, reads the goods from the page arguments, fills the
 * goods rows and starts the address request. The consignee field is the address that will be sent,
 * and four paths can write it: the load callback, the address dialog, the add-address result and
 * nothing else. The exchange button submits only once consignee is set. A successful exchange
 * opens the success page with the returned order id and closes this page.
 */
package com.evvario.electrician.mine.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.AppBaseRequest;
import com.evvario.electrician.common.bean.ConsigneeAddressBean;
import com.evvario.electrician.common.bean.ConsigneeAddressListRes;
import com.evvario.electrician.common.bean.GoodsExchangeRes;
import com.evvario.electrician.common.bean.IntegralGoodsBean;
import com.evvario.electrician.common.dialog.ChooseConsigneeAddressDialog;
import com.evvario.electrician.mine.integral.consignee.AddOrEditConsigneeInfoFrg;

public class ExchangeGoodsFrg extends AppBaseFrg {

    private TextView consigneeNameText, consigneeMobileText, consigneeAddressText;
    private TextView goodsNameText, goodsIntegralText, goodsTotalIntegralText;
    private ImageView goodsIconView;

    private View consigneeInfoLayout, consigneeEmptyLayout;

    /**
     * goods is read once from the arguments and stays null if they carry no goodsBean, in which
     * case showGoodsInfo leaves the goods rows as laid out.
     */
    private IntegralGoodsBean goods;
    /**
     * consignee is the address sent with the exchange. Null means no address has been chosen yet,
     * which blocks submission and makes both dialog callbacks do nothing.
     */
    private ConsigneeAddressBean consignee;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.exchage_goods_title, true);

        consigneeInfoLayout = findView(R.id.rl_consignee_info);
        consigneeNameText = findView(R.id.tv_consignee_name);
        consigneeMobileText = findView(R.id.tv_consignee_mobile);
        consigneeAddressText = findView(R.id.tv_consignee_addr);
        consigneeEmptyLayout = findView(R.id.ll_consignee_info_null);

        goodsNameText = findView(R.id.tv_goods_name);
        goodsIconView = findView(R.id.iv_goods_icon);
        goodsIntegralText = findView(R.id.tv_goods_need_integral);
        goodsTotalIntegralText = findView(R.id.tv_goods_total_need_integral);

        // Both consignee layouts and the exchange button share onClick, which tells them apart by
        // view id.
        consigneeEmptyLayout.setOnClickListener(this);
        consigneeInfoLayout.setOnClickListener(this);
        findView(R.id.tv_exchange_goods).setOnClickListener(this);

        // The goods arrive as an object stored under goodsBean in the argument bundle.
        BundleParamsBean params = BundleParamsBean.getParamsBean(getArguments());
        if (params != null) {
            goods = params.getObjectParam("goodsBean", IntegralGoodsBean.class);
        }

        // showGoodsInfo needs only the arguments. loadConsignee is asynchronous and shows a
        // full-page loading state until the address list returns.
        showGoodsInfo();
        loadConsignee();
    }

    /**
     * Both points rows use the same format string with the item's integral value, so the total
     * equals the per-item figure.
     */
    private void showGoodsInfo() {
        if (goods == null) return;
        ImageLoader.with(context)
                .load(goods.pictureUrl)
                .placeholder(R.drawable.bg_color_f9f9f9_r_4)
                .roundCorners(DensityUtil.dp2px(context, 8F))
                .centerCrop()
                .into(goodsIconView);
        goodsNameText.setText(goods.name);

        goodsIntegralText.setText(context.getString(R.string.exchang_goods_integral, goods.integral));
        goodsTotalIntegralText.setText(
                context.getString(R.string.exchang_goods_integral, goods.integral));
    }

    /**
     * Requests the user's address list and picks one to show and to send with the exchange.
     */
    private void loadConsignee() {
        showLoading(LOADING_PAGE);
        AppBaseRequest request = new AppBaseRequest();
        request.targetUrl = ApiUrls.addressListUrl;
        HttpClient.getInstance().request(getContext(), request, new HttpCallback<ConsigneeAddressListRes>() {
            @Override
            public void onSuccess(ConsigneeAddressListRes res) {
                // A null response or an empty list shows the empty layout, whose click opens the
                // add-address page.
                if (res == null || CollectionUtil.size(res.result) <= 0) {
                    consigneeInfoLayout.setVisibility(View.GONE);
                    consigneeEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    //优先使用默认地址，没有则取第一个
                    for (ConsigneeAddressBean bean : res.result) {
                        // The first entry with defaultFlag set wins, and the break stops any later
                        // default from replacing it.
                        if (bean.defaultFlag) {
                            consigneeInfoLayout.setVisibility(View.VISIBLE);
                            consigneeEmptyLayout.setVisibility(View.GONE);

                            consigneeNameText.setText(bean.name);
                            consigneeMobileText.setText(bean.phone);
                            consigneeAddressText.setText(bean.getAddress());

                            consignee = bean;
                            break;
                        }
                    }
                    // If consignee is still null, no entry had defaultFlag. For example, in a list
                    // of three with no default, the entry at index 0 is shown and kept.
                    if (consignee == null) {
                        ConsigneeAddressBean consigneeAddressBean = res.result.get(0);
                        consigneeInfoLayout.setVisibility(View.VISIBLE);
                        consigneeEmptyLayout.setVisibility(View.GONE);

                        consigneeNameText.setText(consigneeAddressBean.name);
                        consigneeMobileText.setText(consigneeAddressBean.phone);
                        consigneeAddressText.setText(consigneeAddressBean.getAddress());

                        consignee = consigneeAddressBean;
                    }
                }
                // hideLoading runs after either branch, so the page loading state ends whether or
                // not an address was found.
                hideLoading();
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                // On failure, neither layout's visibility is changed and consignee stays null, so
                // the exchange button shows the empty-address toast.
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Taps for which isFastClick returns true are ignored, so a quick repeat tap does not open
        // a second page, a second dialog or a second request.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (id == R.id.ll_consignee_info_null) {
            // Request code 10001 is matched in onActivityResult, which reads the new address from
            // the result intent.
            NavigationUtil.startPageForResult(this, AddOrEditConsigneeInfoFrg.class, null, 10001);
        } else if (id == R.id.rl_consignee_info) {
            // The dialog reports both picks and edits back to this page through the listener.
            ChooseConsigneeAddressDialog.newInstance(new ChooseConsigneeAddressDialog.OnAddressSelectListener() {
                @Override
                public void onAddressSelected(ConsigneeAddressBean bean) {
                    if (consignee == null) return;
                    consignee = bean;
                    consigneeNameText.setText(consignee.name);
                    consigneeMobileText.setText(consignee.phone);
                    consigneeAddressText.setText(consignee.getAddress());
                }

                @Override
                public void onAddressEdited(ConsigneeAddressBean bean) {
                    if (consignee == null) return;
                    if (bean == null) return;
                    // An edited address updates the display only when its id matches the current
                    // consignee; edits to other addresses are ignored.
                    if (TextUtils.equals(bean.id, consignee.id)) {
                        consignee = bean;
                        consigneeNameText.setText(consignee.name);
                        consigneeMobileText.setText(consignee.phone);
                        consigneeAddressText.setText(consignee.getAddress());
                    }
                }
            }).showDialog(getFragmentManager(), "choose_address");
        } else if (id == R.id.tv_exchange_goods) {
            if (consignee == null) {
                ToastUtils.showToast(context, "收货地址不能为空");
                return;
            }
            submitExchange();
        }
    }

    /**
     * Posts the goods id and the address id as form parameters; onClick checks only consignee for
     * null before calling this.
     */
    private void submitExchange() {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.addParam("goodsId", goods.id);
        request.addParam("addrId", consignee.id);
        request.targetUrl = ApiUrls.exchangeGoodsUrl;
        HttpClient.getInstance().request(getContext(), request, new HttpCallback<GoodsExchangeRes>() {

            @Override
            public void onSuccess(GoodsExchangeRes res) {
                hideLoading();
                // A null response only hides the loading dialog and keeps this page open.
                if (res != null) {
                    BundleParamsBean bundle = new BundleParamsBean();
                    bundle.addParam("orderId", res.orderId);
                    NavigationUtil.startPage(context, ExchangeGoodsSucFrg.class, bundle);
                    // finish removes this page, so going back from the success page does not
                    // return to the used exchange form.
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, Object error) {
                hideLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10001 && data != null) {
            //收货地址修改
            consignee = (ConsigneeAddressBean) data.getSerializableExtra("consigneeInfo");
            consigneeNameText.setText(consignee.name);
            consigneeMobileText.setText(consignee.phone);
            consigneeAddressText.setText(consignee.getAddress());
            consigneeInfoLayout.setVisibility(View.VISIBLE);
            consigneeEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_exchange_goods;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
