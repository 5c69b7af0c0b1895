/*
 * Shows the user's points-exchange orders as five swipeable tabs, one per order status. initView
 * connects the pager adapter to the sliding tab bar and gives it a factory that builds an
 * IntegralOrderListFrg for each tab, passing the tab's where value as "orderType". loadTabs then
 * supplies the fixed tab list.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 我的积分兑换列表
 */
public class MyIntegralOrderPageFrg extends AppBaseFrg {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private OrderHomePageAdapter pagerAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.my_goods_order, true);
        tabLayout = findView(R.id.tab_layout);
        viewPager = findView(R.id.order_field_view_pager);
        pagerAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        // The adapter calls this factory for each tab, and the tab's where string becomes that
        // list's order filter.
        pagerAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean fieldTab, int position) {
                BundleParamsBean bundle = new BundleParamsBean();
                bundle.addParam("orderType", fieldTab.where);
                return IntegralOrderListFrg.newInstance(bundle);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // loadTabs runs only after the adapter and tab bar are connected, because it calls
        // notifyDataSetChanged and setCurrentTab on the tab bar.
        loadTabs();
    }

    private void loadTabs() {
        ArrayList<MyOrderTabBean> list = new ArrayList<>();
        // Index 0 gets an empty where, which the "全部" tab sends as its orderType. Indexes 1 to 4
        // carry the status codes, and the final else covers index 4.
        for (int i = 0; i < 5; i++) {
            MyOrderTabBean orderTab = new MyOrderTabBean();
            if (i == 0) {
                orderTab.text = "全部";
                orderTab.where = "";
            } else if (i == 1) {
                orderTab.text = "待发货";
                orderTab.where = "WAIT_DELIVER";
            } else if (i == 2) {
                orderTab.text = "已发货";
                orderTab.where = "DELIVER";
            } else if (i == 3) {
                orderTab.text = "已完成";
                orderTab.where = "FINISH";
            } else {
                orderTab.text = "已取消";
                orderTab.where = "CANCEL";
            }
            list.add(orderTab);
        }
        pagerAdapter.setTabs(list);
        tabLayout.notifyDataSetChanged();
        // After the tabs are rebuilt, the first tab, "全部", is selected.
        tabLayout.setCurrentTab(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_integral_order_page;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
