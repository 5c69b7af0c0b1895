/*
 * Points home screen: a paged list of exchangeable goods under a header, managed by
 * IntegralHeaderHolder, that shows the user's points and rank. initView binds the header to any
 * record passed as "myIntegral", then loads goods page 1 behind a dialog; onResume re-requests the
 * header record. Goods come 10 per page through loadData, which both pull-to-refresh (reset) and
 * the adapter's load-more (append) call, sharing pageNo. showLoadState ends the refresh spinner
 * and reports the load-more result to the adapter.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.view.WebViewDefAct;
import com.lc.baselib.widget.DoubleClickTextView;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.IntegralGoodsAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.IntegralGoodsBean;
import com.evvario.electrician.common.bean.IntegralGoodsReq;
import com.evvario.electrician.common.bean.IntegralGoodsRes;
import com.evvario.electrician.common.bean.MyIntegralRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 我的积分首页
 */
public class MyIntegralPageFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {
    /**
     * Next page to request. It is reset to 1 on reload and incremented only after a non-empty
     * page, so after two successful pages it holds 3.
     */
    private int pageNo = 1;
    private RecyclerView recyclerView;
    private IntegralGoodsAdapter goodsAdapter;
    private SmartRefreshLayout refreshLayout;
    private IntegralHeaderHolder headHolder;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        DoubleClickTextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText("我的积分");
        findView(R.id.btn_left).setOnClickListener(this);
        TextView tvRight = findView(R.id.btn_right_btn);
        tvRight.setText("规则");
        tvRight.setOnClickListener(this);
        refreshLayout = findView(R.id.smart_refresh_layout);
        // The refresh layout calls back into onRefresh here, which reloads from page 1
        // without the dialog.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findView(R.id.rv_exchange_goods_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        goodsAdapter = new IntegralGoodsAdapter();
        recyclerView.setAdapter(goodsAdapter);
        // The adapter calls back into onLoadMoreRequested, which appends the next page.
        goodsAdapter.setOnLoadMoreListener(this, recyclerView);
        goodsAdapter.setOnItemChildClickListener(this);
        View headView = View.inflate(context, R.layout.view_my_integral_page_head, null);
        // The header scrolls as the adapter's header view, while headHolder drives the views
        // inside it.
        goodsAdapter.addHeaderView(headView);
        headHolder = new IntegralHeaderHolder();
        headHolder.bindViews(context, headView);

        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        if (paramsBean != null) {
            MyIntegralRes myIntegralRes = paramsBean.getObjectParam("myIntegral", MyIntegralRes.class);
            // Binding the passed record shows points at once. bindData ignores null, so a missing
            // parameter leaves the header at its layout defaults.
            headHolder.bindData(myIntegralRes);
        }
        // The initial load shows the dialog and starts from page 1.
        loadData(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headHolder != null) {
            // Every resume re-requests the header record; the null check skips this while
            // headHolder has not been created.
            headHolder.loadData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.btn_right_btn) {
            BundleParamsBean paramsBean = new BundleParamsBean();
            paramsBean.addParam("web_title", "规则");
            // The rules page is a local asset shown in the shared web view activity.
            paramsBean.addParam("web_url", "file:///android_asset/jifen_guize.html");
            NavigationUtil.startPage(context, WebViewDefAct.class, paramsBean);
        }
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Refresh reloads from page 1 without the dialog.
        loadData(false, true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more appends the page held in pageNo without the dialog.
        loadData(false, false);
    }

    private void loadData(boolean showDialog, final boolean isReset) {
        if (showDialog) {
            showLoading(LOADING_DIALOG);
        }
        if (isReset) {
            pageNo = 1;
        }
        IntegralGoodsReq req = new IntegralGoodsReq();
        req.targetUrl = ApiUrls.integralGoodsListUrl;
        req.pageNo = pageNo;
        req.pageSize = 10;
        HttpClient.getInstance().request(context, req, new HttpCallback<IntegralGoodsRes>() {
            @Override
            public void onSuccess(IntegralGoodsRes res) {
                if (res != null && CollectionUtil.size(res.records) > 0) {
                    showLoadState(1);
                    pageNo++;
                    if (isReset) {
                        headHolder.hideEmpty();
                        goodsAdapter.setEnableLoadMore(true);
                        // A reset replaces the list and re-enables load-more, which an earlier
                        // end-of-list may have turned off.
                        goodsAdapter.setNewData(res.records);
                    } else {
                        goodsAdapter.getData().addAll(res.records);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    if (showDialog) {
                        hideLoading();
                    }
                    return;
                }
                // An empty or null page means the end of the list when appending. On a reset it
                // means there are no goods at all, so the header's empty block is shown and the
                // list is cleared.
                if (!isReset) {
                    showLoadState(2);
                } else {
                    // 显示空页面
                    showLoadState(1);
                    headHolder.showEmpty();
                    goodsAdapter.setNewData(null);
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
                // pageNo is untouched on failure, so the next load-more retries the same page.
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
        // Every outcome ends the pull-to-refresh spinner first, whichever path triggered the load.
        refreshLayout.finishRefresh();
        if (state == 1) {
            // 请求成功
            goodsAdapter.loadMoreComplete();
        } else if (state == 2) {
            // true hides the no-more footer instead of showing it.
            goodsAdapter.loadMoreEnd(true);
        } else if (state == 0) {
            goodsAdapter.loadMoreFail();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        IntegralGoodsBean goodsBean = goodsAdapter.getItem(position);
        if (goodsBean == null) {
            return;
        }
        // Goods with zero stock ignore taps.
        if (goodsBean.stock == 0) {
            return;
        }
        BundleParamsBean bundle = new BundleParamsBean();
        bundle.addParam("goodsBean", goodsBean);
        NavigationUtil.startPage(context, ExchangeGoodsFrg.class, bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_integral_page;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
}
