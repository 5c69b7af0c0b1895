/*
 * Shows one material return record. Its header fields come straight from the "applyBean" argument,
 * and its items are fetched from the server by the record's id. A child detail fragment is
 * attached first; the response then fills a list of item types and passes the records to that
 * fragment. Tapping a type asks the fragment to show that type. Status 0, 1 and 2 choose the
 * status icon, and 2 also shows the rejection reason.
 */
package com.evvario.electrician.mine.mreturn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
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
import com.evvario.electrician.common.bean.MaterialInfoByIdRes;
import com.evvario.electrician.common.bean.MaterialReturnInfoByIdReq;
import com.evvario.electrician.mine.apply.MaterialApplyGoodsDetailFrg;

public class MaterialReturnDetailFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Record passed in as "applyBean". Every header field and the detail request read from it, so
     * the screen closes at once when it is missing.
     */
    private MaterialApplyBean applyBean;
    private TextView codeText, organText, timeText, commonText, reasonText;
    private ImageView stateImage;
    //物资类型（代表物资）
    private RecyclerView goodTypesList;
    private MaterialApplyGoodsTypesAdapter goodTypesAdapter;
    /**
     * Child fragment that shows item details. showGoodDetailFragment reassigns it to whatever
     * instance the child manager holds under its tag.
     */
    private MaterialApplyGoodsDetailFrg goodDetailFrg;

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        initTitle(R.string.material_retrun_manager_title, true);
        applyBean = BundleParamsBean.getParamsBean(getArguments()).
                getObjectParam("applyBean", MaterialApplyBean.class);
        if (applyBean == null) {
            finish();
            return;
        }
        codeText = findView(R.id.tv_apply_code);
        organText = findView(R.id.tv_apply_organ);
        timeText = findView(R.id.tv_apply_time);
        commonText = findView(R.id.tv_apply_common);
        stateImage = findView(R.id.iv_apply_state);
        reasonText = findView(R.id.tv_reason);
        goodTypesList = findView(R.id.rv_good_types);
        goodTypesList.setLayoutManager(new LinearLayoutManager(context));
        goodTypesAdapter = new MaterialApplyGoodsTypesAdapter();
        goodTypesAdapter.setOnItemClickListener(this);
        goodTypesList.setAdapter(goodTypesAdapter);

        // The detail fragment is added before the request starts, so that showGoodDetailFragment
        // finds an existing one by tag instead of creating it.
        addGoodDetailFragment();
        bindApplyInfo();
        loadReturnDetail();
    }


    private void bindApplyInfo() {
        codeText.setText(applyBean.code);
        organText.setText(applyBean.organName);
        timeText.setText(DateUtils.formatTimestamp(applyBean.createTime, "yyyy.MM.dd  HH:mm"));
        // An empty remark is shown as a fixed placeholder text.
        String common = applyBean.common;
        if (TextUtils.isEmpty(common)) {
            common = "无备注";
        }
        commonText.setText(common);

        // State 2 shows the rejection reason, with a placeholder when it is empty, and the
        // rejected icon. States 1 and 0 only set their own icons. Any other value keeps the
        // layout's icon. Every state except 2 hides the reason line.
        if (applyBean.state == 2) {
            //审核未通过
            reasonText.setVisibility(View.VISIBLE);
            String reason = applyBean.rejectReason;
            if (TextUtils.isEmpty(reason)) {
                reason = "未知原因";
            }
            reasonText.setText(getString(R.string.meterial_apply_reject_reason, reason));
            stateImage.setImageResource(R.mipmap.icon_material_apply_reject);
        } else {
            if (applyBean.state == 1) {
                //审核成功
                stateImage.setImageResource(R.mipmap.icon_material_apply_through);
            } else if (applyBean.state == 0) {
                //审核中
                stateImage.setImageResource(R.mipmap.icon_material_apply_examine);
            }
            reasonText.setVisibility(View.GONE);
        }
    }

    private void addGoodDetailFragment() {
        final FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        goodDetailFrg = new MaterialApplyGoodsDetailFrg();
        ft.add(R.id.fl_goods_detail_container, goodDetailFrg, "item_good_detail_container");
        // commitAllowingStateLoss lets the add go through even after the host's state was saved,
        // at the cost that the change may be lost on restore.
        ft.commitAllowingStateLoss();

    }

    private void loadReturnDetail() {
        MaterialReturnInfoByIdReq req = new MaterialReturnInfoByIdReq();
        // Items are requested by the return's id as page 1, and failure messages are suppressed.
        req.conditions.revertId = applyBean.id;
        req.targetUrl = ApiUrls.userMaterialRevertInfoPageUrl;
        showLoading(LOADING_DIALOG);
        req.pageNo = 1;
        req.pageSize = -1;
        req.showFailMsg = false;
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<MaterialInfoByIdRes>() {
            @Override
            public void onSuccess(MaterialInfoByIdRes bodyEntity) {
                // Nothing is shown for a null body or an empty record list; the loading indicator
                // is hidden in every case.
                if (bodyEntity != null && CollectionUtil.size(bodyEntity.records) > 0) {
                    goodTypesAdapter.setNewData(bodyEntity.records);
                    goodTypesAdapter.setSelectedPosition(0);
                    showGoodDetailFragment();
                    if (goodDetailFrg != null) {
                        goodDetailFrg.setGoods(bodyEntity.records);
                        // The adapter first gets the raw records. It is then refilled with one
                        // representative per type from the detail fragment, and the first type is
                        // selected so the details show it.
                        goodTypesAdapter.setNewData(goodDetailFrg.getTypeRepresentatives());
                        goodDetailFrg.selectType(
                                goodTypesAdapter.getItem(0).type);
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailure(int code, Object obj) {
                hideLoading();
            }
        });
    }

    private void showGoodDetailFragment() {
        // Looks the detail fragment up by its tag. If none is attached, a new one is added;
        // otherwise the existing one is made visible.
        goodDetailFrg = (MaterialApplyGoodsDetailFrg) getChildFragmentManager().
                findFragmentByTag("item_good_detail_container");
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (goodDetailFrg == null) {
            goodDetailFrg = new MaterialApplyGoodsDetailFrg();
            ft.add(R.id.fl_goods_detail_container, goodDetailFrg, "item_good_detail_container");
        } else {
            ft.show(goodDetailFrg);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Highlights the tapped type and tells the detail fragment to show that type's items.
        goodTypesAdapter.setSelectedPosition(position);
        if (goodDetailFrg != null) {
            goodDetailFrg.selectType(goodTypesAdapter.getItem(position).type);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.frg_material_return_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

}
