/*
 * Hosts the material return screen: a horizontal tab list and a ViewPager with one
 * MaterialReturnListFrg per tab, both filled from the same tab list in loadTabs. selectedPosition
 * keeps the tab highlight and the pager in step, whichever one the user moves. Each change is sent
 * as a local broadcast carrying the tab's where value, so the list pages can reload. The return
 * goods button opens ReturnMaterialGoodsFrg for a result, and a RESULT_OK reply triggers the same
 * broadcast for the current tab.
 */
package com.evvario.electrician.mine.mreturn;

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

public class MaterialReturnManagerFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView stateRecycler;
    private ViewPager viewPager;

    private OrderHomePageAdapter pageAdapter;
    private MaterialStateTypeAdapter stateAdapter;
    /**
     * Index of the current tab, shared by the tab list and the pager. It starts at 0, the pager's
     * first page.
     */
    private int selectedPosition;


    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        findView(R.id.iv_go_back).setOnClickListener(this);

        viewPager = findView(R.id.apply_view_pager);
        stateRecycler = findView(R.id.rv_apply_state);
        stateRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));

        stateAdapter = new MaterialStateTypeAdapter();
        stateRecycler.setAdapter(stateAdapter);
        stateAdapter.setOnItemClickListener(this);

        pageAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        // Each page is a list filtered by its tab's where value, passed as the "state" parameter.
        pageAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean tab, int position) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("state", tab.where);
                return MaterialReturnListFrg.newInstance(paramsBean);
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping pages updates the tab highlight and broadcasts the new tab's state.
                selectedPosition = position;
                notifyStateChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loadTabs();

        findView(R.id.tv_return_goods).setOnClickListener(this);
    }

    private void loadTabs() {
        ArrayList<MyOrderTabBean> tabs = AppConfigManager.getInstance().getMaterialTabs();
        pageAdapter.setTabs(tabs);
        stateAdapter.setNewData(tabs);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_go_back) {
            finish();
        } else if (id == R.id.tv_return_goods) {
            // Request code 10001 is matched again in onActivityResult.
            NavigationUtil.startPageForResult(this, ReturnMaterialGoodsFrg.class, null, 10001);
        }
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the tab that is already selected does nothing. Otherwise the pager is moved and
        // the change is broadcast.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        viewPager.setCurrentItem(selectedPosition);
        notifyStateChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 10001 broadcasts the current tab's state so its list
        // reloads. When no tab exists at that position, the broadcast goes out with no state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10001) {
            Intent intent = new Intent("ele_return_state_change_broadcast");
            MyOrderTabBean bean = stateAdapter.getItem(selectedPosition);
            if (bean != null) {
                intent.putExtra("state", bean.where);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Highlights the selected tab and sends the change broadcast with its where value. Every list
     * page clears itself, and only the one with that state refreshes.
     */
    private void notifyStateChanged() {
        stateAdapter.setSelectedPosition(selectedPosition);
        Intent intent = new Intent("ele_return_state_change_broadcast");
        MyOrderTabBean bean = stateAdapter.getItem(selectedPosition);
        if (bean != null) {
            intent.putExtra("state", bean.where);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.frg_material_retrun_manager;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

}
