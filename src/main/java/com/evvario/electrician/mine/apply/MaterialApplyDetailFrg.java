/*
 * Shows one past material application, passed in the arguments under "applyBean": its code,
 * organisation, creation time, note, state and, when rejected, the reason. Its goods are loaded
 * from the server by application id and handed to a child MaterialApplyGoodsDetailFrg. The child's
 * per-type representatives fill the type list, and tapping a type calls selectType on the child.
 * initView binds the header fields first and then starts the goods load.
 */
package com.evvario.electrician.mine.apply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.MaterialApplyGoodsTypesAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.MaterialApplyBean;
import com.evvario.electrician.common.bean.MaterialApplyGoodsBean;
import com.evvario.electrician.common.bean.MaterialInfoByIdReq;
import com.evvario.electrician.common.bean.MaterialInfoByIdRes;

public class MaterialApplyDetailFrg extends AppBaseFrg
        implements BaseQuickAdapter.OnItemClickListener {

    private ImageView stateIcon;
    private TextView codeText, organText, timeText, commonText, reasonText;
    private RecyclerView typesList;
    private MaterialApplyGoodsTypesAdapter typesAdapter;
    private MaterialApplyGoodsDetailFrg detailFragment;
    /**
     * Application shown on this screen. The screen closes at startup if it is missing.
     */
    private MaterialApplyBean applyBean;

    @Override
    public int getLayoutId() {
        return R.layout.frg_material_apply_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);

        initTitle(R.string.material_apply_manager_title, true);

        BundleParamsBean params = BundleParamsBean.getParamsBean(getArguments());
        applyBean = params.getObjectParam("applyBean", MaterialApplyBean.class);
        // Returns before any view lookup or load, so bindApply and loadGoods never run with a null
        // applyBean.
        if (applyBean == null) {
            finish();
            return;
        }

        codeText = findView(R.id.tv_apply_code);
        organText = findView(R.id.tv_apply_organ);
        timeText = findView(R.id.tv_apply_time);
        commonText = findView(R.id.tv_apply_common);
        stateIcon = findView(R.id.iv_apply_state);
        reasonText = findView(R.id.tv_reason);

        typesList = findView(R.id.rv_good_types);
        typesList.setLayoutManager(new LinearLayoutManager(context));
        typesAdapter = new MaterialApplyGoodsTypesAdapter();
        typesAdapter.setOnItemClickListener(this);
        typesList.setAdapter(typesAdapter);

        addDetailFragment();

        bindApply();
        loadGoods();
    }

    private void bindApply() {
        codeText.setText(applyBean.code);
        organText.setText(applyBean.organName);
        // createTime goes through DateUtils.formatTimestamp with a year.month.day pattern followed
        // by two spaces and a 24-hour time.
        timeText.setText(DateUtils.formatTimestamp(applyBean.createTime, "yyyy.MM.dd  HH:mm"));

        String common = applyBean.common;
        // An empty note shows fallback text instead.
        if (TextUtils.isEmpty(common)) common = "无备注";
        commonText.setText(common);

        // State 2 shows the reject icon and the reason. States 1 and 0 each set their own icon and
        // hide the reason. Any other state hides the reason and leaves the icon as the layout set
        // it.
        if (applyBean.state == 2) {
            reasonText.setVisibility(View.VISIBLE);

            String reason = applyBean.rejectReason;
            // An empty reason is replaced by fallback text before it is placed into the string
            // resource.
            if (TextUtils.isEmpty(reason)) reason = "未知原因";
            reasonText.setText(getString(R.string.meterial_apply_reject_reason, reason));

            stateIcon.setImageResource(R.mipmap.icon_material_apply_reject);

        } else {
            if (applyBean.state == 1) {
                stateIcon.setImageResource(R.mipmap.icon_material_apply_through);
            } else if (applyBean.state == 0) {
                stateIcon.setImageResource(R.mipmap.icon_material_apply_examine);
            }
            reasonText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the child at startup so it has run initView by the time the goods arrive.
     */
    private void addDetailFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        detailFragment = new MaterialApplyGoodsDetailFrg();
        transaction.add(R.id.fl_goods_detail_container,
                detailFragment, "item_good_detail_container");
        transaction.commitAllowingStateLoss();
    }

    private void loadGoods() {
        MaterialInfoByIdReq req = new MaterialInfoByIdReq();
        req.conditions.applyId = applyBean.id;
        req.targetUrl = ApiUrls.userMaterialApplyInfoPageUrl;

        showLoading(LOADING_PAGE);

        // Only the first page of up to 100 records is requested, so an application with more
        // records shows the first 100.
        req.pageNo = 1;
        req.pageSize = 100;
        req.showFailMsg = false;

        HttpClient.getInstance().request(getContext(), req, new HttpCallback<MaterialInfoByIdRes>() {
            @Override
            public void onSuccess(MaterialInfoByIdRes res) {
                // A null or empty response leaves the types list empty. A failure only closes the
                // loading page.
                if (res != null && CollectionUtil.size(res.records) > 0) {
                    // Order matters here. The child needs its grouping from setGoods before
                    // selectType runs on the first type found in the records.
                    typesAdapter.setSelectedPosition(0);
                    attachDetailFragment();
                    if (detailFragment != null) {
                        detailFragment.setGoods(res.records);
                        typesAdapter.setNewData(detailFragment.getTypeRepresentatives());
                        detailFragment.selectType(typesAdapter.getItem(0).type);
                    }
                }
                // On success, loading is hidden only after the views are updated.
                hideLoading();
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Reuses the detail fragment found by tag and shows it; a new instance is added only when none
     * is found. selectType returns early until that fragment has run initView.
     */
    private void attachDetailFragment() {
        detailFragment =
                (MaterialApplyGoodsDetailFrg) getChildFragmentManager().findFragmentByTag("item_good_detail_container");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (detailFragment == null) {
            detailFragment = new MaterialApplyGoodsDetailFrg();
            transaction.add(R.id.fl_goods_detail_container,
                    detailFragment, "item_good_detail_container");
        } else {
            transaction.show(detailFragment);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Highlights the tapped type and asks the child to show it. Picking the type already shown
        // changes nothing in the child.
        typesAdapter.setSelectedPosition(position);
        if (detailFragment != null) {
            detailFragment.selectType(typesAdapter.getItem(position).type);
        }
    }

}
