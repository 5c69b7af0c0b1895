/*
 * Shows a titled screen with two ranking tabs over a ViewPager, each page being an
 * ElectricaionStarRankListFrg created with its tab's where value as conditions. initView wires the
 * pager adapter's factory and binds the tab layout to the pager before loadTabs fills in the fixed
 * tabs. For that reason loadTabs ends by telling the tab layout to rebuild and by selecting the
 * first tab.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.AppUtils;
import com.lc.baselib.util.DensityUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.util.ArrayList;

public class ElectricaionStarRankPageFrg extends AppBaseFrg {

    private OrderHomePageAdapter pageAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle("排行榜", true);

        tabLayout = findView(R.id.tab_layout);
        viewPager = findView(R.id.rank_field_view_pager);

        pageAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        pageAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean baseTabInfo, int position) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("conditions", baseTabInfo.where);
                return ElectricaionStarRankListFrg.newInstance(paramsBean);
            }
        });
        viewPager.setAdapter(pageAdapter);
        tabLayout.setViewPager(viewPager);

        loadTabs();
    }

    private void loadTabs() {
        ArrayList<MyOrderTabBean> tabs = new ArrayList<>();
        // two tabs share the screen width minus 40dp of margins
        tabLayout.setTabWidth(DensityUtil.px2dp(context, (AppUtils.getScreenWidth(context) - DensityUtil.dp2px(context, 40.0F)) / 2.0F));
        // Builds exactly two tabs, with where values "1" and "2"; the list fragment gives "1" its
        // first column label.
        for (int i = 0; i < 2; i++) {
            MyOrderTabBean tabBean = new MyOrderTabBean();
            if (i == 0) {
                tabBean.text = "全省接单排行";
                tabBean.where = "1";
            } else if (i == 1) {
                tabBean.text = "全省推广排行";
                tabBean.where = "2";
            }
            tabs.add(tabBean);
        }
        pageAdapter.setTabs(tabs);
        // The tab layout was bound to the pager before any tabs existed, so it must be told to
        // rebuild after setTabs.
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_integral_rank_page;
    }
}
