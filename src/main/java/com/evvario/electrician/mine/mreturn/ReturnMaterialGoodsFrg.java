/*
 * Drives the material return screen: the user picks a business type, browses returnable goods
 * grouped by material type, and submits a return. The business list is fetched on the first tap
 * and cached in serverInfos. Picking an entry calls loadGoods, which hands the goods to the child
 * ReturnMaterialGoodsDetailFrg and fills the type list with that child's type headers. Tapping a
 * type calls selectType on the child, and the commit button reads the child's selected goods and
 * posts them with the optional note. When the post succeeds, the host activity gets RESULT_OK and
 * the screen closes.
 */
package com.evvario.electrician.mine.mreturn;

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
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.ToastUtils;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ApplyMaterialGoodsTypesAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseRequest;
import com.evvario.electrician.common.bean.ApplyMaterialGoodsReq;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.evvario.electrician.common.bean.MaterialServerRes;
import com.evvario.electrician.common.bean.ServerMaterialGoodsRes;
import com.evvario.electrician.common.bean.ServerReturnMaterialGoodsReq;
import com.evvario.electrician.common.dialog.ChooseArrayValueDialog;
import com.evvario.electrician.common.dictionary.UserSession;

import java.util.ArrayList;

/**
 * 退货页
 */
public class ReturnMaterialGoodsFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemClickListener {
    private TextView businessTypeText;
    private EditText noteEdit;

    private RecyclerView typesRecyclerView;
    private ApplyMaterialGoodsTypesAdapter typesAdapter;

    /**
     * Business types from the server list call; null until the first successful fetch, then reused
     * for every later dialog.
     */
    private ArrayList<MaterialServerRes.ServerInfo> serverInfos;

    /**
     * emptyView covers the goods area when a service has no goods; emptyContentView starts hidden
     * and is made visible along with it.
     */
    private View emptyView, emptyContentView;

    /**
     * Created in initView. attachDetailFragment replaces it with whatever the child manager holds
     * under the tag.
     */
    private ReturnMaterialGoodsDetailFrg detailFragment;

    @Override
    public int getLayoutId() {
        return R.layout.frg_return_material_goods;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle(R.string.material_retrun_manager_title, true);

        // 选择业务
        findView(R.id.ll_apply_business).setOnClickListener(this);
        noteEdit = findView(R.id.et_note);
        businessTypeText = findView(R.id.tv_apply_business);

        findView(R.id.tv_apply_commit).setOnClickListener(this);

        emptyView = findView(R.id.ll_empty);
        emptyContentView = findView(R.id.ll_empty_content);
        emptyContentView.setVisibility(View.GONE);

        typesRecyclerView = findView(R.id.rv_good_types);
        typesRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        typesAdapter  = new ApplyMaterialGoodsTypesAdapter();
        typesAdapter.setOnItemClickListener(this);
        typesRecyclerView.setAdapter(typesAdapter);

        // The child is added before any goods are loaded, so it is normally registered by the time
        // loadGoods gets its reply.
        addDetailFragment();
    }

