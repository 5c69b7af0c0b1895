/*
 * Shows the signed-in user's worker types as a horizontal list above a tab strip and a pager of
 * order lists. On resume, while the pager still has no tabs, the types are read from the user
 * session. The first type becomes the current type, and the order tabs from the app config are
 * loaded into the pager. Each page fragment is built with its tab's where value and whatever type
 * is current when that page is created. Changing the page or the type does not rebuild pages.
 * Instead it sends a local broadcast carrying the new order type or type ID.
 */
package com.evvario.electrician.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MyElectricianTypeAdapter;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 我的工单 - Tab 首页 Fragment
 * <p>
 * 展示顶部「工种」列表 + 下方多 Tab 工单列表。
 */
public class MyOrderHomePageFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {

    private LinearLayout emptyTipLayout;
    private RecyclerView workerTypeRecycler;
    private MyElectricianTypeAdapter electricianTypeAdapter;

    private SlidingTabLayout orderTabLayout;
    private ViewPager orderViewPager;
    private OrderHomePageAdapter orderPagerAdapter;

    /** 当前选中的工种 ID */
    private String currentTypeId;
    /** 当前选中的工种索引 */
    private int selectedTypeIndex;

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_order_home_page;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        emptyTipLayout = findView(R.id.ll_not_work);

        workerTypeRecycler = findView(R.id.rv_worker_type);
        // With no item animator, changes to items are redrawn without RecyclerView's default
        // change animation.
        workerTypeRecycler.setItemAnimator(null);
        workerTypeRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        electricianTypeAdapter = new MyElectricianTypeAdapter();
        workerTypeRecycler.setAdapter(electricianTypeAdapter);
        electricianTypeAdapter.setOnItemClickListener(this);

        orderTabLayout = findView(R.id.tab_layout);
        orderViewPager = findView(R.id.order_view_pager);

        orderPagerAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        // The factory reads currentTypeId when the adapter asks for a page, not when the tabs are
        // set. Pages created after a type switch start with the new ID, while existing pages only
        // learn of it from the type-change broadcast.
        orderPagerAdapter.setFragmentFactory((tab, position) -> {
            BundleParamsBean params = new BundleParamsBean();
            params.addParam("orderType", tab.where);
            params.addParam("typeId", currentTypeId);
            return OrderListFrg.newInstance(params);
        });
        orderViewPager.setAdapter(orderPagerAdapter);
        orderTabLayout.setViewPager(orderViewPager);
        // 顶部 TabLayout 默认选中第一个 Tab
        orderTabLayout.setCurrentTab(0);
        orderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 通知工单列表当前选中的工单状态
                Intent intent = new Intent("ele_order_state_change_broadcast");
                // A null tab still sends the broadcast, just without the orderType extra.
                MyOrderTabBean tab = orderPagerAdapter.getTab(position);
                if (tab != null) intent.putExtra("orderType", tab.where);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A count of 0 means the tabs were never loaded. A user with no worker types never reaches
        // loadOrderTabs, so every resume reads the session again until types appear.
        if (orderPagerAdapter != null && orderPagerAdapter.getCount() == 0) {
            loadWorkerTypes();
        }
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    /**
     * 加载用户工种列表
     */
    private void loadWorkerTypes() {
        try {
            // Any exception here, such as a null user info, is caught and printed, and the views
            // keep their previous state.
            ArrayList<String> workerTypes = UserSession.getUserInfo().getWorkerTypes();
            if (CollectionUtil.size(workerTypes) > 0) {
                emptyTipLayout.setVisibility(View.GONE);
                // The first type is taken as current, which matches selectedTypeIndex's starting
                // value of 0.
                currentTypeId = workerTypes.get(0);
                electricianTypeAdapter.setNewData(workerTypes);
                loadOrderTabs();
            } else {
                emptyTipLayout.setVisibility(View.VISIBLE);
                TextView tvTip = emptyTipLayout.findViewById(R.id.tv_tip);
                tvTip.setText(R.string.s_no_grab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadOrderTabs() {
        ArrayList<MyOrderTabBean> myOrderTabs = AppConfigManager.getInstance().getOrderTabs();
        // The tab layout is told to rebuild after the pager adapter gets its tabs, so its titles
        // follow the new count.
        orderPagerAdapter.setTabs(myOrderTabs);
        orderTabLayout.notifyDataSetChanged();
    }

    /**
     * 切换工种
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String typeId = electricianTypeAdapter.getItem(position);
        // Tapping the item already selected does nothing and sends no broadcast. For example, with
        // index 0 selected, tapping 0 returns here, while tapping 2 marks item 2, makes its ID
        // current and broadcasts it.
        if (selectedTypeIndex == position) return;

        electricianTypeAdapter.setSelectedPosition(position);
        selectedTypeIndex = position;
        currentTypeId = typeId;
        // 通知工单列表工种已切换
        Intent intent = new Intent("ele_type_change_broadcast");
        intent.putExtra("typeId", currentTypeId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
