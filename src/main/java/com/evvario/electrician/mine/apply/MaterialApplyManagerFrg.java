/*
 * Hosts the material application screen: a horizontal row of state tabs above a ViewPager with one
 * MaterialApplyListFrg per tab, each created with that tab's where value as its state. Tabs come
 * from AppConfigManager and feed both the pager adapter and the tab row. Page swipes and tab
 * clicks both keep selectedIndex in step. Each change highlights the tab and sends the local
 * state-change broadcast the list fragments listen for. Returning with RESULT_OK from the
 * apply-goods page sends the same broadcast for the current tab, so its list reloads.
 */
package com.evvario.electrician.mine.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialStateTypeAdapter;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.dictionary.AppConfigManager;

import java.util.ArrayList;

public class MaterialApplyManagerFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {

    private MaterialStateTypeAdapter stateAdapter;

    private ViewPager viewPager;
    private RecyclerView stateRecyclerView;
    private OrderHomePageAdapter pageAdapter;

    /**
     * Index of the current tab and page, starting at 0; picks the tab whose where value goes into
     * broadcasts.
     */
    private int selectedIndex;

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        findView(R.id.iv_go_back).setOnClickListener(this);

        viewPager = findView(R.id.apply_view_pager);

        stateRecyclerView = findView(R.id.rv_apply_state);
        stateRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        stateAdapter = new MaterialStateTypeAdapter();
        stateRecyclerView.setAdapter(stateAdapter);
        stateAdapter.setOnItemClickListener(this);

        pageAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        // Each page's list is filtered by its tab's where value.
        pageAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean baseTabInfo, int position) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("state", baseTabInfo.where);
                return MaterialApplyListFrg.newInstance(paramsBean);
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the selection before broadcasting, so the highlighted tab and
                // the extra follow the new page.
                selectedIndex = position;
                broadcastStateChange();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loadTabs();

        findView(R.id.tv_apply_goods).setOnClickListener(this);
    }

    private void loadTabs() {
        ArrayList<MyOrderTabBean> tabs = AppConfigManager.getInstance().getMaterialTabs();
        // The same list instance backs both adapters, so tab position n and page n refer to the
        // same tab.
        pageAdapter.setTabs(tabs);
        stateAdapter.setNewData(tabs);
    }

    @Override
    public void onClick(View v) {
        // A click that ClickUtils reports as fast is dropped entirely, including the super
        // call.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_go_back) {
            finish();
        } else if (id == R.id.tv_apply_goods) {
            // This request code must match the one checked in onActivityResult.
            NavigationUtil.startPageForResult(this, ApplyMaterialGoodsFrg.class, null, 10001);
        }
        super.onClick(v);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_material_apply_manager;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicking the already selected tab does nothing.
        if (selectedIndex == position) {
            return;
        }
        selectedIndex = position;
        viewPager.setCurrentItem(selectedIndex);
        broadcastStateChange();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 10001) {
            // Only results from the apply-goods page with RESULT_OK reach here; the broadcast
            // carries the current tab's state, so that tab's list refreshes and shows the new
            // application.
            Intent intent = new Intent("ele_apply_state_change_broadcast");
            MyOrderTabBean baseTabInfo = stateAdapter.getItem(selectedIndex);
            if (baseTabInfo != null) {
                intent.putExtra("state", baseTabInfo.where);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void broadcastStateChange() {
        // Highlights the tab first, then broadcasts; if getItem returns null the intent carries no
        // state extra.
        stateAdapter.setSelectedPosition(selectedIndex);
        Intent intent = new Intent("ele_apply_state_change_broadcast");
        MyOrderTabBean baseTabInfo = stateAdapter.getItem(selectedIndex);
        if (baseTabInfo != null) {
            intent.putExtra("state", baseTabInfo.where);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
