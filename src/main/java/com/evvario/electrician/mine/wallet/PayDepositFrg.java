/*
 * Pays the deposit through WeChat Pay. The amount passed in as "money" is shown, the pay button
 * works only after the agreement box is ticked, and a tap asks the server for payment parameters.
 * Those parameters are handed to PayActivity, and this fragment is registered as the static
 * payListener, through which onPayResult is called. A successful payment sets RESULT_OK and closes
 * the page, which makes the deposit screen reload, while a failed one leaves the page open.
 */
package com.evvario.electrician.mine.wallet;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.baselib.pay.listener.PayResultListener;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.OrderPayByCodeReq;
import com.evvario.electrician.common.bean.OrderWXPayRes;
import com.evvario.electrician.common.dictionary.AgreementSpan;
import com.evvario.electrician.common.dictionary.ToastUtil;

import java.util.HashMap;

/**
 * 缴保证金
 */
public class PayDepositFrg extends AppBaseFrg implements PayResultListener {

    /**
     * Mirrors the agreement checkbox. It starts false, so paying needs an explicit tick.
     */
    private boolean agreeChecked = false;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.pay_deposit, true);

        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        String money = paramsBean.getStrParam("money");
        ((TextView) findView(R.id.tv_pay_money)).setText("¥" + money);

        findView(R.id.tv_pay).setOnClickListener(this);
        ((CheckBox) findView(R.id.cb_gz)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                agreeChecked = b;
            }
        });

        TextView fwtk = (TextView) findView(R.id.tv_fwtk);

        // The search starts at 0, so only the first occurrence of the link text gets a span.
        int currentIndex = 0;

        String fwtkContent = getString(R.string.deposit_desc);

        SpannableString spannableString = new SpannableString(fwtkContent);

        // The link text must appear exactly in the deposit_desc string. If it does not, indexOf
        // returns -1 and the text is shown without a link.
        addAgreementLink(currentIndex, spannableString, "《保证金充值说明》");

        fwtk.setText(spannableString);
        // Without LinkMovementMethod the clickable span would not receive taps. The transparent
        // highlight hides the selection colour when the link is tapped.
        fwtk.setMovementMethod(LinkMovementMethod.getInstance());
        fwtk.setHighlightColor(Color.TRANSPARENT);
    }

    private void addAgreementLink(int index, SpannableString sb, String linkText) {
        int currentBeginIndex = sb.toString().indexOf(linkText, index);

        if (currentBeginIndex >= 0) {
            // The end index is exclusive. For this 9-character link text starting at index 5, the
            // end is 14 and the span covers indexes 5 to 13.
            int currentEndIndex = currentBeginIndex + linkText.length();
            sb.setSpan(new AgreementSpan(context,
                            linkText, R.color.color_0dba54),
                    currentBeginIndex,
                    currentEndIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pay:
                if (!agreeChecked) {
                    ToastUtil.showToast(R.string.deposit_no_checked);
                    return;
                }
                payDeposit();
                break;
        }
    }

    private void payDeposit() {
        showLoading(LOADING_DIALOG);
        // The request carries only the target URL, so no amount is sent from this screen.
        OrderPayByCodeReq baseFromRequest = new OrderPayByCodeReq();
        baseFromRequest.targetUrl = ApiUrls.walletPayUrl;
        HttpClient.getInstance().request(context, baseFromRequest, new HttpCallback<OrderWXPayRes>() {
            @Override
            public void onSuccess(OrderWXPayRes orderWXPayRes) {
                hideLoading();
                if (orderWXPayRes == null) {
                    return;
                }
                HashMap paramMap = new HashMap<>();
                paramMap.put("appid", orderWXPayRes.appId);
                paramMap.put("noncestr", orderWXPayRes.nonceStr);
                paramMap.put("Package", orderWXPayRes.Package);
                paramMap.put("timestamp", orderWXPayRes.timeStamp);
                paramMap.put("prepayid", orderWXPayRes.prepayId);
                paramMap.put("parterid", orderWXPayRes.partnerId);
                paramMap.put("sign", orderWXPayRes.sign);
                // Both statics must be set before PayActivity starts, because the payment outcome
                // reaches onPayResult through payListener.
                WXPayEntryBaseActivity.appId = orderWXPayRes.appId;
                WXPayEntryBaseActivity.payListener = PayDepositFrg.this;
                PayActivity.start(context, paramMap);
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    @Override
    public void onPayResult(boolean isSuccessful) {
        // A failed or cancelled payment is ignored, leaving the user on the page to try again.
        if (isSuccessful) {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_pay_deposit;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
