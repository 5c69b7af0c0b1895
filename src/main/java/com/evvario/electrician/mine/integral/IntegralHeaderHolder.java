/*
 * Drives the header block of the points home list. bindViews caches the header's views, keeps the
 * context and registers this object as the click listener on four areas. bindData writes a
 * MyIntegralRes into those views and keeps it as myIntegral; loadData requests the user's rank
 * record and passes a non-null result to bindData. bindViews must run before either of the other
 * methods, because both use the cached views and context. onClick depends on myIntegral: some
 * entries pass the record to the next page, or reload it when it is still null.
 */
package com.evvario.electrician.mine.integral;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.MyIntegralReq;
import com.evvario.electrician.common.bean.MyIntegralRes;
import com.evvario.electrician.common.dictionary.AppConfigManager;

/**
 * 我的积分页面头部
 */
public class IntegralHeaderHolder implements View.OnClickListener {
    private Context context;
    private TextView integralText;
    private TextView rankText;
    private TextView rankAreaText;
    private TextView orderIntegralText;
    private TextView orderNumText;
    private View emptyView;
    /**
     * Last record passed to bindData; it stays null until a non-null record arrives, and onClick
     * uses it to decide whether a tap navigates or reloads.
     */
    private MyIntegralRes myIntegral;


    public void bindViews(Context context, View head) {
        this.context = context;
        integralText = head.findViewById(R.id.tv_my_integral);
        rankText = head.findViewById(R.id.tv_rank);
        rankAreaText = head.findViewById(R.id.tv_rank_area);
        orderIntegralText = head.findViewById(R.id.tv_d_order_integral);
        orderNumText = head.findViewById(R.id.tv_d_order_num);
        emptyView = head.findViewById(R.id.ll_empty);
        head.findViewById(R.id.ll_rank_area).setOnClickListener(this);
        head.findViewById(R.id.ll_my_integral).setOnClickListener(this);
        head.findViewById(R.id.ll_my_integral_tg).setOnClickListener(this);
        head.findViewById(R.id.tv_exchange_order).setOnClickListener(this);
    }

    /**
     * 绑定头部数据
     */
    public void bindData(MyIntegralRes data) {
        if (data == null) {
            return;
        }
        this.myIntegral = data;
        // Concatenating with "" yields a String for setText whatever the field's type.
        integralText.setText(data.integral + "");
        if (data.showRank) {
            rankAreaText.setText(context.getString(R.string.my_integral_month_rank_area, data.city));
            // A rank of 0 means the user has no rank; any other value fills the rank template,
            // e.g. rank 12 is passed as "12".
            rankText.setText(data.rank == 0 ? "暂无排名" : context.getString(R.string.my_integral_month_rank, data.rank + ""));
            rankText.setVisibility(View.VISIBLE);
        } else {
            // 读取配置的提示文案
            AppConfigManager.getInstance().fetchSysTip("1", new AppConfigManager.SysTipCallback() {
                @Override
                public void onSysTipLoaded(String sysTip) {
                    rankAreaText.setText(sysTip);
                    rankText.setVisibility(View.GONE);
                }
            });
        }

        orderIntegralText.setText(data.increment);
        // The order count is converted to a String the same way as the points total.
        orderNumText.setText(data.getOrderNum() + "");
    }

    /**
     * 重新请求积分信息并绑定
     */
    public void loadData() {
        // 拉取当前用户的排行信息
        // 查询我的排行信息
        MyIntegralReq req = new MyIntegralReq();
        req.targetUrl = ApiUrls.integralMyRankUrl;
        // Level 1 is the same value the rank page uses for its city-wide tab.
        req.cityLevel = 1;
        // 不显示错误信息
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<MyIntegralRes>() {
            @Override
            public void onSuccess(MyIntegralRes res) {
                if (res != null) {
                    // Only a non-null record is bound. The empty onFailure leaves the header as it
                    // was, and with showFailMsg false the user sees nothing on failure.
                    bindData(res);
                }
            }

            @Override
            public void onFailure(int code, Object info) {

            }
        });
    }


    /**
     * emptyView is the ll_empty block inside the header; the goods list page toggles it depending
     * on whether the first page had any goods.
     */
    public void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_exchange_order) {
            // 兑换页面
            NavigationUtil.startPage(context, MyIntegralOrderPageFrg.class);
        } else if (id == R.id.ll_my_integral_tg) {
            // 我的推广
            if (myIntegral == null) {
                // A tap made before any record is held only starts a reload; the user must tap
                // again once the data is bound.
                loadData();
                return;
            }
            BundleParamsBean paramsBean = new BundleParamsBean();
            paramsBean.addParam("myIntegral", myIntegral);
            NavigationUtil.startPage(context, MyExtendPageFrg.class, paramsBean);

        } else if (id == R.id.ll_my_integral) {
            // 积分明细
            if (myIntegral == null) {
                loadData();
                return;
            }
            BundleParamsBean paramsBean = new BundleParamsBean();
            paramsBean.addParam("myIntegral", myIntegral);
            NavigationUtil.startPage(context, MyIntegralDetailPageFrg.class, paramsBean);
        } else if(id==R.id.ll_rank_area){
            // 积分排行
            if (myIntegral != null && myIntegral.showRank) {
                NavigationUtil.startPage(context, MyIntegralRankPageFrg.class);
            }
        }
    }
}