    private void addDetailFragment() {
        FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        detailFragment = new ReturnMaterialGoodsDetailFrg();
        // The tag lets attachDetailFragment find this same instance later instead of adding a
        // second one.
        ft.add(R.id.fl_goods_detail_container, detailFragment, "item_good_detail_container");

        // commitAllowingStateLoss does not throw if the fragment state has already been saved, but
        // in that case the transaction may be lost when the state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any case runs, and super.onClick is not reached for
        // them either.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_apply_business: {
                showServerDialog();
                break;
            }
            case R.id.tv_apply_commit: {
                ArrayList<MaterialGoodsBean> selectedGoods = null;
                if (detailFragment != null) {
                    selectedGoods = detailFragment.getSelectedGoods();
                }
                // An empty selection covers both a null list, when nothing has been pressed since
                // setGoods, and a list whose entries were all reduced back to zero and removed.
                if (CollectionUtil.size(selectedGoods) == 0) {
                    ToastUtils.showToast(context, R.string.material_return_null_goods);
                    return;
                }
                submitReturn(selectedGoods);
                break;
            }
        }
        super.onClick(v);
    }

    private void requestServerInfos() {
        showLoading(LOADING_DIALOG);
        AppBaseRequest request = new AppBaseRequest();
        request.targetUrl = ApiUrls.serverListUrl;
        HttpClient.getInstance().request(context, request, new HttpCallback<MaterialServerRes>() {
            @Override
            public void onSuccess(MaterialServerRes result) throws Exception {
                hideLoading();

                // A null result keeps whatever list was already cached.
                if (result != null) {
                    serverInfos = result.result;
                }
                // The dialog opens only for a non-empty list. showServerDialog fetches again
                // whenever the list is empty, so an empty reply ends the chain here instead of
                // requesting over and over.
                if (CollectionUtil.size(serverInfos) > 0) {
                    showServerDialog();
                }
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                // A failure only closes the loading dialog; serverInfos is still empty, so the
                // next tap on the business row fetches again.
                hideLoading();
            }
        });
    }

    private void showServerDialog() {
        // The first tap has no cached list and goes to requestServerInfos, which calls this method
        // again once the list arrives.
        if (CollectionUtil.size(serverInfos) > 0) {
            ChooseArrayValueDialog
                    .newInstance("选择业务类型", serverInfos,
                            new ChooseArrayValueDialog.OnArrayValueChosenListener<MaterialServerRes.ServerInfo>() {
                                @Override
                                public void onPick(int position, MaterialServerRes.ServerInfo value) {
                                    // Choosing a business shows its name and replaces the goods
                                    // list with that service's goods.
                                    businessTypeText.setText(value.name);
                                    loadGoods(value.id);
                                }
                            })
                    .showDialog(getFragmentManager(), "server_dialog");
        } else {
            requestServerInfos();
        }
    }

    private void loadGoods(String serverId) {
        if (!UserSession.checkLogin(true)) {
            return;
        }
        showLoading(LOADING_DIALOG);
        ServerReturnMaterialGoodsReq req = new ServerReturnMaterialGoodsReq();
        req.serviceId = serverId;
        // Concatenating with an empty string sends whatever getUserId returns as its text form.
        req.userId = "" + UserSession.getUserId();
        req.targetUrl = ApiUrls.revertMaterialListUrl;
        req.showFailMsg = false;
        HttpClient.getInstance().request(context, req, new HttpCallback<ServerMaterialGoodsRes>() {
            @Override
            public void onSuccess(ServerMaterialGoodsRes result) throws Exception {
                hideLoading();
                if (result != null && CollectionUtil.size(result.list) > 0) {
                    // The order of these steps matters. The child must be found or added first,
                    // and setGoods must run before getTypeHeaders is read. The first type is then
                    // opened, so the detail list matches the highlighted row 0. Example: goods of
                    // types P and Q give a two-row type list with P highlighted and P's goods
                    // shown.
                    typesAdapter.setSelectedPosition(0);
                    attachDetailFragment();
                    if (detailFragment != null) {
                        detailFragment.setGoods(result.list);
                        typesAdapter.setNewData(detailFragment.getTypeHeaders());
                        detailFragment.selectType(typesAdapter.getItem(0).type);
                    }
                    emptyView.setVisibility(View.GONE);
                } else {
                    // Passing an empty list clears the child's grouping and selection, so goods
                    // picked for an earlier service are not kept in its selection.
                    if (detailFragment != null) {
                        detailFragment.setGoods(new ArrayList<>());
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    emptyContentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                hideLoading();
            }
        });
    }

    private void attachDetailFragment() {
        // Looks up the child by the tag used in addDetailFragment. A new child is added only when
        // none is registered; otherwise the existing one is shown.
        detailFragment = (ReturnMaterialGoodsDetailFrg)getChildFragmentManager().findFragmentByTag("item_good_detail_container");
        FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if (detailFragment == null) {
            detailFragment = new ReturnMaterialGoodsDetailFrg();
            ft.add(R.id.fl_goods_detail_container, detailFragment, "item_good_detail_container");
        } else {
            ft.show(detailFragment);
        }
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Picked amounts are stored on the child's good objects, so switching to another type and
        // back keeps them.
        typesAdapter.setSelectedPosition(position);
        if (detailFragment != null) {
            detailFragment.selectType(typesAdapter.getItem(position).type);
        }
    }

    private void submitReturn(ArrayList<MaterialGoodsBean> selectedGoods) {
        if (!UserSession.checkLogin(true)) {
            return;
        }

        showLoading(LOADING_DIALOG);
        ApplyMaterialGoodsReq req = new ApplyMaterialGoodsReq();
        req.targetUrl = ApiUrls.userMaterialRevertUrl;

        ArrayList<ApplyMaterialGoodsReq.MaterialInfo> materials = new ArrayList<>();
        // Each selected good becomes one entry, with goodId as id and the picked amount as a
        // string count. Example: goodId "12" with amount 3 is sent as id "12", num "3".
        for (MaterialGoodsBean item : selectedGoods) {
            ApplyMaterialGoodsReq.MaterialInfo materialInfo = new ApplyMaterialGoodsReq.MaterialInfo();
            materialInfo.id = item.goodId;
            materialInfo.num = "" + item.amount;
            materials.add(materialInfo);
        }
        String note = noteEdit.getText().toString();
        // An empty note leaves req.common unset rather than sending an empty string.
        if (!TextUtils.isEmpty(note)) {
            req.common = note;
        }
        req.materials = materials;
        // The id and name here come from the stored user info, whereas loadGoods uses getUserId.
        req.userId = "" + UserSession.getUserInfo().id;
        req.userName = UserSession.getUserInfo().nickName;

        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                hideLoading();
                ToastUtils.showToast(context, result.message);
                // getActivity can be null if the fragment was detached while the request ran; the
                // result is then not set, but finish is still called.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                finish();
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                // On failure the selection and note stay in place, so the user can submit again.
                hideLoading();
            }
        });
    }
}
