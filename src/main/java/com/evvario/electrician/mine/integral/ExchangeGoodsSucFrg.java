/*
 * Shows the exchange-success page. It keeps the order id passed in by ExchangeGoodsFrg. When the
 * go-to-order view is tapped, it opens IntegralOrderDetailFrg with that id and finishes itself, so
 * going back skips this page.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;
import android.view.View;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseFrg;

public class ExchangeGoodsSucFrg extends AppBaseFrg {

    private String orderId;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle("兑换成功", true);

        findView(R.id.tv_go_integral_order).setOnClickListener(this);

        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        if (paramsBean != null) {
            // orderId stays null when no arguments were passed and is then forwarded as is.
            orderId = paramsBean.getStrParam("orderId");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_go_integral_order) {
            BundleParamsBean paramsBean = new BundleParamsBean();
            paramsBean.addParam("orderId", orderId);
            NavigationUtil.startPage(this.context, IntegralOrderDetailFrg.class, paramsBean);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_exchange_goods_suc;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
