/*
 * Shows the user's integral from the arguments above a two-tab pager of integral records. The
 * factory picks each page by its tab text. The first tab gets MyExtendsRecordListWithTypeFrg,
 * which has its own type chips. The second gets MyExtendsRecordListFrg with its where value "4" as
 * the records type.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.util.AppUtils;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.widget.DoubleClickTextView;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyIntegralRes;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.util.ArrayList;

public class MyIntegralDetailPageFrg extends AppBaseFrg {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private OrderHomePageAdapter pagerAdapter;

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ((DoubleClickTextView) findView(R.id.tv_title)).setText("积分明细");
        findView(R.id.btn_left).setOnClickListener(this);

        BundleParamsBean bundle = BundleParamsBean.getParamsBean(getArguments());
        // Without arguments the integral row is hidden with INVISIBLE, which still keeps its
        // space.
        if (bundle != null) {
            MyIntegralRes integralData = bundle.getObjectParam("myIntegral", MyIntegralRes.class);
            TextView tvIntegral = findView(R.id.tv_my_integral);
            tvIntegral.setText(integralData.integral + "");
        } else {
            findView(R.id.ll_integral).setVisibility(View.INVISIBLE);
        }

        tabLayout = findView(R.id.tab_layout);
        // The two tabs share the width left after a 40 dp margin. For example, 1080 px less 120 px
        // gives 960 / 2 = 480 px before px2dp.
        float tabWidth = DensityUtil.px2dp(context, (AppUtils.getScreenWidth(context) - DensityUtil.dp2px(context, 40))
                / 2f);
        tabLayout.setTabWidth(tabWidth);
        viewPager = findView(R.id.extend_field_view_pager);
        pagerAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        pagerAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean tabBean, int position) {
                // Matching is by exact text, so this string must equal the first tab's text in
                // initTabs. That tab's empty where value is never used.
                if (TextUtils.equals("积分收入明细", tabBean.text)) {
                    return MyExtendsRecordListWithTypeFrg.newInstance(null);
                } else {
                    BundleParamsBean bundle = new BundleParamsBean();
                    bundle.addParam("recordsType", tabBean.where);
                    // 积分兑换明细
                    return MyExtendsRecordListFrg.newInstance(bundle);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // This is called after setViewPager, because notifyDataSetChanged in initTabs builds the
        // tabs from the attached pager.
        initTabs();
    }

    /**
     * Tab order sets page order, and setCurrentTab(0) opens the first tab.
     */
    private void initTabs() {
        ArrayList<MyOrderTabBean> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MyOrderTabBean bean = new MyOrderTabBean();
            if (i == 0) {
                bean.text = "积分收入明细";
                bean.where = "";
            } else if (i == 1) {
                bean.text = "积分兑换明细";
                bean.where = "4";
            }
            list.add(bean);
        }
        pagerAdapter.setTabs(list);
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        // Only the back button acts, and it closes the page.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right_btn:
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_integral_detail_page;
    }
}
