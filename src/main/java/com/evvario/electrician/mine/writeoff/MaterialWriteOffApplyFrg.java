/*
 * Hosts the material write-off order picker: a horizontal strip of two hard-coded type labels sits
 * above a tab strip and a ViewPager of MaterialWriteOffOrderListFrg pages, and each page is built
 * with its tab's where value and the selected type. Page and type changes are not pushed into the
 * pages directly but announced by local broadcasts carrying orderState or typeId. Picked orders
 * are kept per type in chosenOrders through toggleOrder. The confirm button sends the current
 * type's picks to WriteOffOrdersFrg for a result, and an OK result closes this screen with OK as
 * well. Types and tabs load on the first resume that finds no pages.
 */
package com.evvario.electrician.mine.writeoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MyElectricianTypeAdapter;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.bean.WriteOffOrderBean;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.evvario.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 生成核销单
 */

public class MaterialWriteOffApplyFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView workerTypeList;
    private MyElectricianTypeAdapter typeAdapter;
    private OrderHomePageAdapter pageAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.frg_material_write_off_apply;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findView(R.id.iv_go_back).setOnClickListener(this);
        //工种
        workerTypeList = findView(R.id.rv_worker_type);
        // Default item animations are switched off, so selection changes in the type strip redraw
        // in place without a change animation.
        workerTypeList.setItemAnimator(null);
        workerTypeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new MyElectricianTypeAdapter();
        workerTypeList.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(this);
        tabLayout = findView(R.id.tab_layout);
        viewPager = findView(R.id.write_off_apply_view_pager);
        pageAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        // The factory reads selectedType when a page is created, not when the factory is
        // registered, so pages built after loadTypes get the first label as typeId. Later type
        // changes do not rebuild pages; they reach them only through the type broadcast.
        pageAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean tab, int position) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("orderState", tab.where);
                paramsBean.addParam("typeId", selectedType);
                return MaterialWriteOffOrderListFrg.newInstance(paramsBean);
            }
        });
        viewPager.setAdapter(pageAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getTab may yield null for the position. The broadcast is still sent in that
                // case, only without the orderState extra.
                MyOrderTabBean tab = pageAdapter.getTab(position);
                Intent intent = new Intent("ele_w_o_order_state_change_broadcast");
                if (tab != null) {
                    intent.putExtra("orderState", tab.where);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findView(R.id.tv_meterial_write_off_choose).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadTypes runs only while the pager has no pages, so coming back from WriteOffOrdersFrg
        // or another screen keeps the chosen type and the existing tabs.
        if (pageAdapter != null && pageAdapter.getCount() == 0) {
            loadTypes();
        }
    }

    /**
     * Holds the label currently picked in the strip. It is used both as typeId for newly created
     * pages and as the key into chosenOrders.
     */
    private String selectedType;

    private void loadTypes() {
        try {
            ArrayList<String> data = new ArrayList<>();
            data.add("呼叫电工");
            data.add("充电桩安装");
            // selectedType has to be set before loadOrderTabs, because setting the tabs can lead
            // the pager to create pages, and the factory copies selectedType into each one.
            selectedType = data.get(0);
            typeAdapter.setNewData(data);
            loadOrderTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadOrderTabs() {
        // Tab definitions come from AppConfigManager. notifyDataSetChanged follows setTabs so the
        // strip rebuilds its titles from the pager, which now holds the new tabs.
        ArrayList<MyOrderTabBean> tabs = AppConfigManager.getInstance().getMaterialWriteOffTabs();
        pageAdapter.setTabs(tabs);
        tabLayout.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are dropped here before any branch runs, including the base class
        // handling at the end.
        if (ClickUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.iv_go_back) {
            finish();
        } else if (id == R.id.tv_meterial_write_off_choose) {
            // Only the orders picked under the currently selected type are sent. Picks stored
            // under the other type stay in the map and are left out.
            ArrayList<WriteOffOrderBean> chosenOrders = getChosenOrders(selectedType);
            // When the size check reports zero, a toast is shown and navigation is skipped.
            if (CollectionUtil.size(chosenOrders) == 0) {
                ToastUtils.showToast(context, R.string.meterial_write_off_choose_null);
                return;
            }
            BundleParamsBean paramsBean = new BundleParamsBean();
            paramsBean.addParam("orders", chosenOrders);
            // Request code 10001 is the one onActivityResult matches in order to close this screen
            // after WriteOffOrdersFrg returns OK.
            NavigationUtil.startPageForResult(this, WriteOffOrdersFrg.class, paramsBean, 10001);
        }
        // Every click that passes the fast-click check reaches this call after the branches above,
        // so the base class still sees both the back and the confirm clicks.
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String item = typeAdapter.getItem(position);
        // Tapping the label that is already selected does nothing, so no duplicate type broadcast
        // goes out.
        if (TextUtils.equals(selectedType, item)) return;
        typeAdapter.setSelectedPosition(position);
        selectedType = item;
        // Pages keep the typeId they were created with, and this local broadcast is the only path
        // in this class that passes a new type on.
        Intent intent = new Intent("ele_w_o_type_change_broadcast");
        intent.putExtra("typeId", selectedType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancelled WriteOffOrdersFrg, leaves this screen
        // open. Only OK with request 10001 sets OK on the host activity and finishes, and only
        // while the fragment is still attached.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 10001) {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Maps each type label to its picked orders. A list never holds the same order id twice,
     * because toggleOrder checks ids before adding.
     */
    private HashMap<String, ArrayList<WriteOffOrderBean>> chosenOrders = new HashMap<>();

    /**
     * Brings the stored list for typeId in line with order.chooseFlag, matching entries by id.
     * Example: with an empty map, order id 7 with chooseFlag true stores [7] under the type; the
     * same call again finds 7 and returns; a call with chooseFlag false removes it and stores an
     * empty list.
     */
    public void toggleOrder(String typeId, WriteOffOrderBean order) {
        //准备加或删除
        ArrayList<WriteOffOrderBean> orders = chosenOrders.get(typeId);
        if (orders == null) {
            orders = new ArrayList<>();
        }
        int size = CollectionUtil.size(orders);
        int foundPosition = -1;
        for (int i = 0; i < size; i++) {
            WriteOffOrderBean bean = orders.get(i);
            if (TextUtils.equals(bean.id, order.id)) {
                foundPosition = i;
                break;
            }
        }
        if (order.chooseFlag) {
            if (foundPosition >= 0) {
                return;
            }
            //加入
            orders.add(order);
        } else {
            // Deselecting an order that is not in the list changes nothing in it, but the list,
            // possibly newly created and empty, is still stored below.
            if (foundPosition >= 0) {
                //存在，去除
                orders.remove(foundPosition);
            }
        }
        // The put is needed because a newly created list is not in the map yet. For an existing
        // list it simply stores the same instance again.
        chosenOrders.put(typeId, orders);
    }

    public ArrayList<WriteOffOrderBean> getChosenOrders(String typeId) {
        return chosenOrders.get(typeId);
    }

    /**
     * Builds a new list of ids in pick order. The list is empty when the type has no picks.
     */
    public ArrayList<String> getChosenOrderIds(String typeId) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<WriteOffOrderBean> chosenOrders = getChosenOrders(typeId);
        if (CollectionUtil.size(chosenOrders) > 0) {
            for (WriteOffOrderBean order : chosenOrders) {
                data.add(order.id);
            }
        }
        return data;
    }
}
