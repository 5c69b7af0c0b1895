/*
 * Pages through the records of one type, 20 at a time, and shows them in a list with an empty
 * view. newInstance packs the params into the arguments, and initView reads the type from them.
 * initView then wires pull-to-refresh on the SmartRefreshLayout and load-more on the adapter, and
 * loads page 1 with the loading dialog. Refresh and load-more share pageNo: a refresh resets it to
 * 1, and each page that brings records moves it on by one.
 */
package com.evvario.electrician.mine.integral;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.adapter.ExtendsRecordListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.ExtendsRecordListReq;
import com.evvario.electrician.common.bean.ExtendsRecordRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


/**
 * Paged list of records of one type, taken from "recordsType" in the arguments. onRefresh
 * reloads from page 1 without the dialog, and onLoadMoreRequested requests the next page.
 */
public class MyExtendsRecordListFrg extends AppBaseFrg implements BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExtendsRecordListAdapter adapter;
    /**
     * Next page to request. For example, a refresh loads page 1 and leaves 2, and a load-more then
     * loads page 2 and leaves 3. An empty or failed page leaves it where it was.
     */
    private int pageNo = 1;
    private String recordsType;

    /**
     * The params are stored as the string form of the bean under "json_params". initView hands
     * these arguments to BundleParamsBean.getParamsBean.
     */
    public static MyExtendsRecordListFrg newInstance(BundleParamsBean bundle) {
        MyExtendsRecordListFrg fragment = new MyExtendsRecordListFrg();
        Bundle args = new Bundle();
        args.putString("json_params", bundle.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        BundleParamsBean bundle = BundleParamsBean.getParamsBean(getArguments());
        // With no readable params nothing is set up and no request is made.
        if (bundle == null) return;

        refreshLayout = findView(R.id.smart_refresh_layout);
        // Paging is done by the adapter's load-more, so the refresh layout's own load-more stays
        // off.
        refreshLayout.setEnableLoadMore(false);
        recyclerView = findView(R.id.rv_records_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recordsType = bundle.getStrParam("recordsType");

        View view = View.inflate(context, R.layout.view_empty, null);
        ImageView imageView = view.findViewById(R.id.iv_empty);
        imageView.setImageResource(R.mipmap.is_empty_v2);
        TextView tvTips = view.findViewById(R.id.tv_tip);
        tvTips.setText(R.string.data_is_null);
        adapter = new ExtendsRecordListAdapter();
        adapter.setEmptyView(view);
        // The empty view stays hidden until a refresh returns no records, so it does not show
        // while the first page is loading.
        adapter.isUseEmpty(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        refreshLayout.setOnRefreshListener(this);
        loadData(true, true);
    }

    /**
     * isShowDialog controls the loading dialog. isRefresh restarts at page 1 and replaces the
     * list, while a load-more appends the next page.
     */
    private void loadData(final boolean isShowDialog, final boolean isRefresh) {
        ExtendsRecordListReq req = new ExtendsRecordListReq();
        req.targetUrl = ApiUrls.integralRecordUrl;
        if (isShowDialog) {
            showLoading(LOADING_DIALOG);
        }
        if (isRefresh) {
            pageNo = 1;
        }
        req.conditions = new ExtendsRecordListReq.Conditions();
        req.conditions.type = recordsType;
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<ExtendsRecordRes>() {
            @Override
            public void onSuccess(ExtendsRecordRes response) {
                // Only a non-null response with at least one record counts as a page of data.
                if (response != null && CollectionUtil.size(response.records) > 0) {
                    showLoadResult(1);
                    pageNo++;
                    if (isRefresh) {
                        // Load-more is switched back on, since the list starts over at page 1.
                        adapter.setEnableLoadMore(true);
                        adapter.setNewData(response.records);
                    } else {
                        // New records are appended to the adapter's own list, and then the whole
                        // list is redrawn.
                        adapter.getData().addAll(response.records);
                        adapter.notifyDataSetChanged();
                    }
                    if (isShowDialog) {
                        hideLoading();
                    }
                } else {
                    // An empty load-more marks the end of the data. An empty refresh clears the
                    // list and shows the empty view.
                    if (!isRefresh) {
                        showLoadResult(2);
                    } else {
                        showLoadResult(1);
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    }
                    if (isShowDialog) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int code, Object msg) {
                // pageNo is not advanced, so the next load-more asks for the same page again.
                if (isShowDialog) {
                    hideLoading();
                }
                showLoadResult(0);
            }
        });
    }

    /**
     * The flag is 1 after records arrive or a refresh comes back empty, 2 after an empty
     * load-more, and 0 after a failure. Each case first calls finishRefresh().
     */
    protected void showLoadResult(int flag) {
        refreshLayout.finishRefresh();
        if (flag == 1) {
            adapter.loadMoreComplete();
        } else if (flag == 2) {
            adapter.loadMoreEnd();
        } else if (flag == 0) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        loadData(false, true);
    }

    @Override
    public void onLoadMoreRequested() {
        loadData(false, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_extends_record_list;
    }
}
