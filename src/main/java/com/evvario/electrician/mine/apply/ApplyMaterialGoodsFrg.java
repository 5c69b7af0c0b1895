/*
 * Lets the user apply for materials: pick a business type, browse goods by type, set quantities
 * and submit. Tapping the business row opens a choice dialog, and when no business list is held
 * yet it is fetched from the server first. Picking a business loads that service's goods into a
 * child ApplyMaterialGoodsDetailFrg through setGoods, fills the type list from the child's
 * representatives and selects the first type. Taps on a type call selectType on the child.
 * Submitting sends the child's selected goods with the note and user details, and on success
 * returns RESULT_OK to the host activity and closes.
 */
package com.evvario.electrician.mine.apply;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ApplyMaterialGoodsTypesAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseRequest;
import com.evvario.electrician.common.bean.ApplyMaterialGoodsReq;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.evvario.electrician.common.bean.MaterialServerRes;
import com.evvario.electrician.common.bean.ServerMaterialGoodsReq;
import com.evvario.electrician.common.bean.ServerMaterialGoodsRes;
import com.evvario.electrician.common.dialog.ChooseArrayValueDialog;
import com.evvario.electrician.common.dictionary.UserSession;

import java.util.ArrayList;

public class ApplyMaterialGoodsFrg extends AppBaseFrg
        implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView typesList;

    private ApplyMaterialGoodsTypesAdapter typesAdapter;

    /**
     * emptyContent starts hidden and is shown only after a goods load returns nothing.
     */
    private View emptyView, emptyContent;
    private TextView businessText;
    private EditText noteInput;
    /**
     * Child fragment kept under the tag "item_good_detail_container". attachDetailFragment
     * replaces it with whatever instance the child manager holds under that tag.
     */
    private ApplyMaterialGoodsDetailFrg detailFragment;
    /**
     * Business types from the server. It is null until the first successful fetch and is reused by
     * later dialogs.
     */
    private ArrayList<MaterialServerRes.ServerInfo> serverInfos;

    @Override
    public int getLayoutId() {
        return R.layout.frg_apply_material_goods;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);

        initTitle(R.string.material_apply_manager_title, true);

        noteInput = findView(R.id.et_note);

        View applyBusiness = findView(R.id.ll_apply_business);
        applyBusiness.setOnClickListener(this);
        businessText = findView(R.id.tv_apply_business);

        TextView commitText = findView(R.id.tv_apply_commit);
        commitText.setOnClickListener(this);

        emptyView = findView(R.id.ll_empty);
        emptyContent = findView(R.id.ll_empty_content);
        emptyContent.setVisibility(View.GONE);

        typesList = findView(R.id.rv_good_types);
        typesList.setLayoutManager(new LinearLayoutManager(context));
        typesAdapter = new ApplyMaterialGoodsTypesAdapter();
        typesAdapter.setOnItemClickListener(this);
        typesList.setAdapter(typesAdapter);

        // Adds the child at startup so it can run initView before any goods arrive.
        addDetailFragment();

    }

    private void addDetailFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        detailFragment = new ApplyMaterialGoodsDetailFrg();
        transaction.add(R.id.fl_goods_detail_container,
                detailFragment, "item_good_detail_container");
        // commitAllowingStateLoss does not throw if the state is already saved, and like commit it
        // is carried out asynchronously.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped before either action runs.
        if (ClickUtils.isFastClick()) return;

        int id = v.getId();
        if (id == R.id.ll_apply_business) {
            showBusinessDialog();
        } else if (id == R.id.tv_apply_commit) {
            // The selection stays null if there is no child, which the size check below treats as
            // nothing chosen.
            ArrayList<MaterialGoodsBean> selectedGoods = null;
            if (detailFragment != null) {
                selectedGoods = detailFragment.getSelectedGoods();
            }

            // An empty selection shows a toast and sends nothing.
            if (CollectionUtil.size(selectedGoods) == 0) {
                ToastUtils.showToast(context, R.string.material_apply_null_goods);
                return;
            }

            submitApply(selectedGoods);
        }

        super.onClick(v);
    }

    /**
     * Shows a loading dialog while the business list is requested. A failure only hides the
     * loading again.
     */
    private void fetchBusinessTypes() {
        showLoading(LOADING_DIALOG);
        AppBaseRequest req = new AppBaseRequest();
        req.targetUrl = ApiUrls.serverListUrl;
        HttpClient.getInstance().request(context, req, new HttpCallback<MaterialServerRes>() {
            @Override
            public void onSuccess(MaterialServerRes result) throws Exception {
                hideLoading();

                // A null result leaves the earlier serverInfos in place.
                if (result != null) {
                    serverInfos = result.result;
                }

                // showBusinessDialog calls back here only when the list is empty, so this check
                // stops the two methods from calling each other in a loop.
                if (CollectionUtil.size(serverInfos) > 0) {
                    showBusinessDialog();
                }
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    private void showBusinessDialog() {
        if (CollectionUtil.size(serverInfos) > 0) {
            ChooseArrayValueDialog.newInstance("选择业务类型",
                    serverInfos,
                    new ChooseArrayValueDialog.OnArrayValueChosenListener<MaterialServerRes.ServerInfo>() {

                        @Override
                        public void onPick(int position, MaterialServerRes.ServerInfo info) {
                            businessText.setText(info.name);
                            // The picked business's id chooses which goods to load, and its name
                            // is shown on the business row.
                            fetchGoodsByService(info.id);
                        }
                    })
                    .showDialog(getFragmentManager(), "server_dialog");
        } else {
            fetchBusinessTypes();
        }

    }

    private void fetchGoodsByService(String id) {
        showLoading(LOADING_DIALOG);

        ServerMaterialGoodsReq req = new ServerMaterialGoodsReq();
        req.serviceId = id;
        req.targetUrl = ApiUrls.applyMaterialListUrl;
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<ServerMaterialGoodsRes>() {
            @Override
            public void onSuccess(ServerMaterialGoodsRes res) throws Exception {
                hideLoading();

                if (res != null && CollectionUtil.size(res.list) > 0) {
                    // Order matters here. The child needs its grouping from setGoods before
                    // selectType runs, and item 0 is the first type found in the response.
                    typesAdapter.setSelectedPosition(0);
                    attachDetailFragment();
                    if (detailFragment != null) {
                        detailFragment.setGoods(res.list);
                        typesAdapter.setNewData(detailFragment.getTypeRepresentatives());
                        detailFragment.selectType(typesAdapter.getItem(0).type);
                    }

                    emptyView.setVisibility(View.GONE);
                } else {
                    if (detailFragment != null) {
                        // Clearing the child also drops its selected goods, so a commit made
                        // without new picks shows the empty-selection toast.
                        detailFragment.setGoods(new ArrayList<>());
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    emptyContent.setVisibility(View.VISIBLE);
                }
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
                (ApplyMaterialGoodsDetailFrg) getChildFragmentManager().findFragmentByTag("item_good_detail_container");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (detailFragment == null) {
            detailFragment = new ApplyMaterialGoodsDetailFrg();
            transaction.add(R.id.fl_goods_detail_container,
                    detailFragment, "item_good_detail_container");
        } else {
            // An instance found by tag is kept and shown rather than replaced.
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

    private void submitApply(ArrayList<MaterialGoodsBean> selectedGoods) {
        // Stops here when UserSession.checkLogin reports no logged-in user.
        if (!UserSession.checkLogin(true)) {
            return;
        }

        showLoading(LOADING_DIALOG);

        ApplyMaterialGoodsReq req = new ApplyMaterialGoodsReq();
        req.targetUrl = ApiUrls.userMaterialApplyUrl;

        ArrayList<ApplyMaterialGoodsReq.MaterialInfo> materials = new ArrayList<>();
        for (MaterialGoodsBean good : selectedGoods) {
            ApplyMaterialGoodsReq.MaterialInfo material = new ApplyMaterialGoodsReq.MaterialInfo();
            material.id = good.goodId;
            // Amounts are sent as decimal strings, for example 3 becomes "3".
            material.num = good.amount + "";
            materials.add(material);
        }
        String note = noteInput.getText().toString();
        // A blank note leaves req.common unset.
        if (!TextUtils.isEmpty(note)) {
            req.common = note;
        }

        req.materials = materials;
        // The numeric user id is sent as a string, for example 42 becomes "42".
        req.userId = UserSession.getUserInfo().id + "";
        req.userName = UserSession.getUserInfo().nickName;

        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult res) throws Exception {
                // 提交成功
                ToastUtils.showToast(context, res.message);

                hideLoading();

                if (getActivity() != null) {
                    // RESULT_OK tells the activity that opened this screen that the application
                    // was sent.
                    getActivity().setResult(Activity.RESULT_OK);
                }

                finish();
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                // On failure the screen stays open and the child keeps its selections.
                hideLoading();
            }
        });
    }
}
