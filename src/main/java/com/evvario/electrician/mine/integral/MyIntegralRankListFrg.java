/*
 * One ranking list for a region level, created per tab by MyIntegralRankPageFrg with a "cityLevel"
 * string in its arguments. initView sets up the list, then starts three independent requests:
 * system tip "2", the first ranking page for that level, and the user's own rank record for the
 * same level. Ranking pages of 20 come through loadData, shared by pull-to-refresh (reset) and
 * load-more (append), with pageNo advanced only after a non-empty page. The user's record fills a
 * summary row, and a tap on that row hands myIntegral to the promotion page.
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
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.IntegralRankListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.IntegralRankListReq;
import com.evvario.electrician.common.bean.IntegralRankListRes;
import com.evvario.electrician.common.bean.MyIntegralReq;
import com.evvario.electrician.common.bean.MyIntegralRes;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


/**
 * 积分排行榜列表,展示指定区域的排行榜列表
 */
public class MyIntegralRankListFrg extends AppBaseFrg implements BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private IntegralRankListAdapter rankAdapter;
    /**
     * Region level from the arguments. The ranking query sends it as a string, and the own-rank
     * request parses it to an int.
     */
    private String cityLevel;
    private int pageNo = 1;
    /**
     * Null until the own-rank request returns a record; the summary row's click passes whatever it
     * holds.
     */
    private MyIntegralRes myIntegral;

    public static MyIntegralRankListFrg newInstance(BundleParamsBean params) {
        MyIntegralRankListFrg frg = new MyIntegralRankListFrg();
        Bundle args = new Bundle();
        // The params go into the arguments as their string form under "json_params"; initView
        // reads them back through BundleParamsBean.getParamsBean.
        args.putString("json_params", params.toString());
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without parameters nothing is set up: no views are wired and no requests are made.
        if (paramsBean == null) {
            return;
        }
        refreshLayout = findView(R.id.smart_refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = findView(R.id.rv_rank_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        cityLevel = paramsBean.getStrParam("cityLevel");
        View emptyView = View.inflate(context, R.layout.view_empty, null);
        ImageView ivEmpty = emptyView.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.mipmap.is_empty_v2);
        TextView tvTip = emptyView.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.data_is_null);

        rankAdapter = new IntegralRankListAdapter();
        rankAdapter.setEmptyView(emptyView);
        // The empty view is prepared but stays off until a reset load returns no rows, so it
        // cannot show before the first page arrives.
        rankAdapter.isUseEmpty(false);
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.setOnLoadMoreListener(this, recyclerView);
        refreshLayout.setOnRefreshListener(this);
        // The three requests run independently, and their callbacks may arrive in any order.
        loadSysTip();
        loadData(true, true);
        loadMyRank();
    }

    private void loadSysTip() {
        final TextView sysTipView = findView(R.id.tv_sys_tip);
        AppConfigManager.getInstance().fetchSysTip("2", new AppConfigManager.SysTipCallback() {
            @Override
            public void onSysTipLoaded(String sysTip) {
                // An empty tip hides the tip view instead of showing a blank line.
                if (!TextUtils.isEmpty(sysTip)) {
                    sysTipView.setText(sysTip);
                    sysTipView.setVisibility(View.VISIBLE);
                } else {
                    sysTipView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadMyRank() {
        final View llMyRankInfo = findView(R.id.ll_my_rank_info);
        final TextView tvMyRank = findView(R.id.tv_my_integral_rank);
        final TextView tvExtendR = findView(R.id.tv_my_extends_r);
        final TextView tvExtendOrder = findView(R.id.tv_my_extends_order);
        final TextView tvExtendIntergral = findView(R.id.tv_my_extends_intergal);
        // 拉取当前用户的排行信息
        // 查询我的排行信息
        MyIntegralReq req = new MyIntegralReq();
        req.targetUrl = ApiUrls.integralMyRankUrl;
        // The level string is parsed for this request, e.g. "2" becomes 2.
        req.cityLevel = NumberUtils.parseInt(cityLevel);
        // 不显示错误信息
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<MyIntegralRes>() {
            @Override
            public void onSuccess(MyIntegralRes res) {
                hideLoading();
                if (res != null) {
                    myIntegral = res;
                    llMyRankInfo.setVisibility(View.VISIBLE);
                    // A rank of 0 is shown as "暂无"; any other value is shown as its number, e.g. 5
                    // becomes "5".
                    tvMyRank.setText(res.rank == 0 ? "暂无" : res.rank + "");
                    tvExtendR.setText(getString(R.string.month_extends_register, res.getRegisterNum() + ""));
                    tvExtendOrder.setText(getString(R.string.month_extends_order, res.getOrderNum() + ""));
                    tvExtendIntergral.setText(getString(R.string.month_extends_integral, res.increment));
                }
            }

            @Override
            public void onFailure(int code, Object info) {
                hideLoading();
            }
        });

        // The listener is set right away, before the response, so a tap made earlier passes a null
        // record.
        llMyRankInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看我的推广
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("myIntegral", myIntegral);
                NavigationUtil.startPage(context, MyExtendPageFrg.class, paramsBean);
            }
        });
    }

    private void loadData(boolean showDialog, final boolean isReset) {
        IntegralRankListReq req = new IntegralRankListReq();
        req.targetUrl = ApiUrls.integralRankUrl;
        if (showDialog) {
            showLoading(LOADING_DIALOG);
        }
        if (isReset) {
            pageNo = 1;
        }
        req.conditions = new IntegralRankListReq.Conditions();
        // The ranking query carries the level inside conditions, as the same string received in
        // the arguments.
        req.conditions.cityLevel = cityLevel;
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<IntegralRankListRes>() {
            @Override
            public void onSuccess(IntegralRankListRes res) {
                // A null or empty page ends load-more when appending. On a reset it switches on
                // the empty view and clears the list.
                if (res == null || CollectionUtil.size(res.records) <= 0) {
                    if (!isReset) {
                        // 没有更多
                        showLoadState(2);
                    } else {
                        // 显示空页面
                        showLoadState(1);
                        rankAdapter.isUseEmpty(true);
                        rankAdapter.setNewData(null);
                    }
                    if (showDialog) {
                        hideLoading();
                    }
                    return;
                }
                showLoadState(1);
                // pageNo advances only here, so a failed or empty page is requested again next
                // time.
                pageNo++;
                if (isReset) {
                    rankAdapter.setEnableLoadMore(true);
                    rankAdapter.setNewData(res.records);
                } else {
                    rankAdapter.getData().addAll(res.records);
                    rankAdapter.notifyDataSetChanged();
                }
                if (showDialog) {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(int code, Object info) {
                if (showDialog) {
                    hideLoading();
                }
                // On failure the refresh spinner stops and load-more shows its failed state;
                // pageNo is unchanged.
                showLoadState(0);
            }
        });
    }

    /**
     * 加载状态
     *
     * @param state 1成功,2没有更多,0错误
     */
    protected void showLoadState(int state) {
        // Every outcome ends the pull-to-refresh spinner before updating the load-more footer.
        refreshLayout.finishRefresh();
        if (state == 1) {
            // 请求成功
            rankAdapter.loadMoreComplete();
        } else if (state == 2) {
            rankAdapter.loadMoreEnd(true);
        } else if (state == 0) {
            rankAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more appends the page in pageNo without the dialog.
        loadData(false, false);
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Refresh restarts at page 1 without the dialog.
        loadData(false, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_integral_rank_list;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
}
