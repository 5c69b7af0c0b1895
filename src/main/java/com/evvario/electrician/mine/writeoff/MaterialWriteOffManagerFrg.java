/*
 * Shows a horizontal strip of material-state tabs above a ViewPager whose pages are
 * MaterialWriteOffListFrg instances, each built with its tab's where value as the "state"
 * parameter. The tab list comes from AppConfigManager and goes to both adapters in loadTabs, so
 * index i in the strip and page i refer to the same tab. selectedPosition is shared by the strip
 * click handler and the page-change listener. Either path updates it and calls broadcastState,
 * which highlights the tab and sends a local broadcast carrying that tab's where value. The
 * write-off button opens MaterialWriteOffApplyFrg for a result, and an OK result re-sends the
 * current state.
 */
package com.evvario.electrician.mine.writeoff;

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
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.ClickUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialStateTypeAdapter;
import com.evvario.electrician.common.adapter.OrderHomePageAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.dictionary.AppConfigManager;

import java.util.ArrayList;

public class MaterialWriteOffManagerFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView stateRecyclerView;
    private ViewPager viewPager;
    private MaterialStateTypeAdapter stateAdapter;
    private OrderHomePageAdapter pageAdapter;
    /**
     * Index of the current tab. It starts at 0, so the first tab counts as selected before any
     * input. broadcastState and onActivityResult both read it.
     */
    private int selectedPosition;

    @Override
    public int getLayoutId() {
        return R.layout.frg_material_write_manager;
    }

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
        // Each page is built from its tab bean, passing only bean.where under the key "state"; the
        // position argument is not used.
        pageAdapter.setFragmentFactory(new OrderHomePageAdapter.TabFragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean bean, int position) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("state", bean.where);
                return MaterialWriteOffListFrg.newInstance(paramsBean);
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe lands here. The index must be stored first because broadcastState reads
                // it.
                selectedPosition = position;
                broadcastState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The same list feeds both adapters, which keeps strip indices and page indices aligned.
        loadTabs();
        findView(R.id.tv_write_off_goods).setOnClickListener(this);
    }

    private void loadTabs() {
        ArrayList<MyOrderTabBean> list = AppConfigManager.getInstance().getMaterialTabs();
        pageAdapter.setTabs(list);
        stateAdapter.setNewData(list);
    }

    @Override
    public void onClick(View v) {
        // A fast repeat tap returns before any branch runs, including the base handler below.
        if (ClickUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_go_back) {
            finish();
        } else if (id == R.id.tv_write_off_goods) {
            // 10001 is the request code that onActivityResult checks.
            NavigationUtil.startPageForResult(this, MaterialWriteOffApplyFrg.class,
                    null, 10001);
        }

        // Runs for every click that passes the fast-click check, so the base class also sees the
        // two ids handled above.
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the tab that is already selected does nothing, so no duplicate broadcast is
        // sent. Because of the initial value 0, a first tap on the first tab is ignored too.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        // Moves the pager to the tapped page so both views stay on the same index.
        viewPager.setCurrentItem(selectedPosition);
        broadcastState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 10001) {
            Intent intent = new Intent("ele_write_off_state_change_broadcast");
            // getItem gives null for an index outside the data. In that case the broadcast goes
            // out without a state extra.
            MyOrderTabBean bean = stateAdapter.getItem(selectedPosition);
            if (bean != null) {
                intent.putExtra("state", bean.where);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void broadcastState() {
        // Highlights the strip item before broadcasting. The intent carries the selected tab's
        // where value under "state", or no extra when the index has no item.
        stateAdapter.setSelectedPosition(selectedPosition);
        Intent intent = new Intent("ele_write_off_state_change_broadcast");
        MyOrderTabBean bean = stateAdapter.getItem(selectedPosition);
        if (bean != null) {
            intent.putExtra("state", bean.where);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
