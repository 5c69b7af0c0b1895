/*
 * Shows the orders passed in under "orders" and the materials used by them, then submits them
 * together for write-off with an optional note. loadOrderDetails copies each order into a GrabBean
 * for the order list, collects the ids in orderIds, and fetches the materials for those ids. The
 * result goes into a MaterialApplyGoodsDetailFrg child, and the type list is filled with the
 * child's type representatives. Picking a type filters the child by that type. The order list
 * starts collapsed to its first entry, with a footer control to expand it. Submitting sends
 * orderIds, the user and the note; on success it marks the host activity RESULT_OK and closes.
 */
package com.evvario.electrician.mine.writeoff;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialApplyGoodsTypesAdapter;
import com.evvario.electrician.common.adapter.OrderListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.ApplyWriteOffOrderReq;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;
import com.evvario.electrician.common.bean.MaterialWriteOffByOrderIdsReq;
import com.evvario.electrician.common.bean.MaterialWriteOffByOrderIdsRes;
import com.evvario.electrician.common.bean.WriteOffOrderBean;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.mine.apply.MaterialApplyGoodsDetailFrg;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleBaoDianDetailAct;
import com.evvario.electrician.order.MyOrderEleExaminationDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;

import java.util.ArrayList;

public class WriteOffOrdersFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener ,
        BaseQuickAdapter.OnItemClickListener {


    private EditText noteInput;
    /**
     * Orders read from the arguments. loadOrderDetails does nothing when CollectionUtil.size
     * reports 0 for them.
     */
    private ArrayList<WriteOffOrderBean> orders;
    /**
     * Filled by loadOrderDetails, one id per order in argument order. Both the materials request
     * and submitApply send it as is. It stays empty if loadOrderDetails returned early.
     */
    private ArrayList<String> orderIds = new ArrayList<>();

    private RecyclerView orderRecycler;
    private RecyclerView goodTypesRecycler;
    private View moreLayout;
    private TextView seeMoreText;
    private MaterialApplyGoodsTypesAdapter goodsTypesAdapter;
    private MaterialApplyGoodsDetailFrg goodsDetailFrg;
    private OrderListAdapter orderAdapter;
    /**
     * GrabBean copies that back the order list. It stays null until loadOrderDetails runs with at
     * least one order, so toggleOrderList checks its size before reading the first entry.
     */
    private ArrayList<GrabBean> grabBeans;

    @Override
    public int getLayoutId() {
        return R.layout.frg_write_off_orders;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.write_off_orders_title, true);

        BundleParamsBean params = BundleParamsBean.getParamsBean(getArguments());
        // Without parameters the screen closes before any view is set up.
        if (params == null) {
            finish();
            return;
        }

        noteInput = findView(R.id.et_note);

        orders = params.getObjectParam("orders",
                new TypeToken<ArrayList<WriteOffOrderBean>>() {}.getType());

        //init goods detail
        initGoodsDetail();

        goodTypesRecycler = findView(R.id.rv_good_types);
        goodTypesRecycler.setLayoutManager(new LinearLayoutManager(context));
        goodsTypesAdapter = new MaterialApplyGoodsTypesAdapter();
        goodsTypesAdapter.setOnItemClickListener(this);
        goodTypesRecycler.setAdapter(goodsTypesAdapter);

        orderRecycler = findView(R.id.rv_order_list);
        orderRecycler.setLayoutManager(new LinearLayoutManager(context));
        orderRecycler.setItemAnimator(null);
        orderAdapter = new OrderListAdapter();
        // The footer holds the expand and collapse control. It is created once and stays attached;
        // loadOrderDetails only toggles its inner layout.
        View footer = View.inflate(context, R.layout.view_write_off_order_foot, null);
        moreLayout = footer.findViewById(R.id.ll_more);
        seeMoreText = footer.findViewById(R.id.tv_see_more);
        seeMoreText.setOnClickListener(this);
        orderAdapter.addFooterView(footer);
        orderRecycler.setAdapter(orderAdapter);
        orderAdapter.setOnItemChildClickListener(this);
        loadOrderDetails();
        findView(R.id.tv_write_off_apply).setOnClickListener(this);
    }

    private void loadOrderDetails() {
        // With no orders there is no dialog, no request and no list content, and orderIds stays
        // empty.
        if (CollectionUtil.size(orders) == 0) {
            return;
        }

        showLoading(LOADING_DIALOG);
        grabBeans = new ArrayList<>();
        // Only the listed fields are copied. The order of grabBeans and orderIds follows the
        // argument list.
        for (WriteOffOrderBean bean : orders) {
            GrabBean grabBean = new GrabBean();
            grabBean.id = bean.id;
            grabBean.personName = bean.personName;
            grabBean.number = bean.number;
            grabBean.city = bean.city;
            grabBean.district = bean.district;
            grabBean.createTime = bean.createTime;
            grabBean.appointTime = bean.appointTime;
            grabBean.detailAddress = bean.detailAddress;
            grabBean.type = bean.type;
            grabBean.status = bean.status;
            grabBeans.add(grabBean);

            this.orderIds.add(bean.id);
        }

        // The expand control appears only with two or more orders, since a single order is already
        // fully shown when collapsed.
        if (CollectionUtil.size(grabBeans) > 1) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
        // Starts collapsed: one order is shown, and the footer label is set for expanding.
        toggleOrderList(false);
        MaterialWriteOffByOrderIdsReq req = new MaterialWriteOffByOrderIdsReq();
        req.orderIds = this.orderIds;
        req.targetUrl = ApiUrls.writeOffOrderMaterialInfoListUrl;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<MaterialWriteOffByOrderIdsRes>() {
            @Override
            public void onSuccess(MaterialWriteOffByOrderIdsRes result) {
                hideLoading();
                // A null or empty result leaves the type list and the detail child untouched.
                if (result != null && CollectionUtil.size(result.list) > 0) {
                    // Position 0 is highlighted here and its type is selected below, so the detail
                    // opens filtered on the first type.
                    goodsTypesAdapter.setSelectedPosition(0);
                    attachGoodsDetail();
                    if (goodsDetailFrg != null) {
                        goodsDetailFrg.setGoods(result.list);
                        // The type list is read from the detail fragment after setGoods has handed
                        // it the goods.
                        goodsTypesAdapter.setNewData(goodsDetailFrg.getTypeRepresentatives());
                        // Passes the type of the first representative, matching the position 0
                        // highlighted above.
                        goodsDetailFrg.selectType(goodsTypesAdapter.getItem(0).type);
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailure(int code, Object err) {
                hideLoading();
            }
        });
    }

    private void initGoodsDetail() {
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        goodsDetailFrg = new MaterialApplyGoodsDetailFrg();
        transaction.add(R.id.fl_goods_detail_container, goodsDetailFrg, "item_good_detail_container");
        // commitAllowingStateLoss lets the add go ahead even after state has been saved. A commit
        // is not executed at once, so a lookup by tag right after may not find the fragment yet.
        transaction.commitAllowingStateLoss();
    }

    /**
     * showAll true shows every order; false shows only the first. The footer label switches with
     * it.
     */
    private void toggleOrderList(boolean showAll) {
        if (showAll) {
            orderAdapter.setNewData(grabBeans);
            seeMoreText.setText("收起");
        } else {
            ArrayList<GrabBean> list = new ArrayList<>();
            // Guards the no-order case, so collapsing shows an empty list instead of reading
            // get(0) from nothing.
            if (CollectionUtil.size(grabBeans) > 0) {
                list.add(grabBeans.get(0));
            }
            orderAdapter.setNewData(list);
            seeMoreText.setText("查看更多");
        }
    }


    /**
     * Re-reads the detail fragment from the child manager by tag and stores it in the field. If
     * none is registered, a new one is added under the same tag; otherwise the existing one is
     * shown. Either way the field ends up pointing at the fragment the transaction uses.
     */
    private void attachGoodsDetail() {
        this.goodsDetailFrg = (MaterialApplyGoodsDetailFrg) getChildFragmentManager()
                .findFragmentByTag("item_good_detail_container");
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        if (this.goodsDetailFrg == null) {

            this.goodsDetailFrg = new MaterialApplyGoodsDetailFrg();
            transaction.add(R.id.fl_goods_detail_container, goodsDetailFrg, "item_good_detail_container");
        } else {
            transaction.show(goodsDetailFrg);
        }
        transaction.commitAllowingStateLoss();
    }

    private void submitApply() {

        // Returns before the loading dialog when no user is logged in.
        if (!UserSession.checkLogin(true)) {
            return;
        }

        showLoading(LOADING_DIALOG);
        ApplyWriteOffOrderReq req = new ApplyWriteOffOrderReq();
        req.targetUrl = ApiUrls.userMaterialWriteOffUrl;
        req.orderIds = this.orderIds;
        // Concatenating with an empty string sends the id as text.
        req.userId = "" + UserSession.getUserInfo().id;
        req.userName = UserSession.getUserInfo().nickName;
        String value = noteInput.getText().toString();
        // An empty note leaves common unset rather than sending an empty string.
        if (!TextUtils.isEmpty(value)) {
            req.common = value;
        }
        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                hideLoading();
                // Shows the server's message, then sets RESULT_OK on the host activity before this
                // screen closes, so a caller waiting for a result sees success.
                ToastUtils.showToast(context, result.message);
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                finish();
            }

            @Override
            public void onFailure(int code, Object err) {
                // On failure the screen stays open with its note kept; only the dialog is
                // dismissed.
                hideLoading();
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        // The cast assumes the adapter holds GrabBean items. getItem returns null for an
        // out-of-range position.
        GrabBean item = (GrabBean) orderAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (viewId == R.id.tv_go_grab_detail) {
            BundleParamsBean params = new BundleParamsBean();
            params.addParam("orderId", item.id);
            Class detailType = null;
            // Order types 1 to 4 each map to one detail screen; any other value opens nothing.
            if (item.getOrderType() == 1) {
                detailType = MyOrderCallEleDetailAct.class;
            } else if (item.getOrderType() == 2) {
                detailType = MyOrderEleExaminationDetailAct.class;
            } else if (item.getOrderType() == 3) {
                detailType = MyOrderEleInstallDetailAct.class;
            } else if (item.getOrderType() == 4) {
                detailType = MyOrderEleBaoDianDetailAct.class;
            }
            if (detailType == null) {
                return;
            }
            NavigationUtil.startPage(context, detailType, params);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_see_more) {
            // The current row count decides the direction: more than one row means the list is
            // expanded, so the tap collapses it. With three orders, a tap on 1 shown row expands
            // to 3, and the next tap collapses back to 1.
            if (CollectionUtil.size(orderAdapter.getData()) > 1) {
                toggleOrderList(false);
            } else {
                toggleOrderList(true);
            }
        } else if (id == R.id.tv_write_off_apply) {
            this.submitApply();
        }

        // Runs for every click that passed the fast-click check, after the branches above.
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Highlights the picked type, then filters the detail child to that item's type when the
        // child exists.
        goodsTypesAdapter.setSelectedPosition(position);
        if (goodsDetailFrg != null) {
            goodsDetailFrg.selectType(goodsTypesAdapter.getItem(position).type);
        }
    }
}
