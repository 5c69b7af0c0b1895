/*
 * Shows one paged star ranking list, chosen by the conditions value from the arguments, together
 * with the user's own rank and an activity notice. initView builds the list, then starts three
 * independent steps: the notice, loadData for page 1 and loadMyRank. loadData and updateLoadState
 * follow the same paging scheme as the material application list. pageNo moves forward only on a
 * non-empty page, and a refresh restarts from page 1. Every outcome stops the refresh spinner and
 * sets the load-more footer.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.AllStarRankListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AllStarRankListRes;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.MyAllStarRankRes;
import com.evvario.electrician.common.bean.StarRankListReq;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


public class ElectricaionStarRankListFrg extends AppBaseFrg implements BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AllStarRankListAdapter adapter;
    /**
     * Ranking type sent as conditions in the list request and as type in the own-rank request; it
     * also picks the column label.
     */
    private String conditions;
    private TextView integralTipView;

    public static ElectricaionStarRankListFrg newInstance(BundleParamsBean bundleParamsBean) {
        ElectricaionStarRankListFrg fragment = new ElectricaionStarRankListFrg();
        Bundle bundle = new Bundle();
        bundle.putString("json_params", bundleParamsBean.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without parameters, setup stops here and nothing is loaded.
        if (paramsBean == null) {
            return;
        }

        integralTipView = findView(R.id.tv_integral_tip);
        refreshLayout = findView(R.id.smart_refresh_layout);
        refreshLayout.setEnableLoadMore(false);

        recyclerView = findView(R.id.rv_rank_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        conditions = paramsBean.getStrParam("conditions");
        // Value "1" selects one column label; any other value, null included, selects the other.
        if (TextUtils.equals(conditions, "1")) {
            integralTipView.setText("接单数");
        } else {
            integralTipView.setText("推广数");
        }

        // The empty view is inflated here so its icon can be swapped before it is handed to the
        // adapter.
        View emptyView = View.inflate(context, R.layout.view_empty, null);
        ImageView icon = emptyView.findViewById(R.id.iv_empty);
        icon.setImageResource(R.mipmap.is_empty_v2);
        TextView tip = emptyView.findViewById(R.id.tv_tip);
        tip.setText(R.string.data_is_null);

        adapter = new AllStarRankListAdapter();
        adapter.setEmptyView(emptyView);
        // Hidden until a refresh returns no records.
        adapter.isUseEmpty(false);

        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        refreshLayout.setOnRefreshListener(this);

        showActivityTip();
        loadData(true, true);
        loadMyRank();
    }

    private void showActivityTip() {
        TextView sysTipView = findView(R.id.tv_sys_tip);
        sysTipView.setText("“明星电工”排行榜活动时间2023年1月15日——2月5日");
        sysTipView.setVisibility(View.VISIBLE);
    }

    /**
     * The rank row stays hidden until a non-null result arrives; failures are silent and leave it
     * hidden.
     */
    private void loadMyRank() {
        View rankInfoView = findView(R.id.ll_my_rank_info);
        TextView myRankText = findView(R.id.tv_my_integral_rank);
        AppBaseFromRequest req = new AppBaseFromRequest();
        req.targetUrl = ApiUrls.myStarRankUrl;
        req.addParam("type", conditions);
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<MyAllStarRankRes>() {
            @Override
            public void onSuccess(MyAllStarRankRes result) {
                if (result != null) {
                    rankInfoView.setVisibility(View.VISIBLE);
                    // A rank of 0 is shown as placeholder text instead of the number.
                    myRankText.setText(result.result != 0 ? String.valueOf(result.result) : "暂无");
                }
            }

            @Override
            public void onFailure(int errCode, Object msg) {
            }
        });
    }

    /**
     * Starts at 1 and is reset to 1 by every refresh; only a non-empty page advances it, so after
     * a failed load-more the same page is requested again.
     */
    private int pageNo = 1;

    private void loadData(boolean showLoading, boolean isRefresh) {
        StarRankListReq req = new StarRankListReq();
        req.targetUrl = ApiUrls.starRankListUrl;
        if (showLoading) {
            showLoading(LOADING_PAGE);
        }
        if (isRefresh) {
            pageNo = 1;
        }
        // Same value as the tab's where, set by the page fragment.
        req.conditions = conditions;
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<AllStarRankListRes>() {
            @Override
            public void onSuccess(AllStarRankListRes result) {
                if (result != null && CollectionUtil.size(result.records) > 0) {
                    updateLoadState(1);
                    pageNo++;
                    if (isRefresh) {
                        // Turns load-more back on after a refresh, in case an earlier pass ended
                        // it.
                        adapter.setEnableLoadMore(true);
                        adapter.setNewData(result.records);
                    } else {
                        adapter.getData().addAll(result.records);
                        adapter.notifyDataSetChanged();
                    }
                    if (showLoading) {
                        hideLoading();
                    }
                } else {
                    // An empty load-more page ends paging; an empty refresh shows the empty view
                    // and clears the list.
                    if (!isRefresh) {
                        updateLoadState(2);
                    } else {
                        updateLoadState(1);
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    }

                    if (showLoading) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, Object msg) {
                if (showLoading) {
                    hideLoading();
                }
                updateLoadState(0);
            }
        });
    }

    // 1: page loaded, 2: no more data, 0: load failed
    protected void updateLoadState(int what) {
        // Runs for every outcome, so the refresh spinner always stops.
        refreshLayout.finishRefresh();
        if (what == 1) {
            adapter.loadMoreComplete();
        } else if (what == 2) {
            // No more data: loadMoreEnd(true) here, plain loadMoreEnd() in the material list.
            adapter.loadMoreEnd(true);
        } else if (what == 0) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Fetches page pageNo and appends its records.
        loadData(false, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-down refresh restarts from page 1 without the full-page loading view.
        loadData(false, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_all_star_rank_list;
    }

}
