/*
 * Works like MyExtendsRecordListFrg, but the type comes from a horizontal row of three chips
 * instead of the arguments. initTypeTabs sets currentType to "1", chip taps change it, and every
 * loadData reads it, so load-more pages follow the type chosen last. Choosing a new chip clears
 * the list and reloads page 1 with the dialog. Pull-to-refresh and load-more share pageNo: a
 * refresh resets it to 1 and each page with records advances it. initView never reads the
 * arguments.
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
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.adapter.ExtendsRecordListAdapter;
import com.evvario.electrician.common.adapter.ExtendsRecordTypeAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.ExtendsRecordListReq;
import com.evvario.electrician.common.bean.ExtendsRecordRes;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MyExtendsRecordListWithTypeFrg extends AppBaseFrg implements BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    private RecyclerView typeRecyclerView;
    private ExtendsRecordTypeAdapter typeAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExtendsRecordListAdapter listAdapter;
    /**
     * Next page to request. It is reset to 1 on a refresh or a type change, and advanced only by a
     * page that brings records.
     */
    private int pageNo = 1;
    /**
     * Where value of the selected chip, sent as the type condition of each request.
     */
    private String currentType;

    /**
     * A null bundle leaves the fragment without arguments, which works here because initView does
     * not read them.
     */
    public static MyExtendsRecordListWithTypeFrg newInstance(BundleParamsBean bundle) {
        MyExtendsRecordListWithTypeFrg fragment = new MyExtendsRecordListWithTypeFrg();
        if (bundle != null) {
            Bundle args = new Bundle();
            args.putString("json_params", bundle.toString());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public boolean isLazyLoad() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        typeRecyclerView = findView(R.id.rv_records_type);
        typeRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new ExtendsRecordTypeAdapter();
        typeRecyclerView.setAdapter(typeAdapter);
        // Tapping the selected chip scrolls to the top and calls autoRefresh().
        // Tapping another chip switches the type, marks that chip by its text, and reloads from
        // page 1 with the dialog.
        typeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MyOrderTabBean typeBean = typeAdapter.getItem(position);
                if (TextUtils.equals(currentType, typeBean.where)) {
                    recyclerView.scrollToPosition(0);
                    refreshLayout.autoRefresh();
                } else {
                    currentType = typeBean.where;
                    // The selected chip is matched by its text, so the text given to
                    // setSelectedType must equal the chip's text exactly.
                    typeAdapter.setSelectedType(typeBean.text);
                    // Clearing the list first keeps the previous type's rows off screen while the
                    // new type loads.
                    listAdapter.setNewData(null);
                    loadData(true, true);
                }
            }
        });

        refreshLayout = findView(R.id.smart_refresh_layout);
        // Paging goes through the adapter's load-more, so the refresh layout's own load-more stays
        // off.
        refreshLayout.setEnableLoadMore(false);
        recyclerView = findView(R.id.rv_records_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        View view = View.inflate(context, R.layout.view_empty, null);
        ImageView imageView = view.findViewById(R.id.iv_empty);
        imageView.setImageResource(R.mipmap.is_empty_v2);
        TextView tvTips = view.findViewById(R.id.tv_tip);
        tvTips.setText(R.string.data_is_null);
        listAdapter = new ExtendsRecordListAdapter();
        listAdapter.setEmptyView(view);
        // The empty view stays hidden until a refresh of the current type returns no records.
        listAdapter.isUseEmpty(false);
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnLoadMoreListener(this, recyclerView);
        refreshLayout.setOnRefreshListener(this);
        // This must run before loadData so the first request carries type "1" rather than a null
        // type.
        initTypeTabs();
        loadData(true, true);
    }

    /**
     * Builds chips with where values "1", "2" and "3" and selects the first one. The selected text
     * and currentType set here must name the same chip, so changing the first chip means updating
     * both values.
     */
    private void initTypeTabs() {
        ArrayList<MyOrderTabBean> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MyOrderTabBean bean = new MyOrderTabBean();
            if (i == 0) {
                bean.text = "全部";
                bean.where = "1";
            } else if (i == 1) {
                bean.text = "注册获取";
                bean.where = "2";
            } else if (i == 2) {
                bean.text = "下单获取";
                bean.where = "3";
            }
            list.add(bean);
        }
        typeAdapter.setNewData(list);
        typeAdapter.setSelectedType("全部");
        currentType = "1";
    }

    /**
     * Requests currentType at pageNo, 20 per page. On records it advances pageNo and either
     * replaces the list (refresh) or appends to it (load-more).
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
        req.conditions.type = currentType;
        req.pageNo = pageNo;
        req.pageSize = 20;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<ExtendsRecordRes>() {
            @Override
            public void onSuccess(ExtendsRecordRes response) {
                if (response != null && CollectionUtil.size(response.records) > 0) {
                    showLoadResult(1);
                    pageNo++;
                    if (isRefresh) {
                        listAdapter.setEnableLoadMore(true);
                        listAdapter.setNewData(response.records);
                    } else {
                        listAdapter.getData().addAll(response.records);
                        listAdapter.notifyDataSetChanged();
                    }
                    if (isShowDialog) {
                        hideLoading();
                    }
                } else {
                    // An empty load-more ends paging. An empty refresh clears the list and turns
                    // on the empty view.
                    if (!isRefresh) {
                        showLoadResult(2);
                    } else {
                        showLoadResult(1);
                        listAdapter.isUseEmpty(true);
                        listAdapter.setNewData(null);
                    }
                    if (isShowDialog) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int code, Object msg) {
                if (isShowDialog) {
                    hideLoading();
                }
                showLoadResult(0);
            }
        });
    }

    /**
     * Ends any pull-to-refresh, then marks load-more complete for 1, ended for 2 and failed for 0;
     * any other value only ends the refresh.
     */
    protected void showLoadResult(int flag) {
        refreshLayout.finishRefresh();
        if (flag == 1) {
            listAdapter.loadMoreComplete();
        } else if (flag == 2) {
            listAdapter.loadMoreEnd();
        } else if (flag == 0) {
            listAdapter.loadMoreFail();
        }
    }

    /**
     * Reloads page 1 of the current type without the dialog, and replaces the list.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        loadData(false, true);
    }

    /**
     * Requests pageNo of the current type without the dialog, and appends the result to the list.
     */
    @Override
    public void onLoadMoreRequested() {
        loadData(false, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_extends_record_list_with_type;
    }
}
