/*
 * Searches electricians by name or phone and transfers the current order to the one the user
 * picks. initView reads the order from the arguments. It starts a search each time the keyboard's
 * search action is sent with text different from the last search. Results fill a
 * SearchEleUserAdapter; pull-to-refresh is off and further pages come from the adapter's
 * load-more. Choosing a user opens a confirmation dialog, and confirming posts the user id and
 * order id to the transfer endpoint; on success the host activity's result is set to RESULT_OK and
 * the screen closes. keyword and pageNo are shared by the search and load-more paths.
 */
package com.evvario.electrician.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.ToastUtils;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.R;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.adapter.SearchEleUserAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.bean.SearchEleUserRes;
import com.evvario.electrician.common.bean.UserInfo;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


/**
 * 根据名字或者手机号，搜索电工
 */
public class OrderTransferSearchELEUserFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {


    /**
     * Order being transferred; its id and personName are read when a user is chosen, so it must be
     * present in the arguments under "orderInfo".
     */
    private OrderDetailRes orderInfo;

    /**
     * 搜索关键字
     */
    private EditText searchEdit;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchEleUserAdapter adapter;
    /**
     * Reset to 1 on each new search and advanced after each page that has results.
     */
    private int pageNo = 1;
    /**
     * Last submitted search text; submitting the same text again sends no request.
     */
    private String keyword;

    @Override
    public void initView(Bundle savedInstanceState) {

        super.initView(savedInstanceState);

        BundleParamsBean bundleParamsBean = BundleParamsBean.getParamsBean(getArguments());
        // Without arguments there is no order to transfer, so the screen closes before any view is
        // set up.
        if (bundleParamsBean == null) {
            finish();
            return;
        }

        orderInfo = bundleParamsBean.getObjectParam("orderInfo", OrderDetailRes.class);

        searchEdit = findView(R.id.et_search_keywords);
        findView(R.id.tv_back).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        refreshLayout = findView(R.id.smart_refresh_layout);
        // With pull-to-refresh off, results change only through a new search or load-more.
        refreshLayout.setEnableRefresh(false);

        recyclerView = findView(R.id.rv_user_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchEleUserAdapter();
        // A separate empty view is inflated so its tip text can be set to the default empty
        // message before it is attached.
        View view = View.inflate(context, R.layout.view_empty, null);

        TextView tvTip = view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.empty_content_def);
        adapter.setEmptyView(view);
        // Hidden until a search returns no users, so it does not show before the first search.
        adapter.isUseEmpty(false);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is handled; returning false for other actions leaves them to
            // the editor.
            if (actionId == EditorInfo.IME_ACTION_SEARCH){

                String data = searchEdit.getText().toString();
                // Example: sending "abc" twice makes one request; changing it to "abd" clears the
                // list and searches again.
                if (TextUtils.equals(data, keyword)){
                    return true;
                }

                // Old results are cleared first so they never show under the new keyword.
                adapter.setNewData(null);

                keyword = data;

                loadUsers(true, true);

                return true;
            }
            return false;
            }
        });

        searchEdit.requestFocus();
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Kept final so the dialog's listener can still use this user when a button is pressed
        // later.
        final UserInfo userInfo = this.adapter.getItem(position);
        int id = view.getId();
        if (id == R.id.tv_choose) {
            // The prompt combines the order's personName with the chosen user's nickName and
            // masked phone.
            TowButtonDialog towButtonDialog =  TowButtonDialog.newInstanceWithButtons("",  getString(R.string.order_transfer_tip, orderInfo.personName, userInfo.nickName, NumberUtils.maskPhone(userInfo.phone)),
                    "取消", "确认流转");
            towButtonDialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment dialogFragment, int which) {
                    // Only which value 2 starts the transfer; any other button sends no request.
                    if (which == 2){
                        //流转订单
                        transferOrder(userInfo);
                    }
                }
            });

            towButtonDialog.showDialog(getFragmentManager(), "transfer");
        }
    }

    /**
     * 流转工单
     */
    private void transferOrder(UserInfo userInfo){
        // The request is a form request carrying acceptId for the chosen user and orderId for this
        // order.
        AppBaseFromRequest request = new AppBaseFromRequest();
        request.targetUrl = ApiUrls.transferUrl;
        showLoading(LOADING_DIALOG);
        request.addParam("acceptId",userInfo.id);
        request.addParam("orderId",orderInfo.id);
        HttpClient.getInstance().request(getContext(), request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) {
                hideLoading();
                // A null result only hides the dialog and leaves the screen open.
                if (result != null){
                    ToastUtils.showToast(context,result.message);

                    if (getActivity() != null){
                        // The result is set before finish so the caller receives RESULT_OK; it is
                        // skipped when the fragment is no longer attached.
                        getActivity().setResult(Activity.RESULT_OK);
                    }

                    finish();

                }
            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                // On failure only the dialog is hidden, so the user can pick again.
                hideLoading();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadUsers(false, true);
    }

    /**
     * Sends the current keyword as nameOrPhone. isRefresh restarts at page 1 and replaces the
     * list, otherwise the results are appended; isShowDialog controls the loading dialog.
     */
    private void loadUsers(boolean isShowDialog, final boolean isRefresh) {

        AppBaseFromRequest request = new AppBaseFromRequest();
        request.targetUrl = ApiUrls.searchUserUrl;

        if (isShowDialog){
            showLoading(LOADING_DIALOG);
        }

        if (isRefresh) {
            pageNo = 1;
        }

        request.addParam("nameOrPhone",keyword);

        request.showFailMsg = false;

        HttpClient.getInstance().request(getContext(), request, new HttpCallback<SearchEleUserRes>() {
            @Override
            public void onSuccess(SearchEleUserRes result) {

                if (isShowDialog){
                    hideLoading();
                }

                // Same empty handling as the order list: end of list during load-more, otherwise
                // the empty view is shown over a cleared list.
                if (result == null || CollectionUtil.size(result.result) <= 0) {
                    if (!isRefresh) {
                        finishLoading(2);
                    } else {
                        finishLoading(1);
                        adapter.isUseEmpty(true);
                        adapter.setNewData(null);
                    }
                    return;
                }


                finishLoading(1);

                pageNo++;

                if (isRefresh) {
                    adapter.setEnableLoadMore(true);
                    // A new search replaces the rows and switches load-more back on.
                    adapter.setNewData(result.result);
                } else {
                    adapter.getData().addAll(result.result);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                if (isShowDialog){
                    hideLoading();
                }
                // Marks load-more as failed so the user can retry from the list footer.
                finishLoading(0);
            }
        });
    }


    /**
     * 1：加载成功，2：没有更多数据，0：加载失败
     */
    protected void finishLoading(int state) {
        refreshLayout.finishRefresh();

        if (state == 1) {
            adapter.loadMoreComplete();
        } else if (state == 2) {
            adapter.loadMoreEnd();
        } else if (state == 0) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more keeps the last submitted keyword, not whatever is typed in the box now.
        loadUsers(false, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both back controls close the screen without setting a result.
        if (id == R.id.tv_back || id == R.id.iv_back){
            //退出
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_order_transfer_search_ele_user;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }
}
