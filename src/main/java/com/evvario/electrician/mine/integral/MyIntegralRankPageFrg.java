/*
 * Ranking screen with one or two tabs, each a MyIntegralRankListFrg for one region level.
 * loadRankTabs first requests the user's rank record at county level 2 behind a loading dialog.
 * Only a non-null response with showRank yields two tabs: city level "1", and level "2" titled
 * with res.county. Any other outcome yields the single city tab. setupTabs sizes each tab from the
 * screen width minus 40dp, then replaces the adapter's tabs and selects the first.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.util.AppUtils;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyIntegralReq;
import com.evvario.electrician.common.bean.MyIntegralRes;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 积分排行榜
 */
public class MyIntegralRankPageFrg extends AppBaseFrg {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private OrderHomePageAdapter pagerAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle("积分排行", true);
        tabLayout = findView(R.id.tab_layout);
        viewPager = findView(R.id.rank_field_view_pager);
        pagerAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        // Each tab's where string becomes the list fragment's "cityLevel" argument.
        pagerAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean fieldTab, int position) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("cityLevel", fieldTab.where);
                return MyIntegralRankListFrg.newInstance(paramsBean);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // The pager stays without tabs until the county request completes, on success or failure.
        loadRankTabs();
    }

    private void loadRankTabs(){
        // 目前只展示两个排行,有一个是全部的排行，第二个是自己所在的对应的区或者县的排行
        // 需要先从服务端获取一个县的名称，没有返回就只有一个
        showLoading(LOADING_DIALOG);
        MyIntegralReq req = new MyIntegralReq();
        req.targetUrl = ApiUrls.integralMyRankUrl;
        req.cityLevel = 2;
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<MyIntegralRes>() {
            @Override
            public void onSuccess(MyIntegralRes res) {
                hideLoading();
                // A null response, a false showRank or a failure falls back to the single city-wide
                // tab.
                if (res != null && res.showRank) {
                    setupTabs(true, res.county);
                } else {
                    setupTabs(false, "");
                }
            }

            @Override
            public void onFailure(int code, Object info) {
                hideLoading();
                // A failed request still builds the single city tab, so the screen is never left
                // without tabs.
                setupTabs(false, "");
            }
        });
    }

    private void setupTabs(boolean showCounty, String myCounty) {
        ArrayList<MyOrderTabBean> list = new ArrayList<>();
        // The width is split evenly and converted to dp before being passed. For example, a 1080px
        // screen at density 3 minus 120px gives 960px; with two tabs that is 480px per tab, or
        // 160dp.
        tabLayout.setTabWidth(DensityUtil.px2dp(context,
                (AppUtils.getScreenWidth(context) - DensityUtil.dp2px(context, 40.0F)) / (showCounty ? 2.0F : 1.0F)));
        if (showCounty) {
            // 展示两个tab
            for (int i = 0; i < 2; i++) {
                MyOrderTabBean orderTab = new MyOrderTabBean();
                if (i == 0) {
                    orderTab.text = "全市排行";
                    orderTab.where = "1";
                } else if (i == 1) {
                    // The second tab's title is the county name followed by "排行".
                    orderTab.text = myCounty + "排行";
                    orderTab.where = "2";
                }
                list.add(orderTab);
            }
        }else{
            // 只展示一个
            MyOrderTabBean orderTab = new MyOrderTabBean();
            orderTab.text = "全市排行";
            orderTab.where = "1";
            list.add(orderTab);
        }
        pagerAdapter.setTabs(list);
        tabLayout.notifyDataSetChanged();
        // The first tab, the city-wide ranking, is always selected after the rebuild.
        tabLayout.setCurrentTab(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_integral_rank_page;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
