/*
 * Shows the user's deposit amount and state, and makes one button either request a withdrawal or
 * open the payment page, depending on whether the deposit is paid. loadDepositInfo fills
 * depositInfo and the labels, and onClick reads depositInfo to choose the branch, so clicks before
 * the first successful load do nothing. After a payment, PayDepositFrg returns RESULT_OK under
 * request code 10001 and onActivityResult reloads the info. A withdraw request moves no money on
 * this screen: its result string is treated as a phone number and offered in a dialog to call.
 */
package com.evvario.electrician.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.PhoneUtils;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.DepositInfoRes;
import com.evvario.electrician.common.bean.DepositWithdrawRes;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;

/**
 * 保证金详情
 */
public class DepositDetailFrg extends AppBaseFrg {

    private TextView depositTipText, depositStateText, withdrawalText;

    /**
     * Last successful response. It stays null after a failure or a null response, which keeps the
     * button inert.
     */
    private DepositInfoRes depositInfo;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.deposit_title, true);
        depositTipText = (TextView) findView(R.id.tv_deposit_tip);
        depositStateText = (TextView) findView(R.id.tv_deposit_state);
        withdrawalText = (TextView) findView(R.id.tv_withdrawal);
        withdrawalText.setOnClickListener(this);

        loadDepositInfo();
    }

    /**
     * Called from initView and again after a successful payment. It shows LOADING_PAGE, while the
     * button actions use LOADING_DIALOG.
     */
    private void loadDepositInfo() {
        showLoading(LOADING_PAGE);
        AppBaseFromRequest fromRequest = new AppBaseFromRequest();
        fromRequest.targetUrl = ApiUrls.depositUrl;
        HttpClient.getInstance().request(context, fromRequest, new HttpCallback<DepositInfoRes>() {
            @Override
            public void onSuccess(DepositInfoRes depositInfoRes) {
                hideLoading();
                if (depositInfoRes == null) {
                    return;
                }
                depositInfo = depositInfoRes;
                depositTipText.setText(getString(R.string.deposit_tip, depositInfo.getAmount()));
                depositStateText.setText(getString(R.string.deposit_state, depositInfo.state));
                // The same TextView serves both actions, so its label must follow isPay() exactly
                // as onClick does, or the label and the action would disagree.
                if (depositInfo.isPay()) {
                    withdrawalText.setText(R.string.withdrawal);
                } else {
                    withdrawalText.setText(R.string.pay_money);
                }
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_withdrawal:
                if (depositInfo == null) {
                    return;
                }
                if (depositInfo.isPay()) {
                    requestWithdraw();
                } else {
                    BundleParamsBean bundleParamsBean = new BundleParamsBean();
                    // The amount is passed under the key "money", which PayDepositFrg reads back
                    // to show the price.
                    bundleParamsBean.addParam("money", depositInfo.getAmount());
                    NavigationUtil.startPageForResult(this, PayDepositFrg.class, bundleParamsBean, 10001);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a paid result under the same request code triggers a reload. A cancelled payment
        // leaves the old state on screen.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            loadDepositInfo();
        }
    }

    private void requestWithdraw() {
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest fromRequest = new AppBaseFromRequest();
        fromRequest.targetUrl = ApiUrls.withdrawUrl;
        HttpClient.getInstance().request(context, fromRequest, new HttpCallback<DepositWithdrawRes>() {
            @Override
            public void onSuccess(DepositWithdrawRes withdrawRes) {
                hideLoading();
                if (withdrawRes == null) {
                    return;
                }
                // withdrawRes.result is passed on as the phone number to call.
                showServiceContactDialog(withdrawRes.result);
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    private void showServiceContactDialog(final String phone) {
        // A null or empty number means no dialog at all, so the withdraw tap gives the user no
        // feedback.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        TowButtonDialog contactDialog = TowButtonDialog.newInstanceWithButtons("",
                "请联系客服申请提现保证金", "取消", "联系客服");
        contactDialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                // The call is placed only when the dialog reports which == 2. Any other value just
                // lets the dialog close.
                if (which == 2) {
                    PhoneUtils.callPhone(context, phone);
                }
            }
        });
        contactDialog.showDialog(getFragmentManager(), "call_dialog");
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_deposit_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
