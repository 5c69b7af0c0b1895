/*
 * Shows one material write-off application passed in the arguments as applyBean, and closes at
 * once when the bean is missing. Header fields come straight from the bean in bindApplyInfo, while
 * goods and linked orders come from a single request made with the bean's id. The response's
 * material list goes into the MaterialApplyGoodsDetailFrg child, whose type representatives fill
 * the goods-type list, and tapping a type filters the child. Orders start collapsed to the first
 * one, with a footer toggle that expands to all of them. Each order's detail button opens one of
 * four order detail activities, chosen by order type.
 */
package com.evvario.electrician.mine.writeoff;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialApplyGoodsTypesAdapter;
import com.evvario.electrician.common.adapter.OrderListAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.bean.MaterialApplyBean;
import com.evvario.electrician.common.bean.MaterialWriteOffInfoByIdReq;
import com.evvario.electrician.common.bean.MaterialWriteOffInfoByIdRes;
import com.evvario.electrician.mine.apply.MaterialApplyGoodsDetailFrg;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleBaoDianDetailAct;
import com.evvario.electrician.order.MyOrderEleExaminationDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;

import java.util.ArrayList;

public class MaterialWriteOffDetailFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private TextView codeView, organView, timeView, commonView, reasonView;
    private ImageView stateIcon;

    private RecyclerView goodTypesList, orderList;
    private TextView seeMoreView;
    private View moreLayout;

    private MaterialApplyGoodsTypesAdapter goodTypesAdapter;
    private OrderListAdapter orderAdapter;
    private MaterialApplyGoodsDetailFrg goodDetailFrg;
    /**
     * The application being shown. It is set once in initView from the arguments, and every later
     * step reads its id or header fields.
     */
    private MaterialApplyBean applyBean;

    @Override
    public int getLayoutId() {
        return R.layout.frg_material_write_off_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.material_write_off_manager_title, true);
        // Arguments arrive as BundleParamsBean data, and applyBean is read back as a
        // MaterialApplyBean object.
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        applyBean = paramsBean.getObjectParam("applyBean", MaterialApplyBean.class);
        // Without a bean there is no id to request, so the screen closes before any view is bound.
        if (applyBean == null) {
            finish();
            return;
        }

        codeView = findView(R.id.tv_apply_code);
        organView = findView(R.id.tv_apply_organ);
        timeView = findView(R.id.tv_apply_time);
        commonView = findView(R.id.tv_apply_common);
        stateIcon = findView(R.id.iv_apply_state);
        reasonView = findView(R.id.tv_reason);

        //物料类型
        goodTypesList = findView(R.id.rv_good_types);
        goodTypesList.setLayoutManager(new LinearLayoutManager(context));
        goodTypesAdapter = new MaterialApplyGoodsTypesAdapter();
        goodTypesAdapter.setOnItemClickListener(this);
        goodTypesList.setAdapter(goodTypesAdapter);
        //物料详情
        addGoodsDetailFragment();
        //绑定申请信息
        bindApplyInfo();
        //物料核销详情
        loadWriteOffInfo();
        //单列表
        orderList = findView(R.id.rv_order_list);
        orderList.setLayoutManager(new LinearLayoutManager(context));
        orderList.setItemAnimator(null);
        orderAdapter = new OrderListAdapter();
        View footerView = View.inflate(context, R.layout.view_write_off_order_foot, null);
        moreLayout = footerView.findViewById(R.id.ll_more);
        seeMoreView = footerView.findViewById(R.id.tv_see_more);
        seeMoreView.setOnClickListener(this);
        orderAdapter.addFooterView(footerView);
        orderList.setAdapter(orderAdapter);
        orderAdapter.setOnItemChildClickListener(this);
    }

    private void bindApplyInfo() {
        codeView.setText(applyBean.code);
        organView.setText(applyBean.userName);
        // createTime is formatted as year.month.day, then two spaces, then 24-hour time.
        timeView.setText(DateUtils.formatTimestamp(applyBean.createTime, "yyyy.MM.dd  HH:mm"));
        String common = applyBean.common;
        // An empty remark shows a fixed placeholder instead of a blank field. The reject reason
        // below is handled the same way.
        if (TextUtils.isEmpty(common)) common = "无备注";
        commonView.setText(common);
        // State 2 is the only case that shows the reason line, together with the reject icon.
        // States 1 and 0 set their own icons. Any other state hides the reason and leaves the icon
        // as the layout set it.
        if (applyBean.state == 2) {
            reasonView.setVisibility(View.VISIBLE);
            String reason = applyBean.rejectReason;
            if (TextUtils.isEmpty(reason)) reason = "未知原因";
            reasonView.setText(getString(R.string.meterial_apply_reject_reason, reason));
            stateIcon.setImageResource(R.mipmap.icon_material_apply_reject);
        } else {
            if (applyBean.state == 1) {
                stateIcon.setImageResource(R.mipmap.icon_material_apply_through);
            } else if (applyBean.state == 0) {
                stateIcon.setImageResource(R.mipmap.icon_material_apply_examine);
            }
            reasonView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the goods detail child under the tag that showGoodsDetail later looks up.
     * commitAllowingStateLoss lets the commit proceed even after the host state has been saved.
     */
    private void addGoodsDetailFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        goodDetailFrg = new MaterialApplyGoodsDetailFrg();
        ft.add(R.id.fl_goods_detail_container, goodDetailFrg, "item_good_detail_container");
        ft.commitAllowingStateLoss();
    }

    /**
     * Holds every order from the write-off response. showOrders shows either all of them or only
     * the first.
     */
    private ArrayList<GrabBean> allOrders;

    private void loadWriteOffInfo() {
        MaterialWriteOffInfoByIdReq req = new MaterialWriteOffInfoByIdReq();
        req.writeOffId = applyBean.id;
        req.targetUrl = ApiUrls.writeOffInfoUrl;
        // showFailMsg is false, so a failed request shows no message here, and onFailure only
        // dismisses the loading dialog.
        showLoading(LOADING_DIALOG);
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<MaterialWriteOffInfoByIdRes>() {
            @Override
            public void onSuccess(MaterialWriteOffInfoByIdRes res) {
                if (res != null) {
                    // Item 0 is marked selected, matching the selectType call on item 0 further
                    // down.
                    MaterialWriteOffDetailFrg.this.goodTypesAdapter.setSelectedPosition(0);
                    showGoodsDetail();
                    // The child receives the goods before the type list is filled, because the
                    // type list comes from the child's getTypeRepresentatives. With an empty
                    // material list, both the child and the type list keep their previous content.
                    if (goodDetailFrg != null && CollectionUtil.size(res.materialList) > 0) {
                        goodDetailFrg.setGoods(res.materialList);
                        goodTypesAdapter.setNewData(goodDetailFrg.getTypeRepresentatives());
                        goodDetailFrg.selectType(goodTypesAdapter.getItem(0).type);
                    }
                    allOrders = res.orderList;
                    // The expand footer appears only when there are at least two orders. With zero
                    // or one order, the collapsed and expanded views would be identical.
                    if (CollectionUtil.size(res.orderList) > 1) {
                        moreLayout.setVisibility(View.VISIBLE);
                    } else {
                        moreLayout.setVisibility(View.GONE);
                    }
                    showOrders(false);
                }
                // A null response skips all binding but still dismisses the loading dialog.
                hideLoading();
            }

            @Override
            public void onFailure(int errorCode, Object message) {
                hideLoading();
            }
        });
    }

    /**
     * Collapsed mode copies at most the first order into a new list, and shows an empty list when
     * there are no orders. Expanded mode hands allOrders to the adapter unchanged.
     */
    private void showOrders(boolean more) {
        if (more) {
            orderAdapter.setNewData(allOrders);
            seeMoreView.setText("收起");
        } else {
            ArrayList<GrabBean> data = new ArrayList<>();
            if (CollectionUtil.size(allOrders) > 0) {
                data.add(allOrders.get(0));
            }
            orderAdapter.setNewData(data);
            seeMoreView.setText("查看更多");
        }
    }

    /**
     * Looks up the tagged child first and adds a new one only when none is found, then shows it.
     * The reference found or created here replaces goodDetailFrg for all later calls.
     */
    private void showGoodsDetail() {
        goodDetailFrg = (MaterialApplyGoodsDetailFrg) getChildFragmentManager().findFragmentByTag("item_good_detail_container");
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (goodDetailFrg == null) {
            goodDetailFrg = new MaterialApplyGoodsDetailFrg();
            ft.add(R.id.fl_goods_detail_container, goodDetailFrg, "item_good_detail_container");
        } else {
            ft.show(goodDetailFrg);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_see_more) {
            // The current row count decides the direction. Example: with three orders, three
            // visible rows collapse to one, and one visible row expands to three.
            if (CollectionUtil.size(orderAdapter.getData()) > 1) {
                showOrders(false);
            } else {
                showOrders(true);
            }
        }
        super.onClick(v);
    }

    //物料选择
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The highlighted row and the child's filter are updated together. The child is skipped
        // while no reference is held.
        goodTypesAdapter.setSelectedPosition(position);
        if (goodDetailFrg != null) {
            goodDetailFrg.selectType(goodTypesAdapter.getItem(position).type);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // The item is cast to GrabBean, and a null item ends the handler.
        GrabBean item = (GrabBean) orderAdapter.getItem(position);
        if (item == null) return;
        if (id == R.id.tv_go_grab_detail) {
            BundleParamsBean paramsBean = new BundleParamsBean();
            paramsBean.addParam("orderId", item.id);
            Class cls = null;
            // Order types 1 to 4 map, in order, to the MyOrderCallEleDetailAct,
            // MyOrderEleExaminationDetailAct, MyOrderEleInstallDetailAct and
            // MyOrderEleBaoDianDetailAct activities. Any other type leaves cls null, so nothing
            // opens.
            if (item.getOrderType() == 1) {
                cls = MyOrderCallEleDetailAct.class;
            } else if (item.getOrderType() == 2) {
                cls = MyOrderEleExaminationDetailAct.class;
            } else if (item.getOrderType() == 3) {
                cls = MyOrderEleInstallDetailAct.class;
            } else if (item.getOrderType() == 4) {
                cls = MyOrderEleBaoDianDetailAct.class;
            }
            if (cls == null) return;
            NavigationUtil.startPage(context, cls, paramsBean);
        }
    }
}
