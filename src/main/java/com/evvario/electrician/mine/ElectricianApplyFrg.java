/*
 * Collects an electrician application (name, ID number, front and back ID photos, organisation,
 * service provider, role, an optional certificate number and business types) and sends it to an
 * add or update endpoint. When the arguments carry an existing application in applyInfo, the form
 * is prefilled, and a checkStatus() of 1 locks it against edits and resubmission. The organisation
 * comes either from a location-based picker activity returning under request 10001 or from a
 * dialog built from a fetched organisation list grouped by supId. Either way, onOrganSelected
 * stores it and rebuilds the business-type grid. Photos are taken or picked, uploaded, and the
 * returned URL is stored for the side recorded in picType.
 */
package com.evvario.electrician.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CameraUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.ImageUtils;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.StorageUtils;
import com.evvario.electrician.App;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ElectricianTypeAdapter;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.bean.CheckElectricianInfo;
import com.evvario.electrician.common.bean.ElectricianApplyReq;
import com.evvario.electrician.common.bean.ElectricianOrganReq;
import com.evvario.electrician.common.bean.ElectricianOrganRes;
import com.evvario.electrician.common.bean.ElectricianServerProviderRes;
import com.evvario.electrician.common.bean.ElectricianTypeRes;
import com.evvario.electrician.common.bean.MyOrderTabBean;
import com.evvario.electrician.common.bean.OrganInfoRes;
import com.evvario.electrician.common.dialog.ChooseArrayValueDialog;
import com.evvario.electrician.common.dialog.ChoosePicDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.ImageBatchUploader;
import com.evvario.electrician.common.dictionary.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电工申请
 */

public class ElectricianApplyFrg extends AppBaseFrg implements ElectricianApplyOrganDialog.OrganSelectListener {

    private ImageView frontPicView, backPicView;
    private Button submitButton;
    /**
     * Names of the business types currently selected in the grid. Grid clicks toggle them,
     * fillApplyInfo replaces the list with applyInfo's own list, and onOrganSelected clears it;
     * submit requires at least one.
     */
    private ArrayList<String> businessTypes = new ArrayList<>();
    /**
     * Remote URLs of the uploaded ID photos, or of the photos prefilled from applyInfo; submit
     * refuses to proceed while either is empty.
     */
    private String idCardPhotoUrl, idCardPhotoBackUrl;
    /**
     * Which photo slot an upload fills: 1 for front, 2 for back. onClick sets it before the picker
     * opens, and the upload callback reads it only when the upload finishes.
     */
    private int picType;
    private EditText nameEdit, certEdit, elsNumEdit;
    private View elsNumLayout, typeLayout;
    private TextView organText, reasonText;
    /**
     * Chosen organisation; stays null until one is picked or fillApplyInfo builds one from
     * applyInfo. It gates the service-provider query and submit, and its thirdFlag decides whether
     * a certificate number is required.
     */
    private ElectricianOrganRes.OrganInfo selectedOrgan;
    /**
     * Organisations keyed by supId, filled by processOrgans after the first successful fetch so
     * later dialogs reuse it without another request.
     */
    private HashMap<Integer, ArrayList<ElectricianOrganRes.OrganInfo>> organMap;
    private ElectricianTypeAdapter typeAdapter;
    private RecyclerView typeRecycler;
    /**
     * Existing application passed in through the arguments. Non-null routes submit to the update
     * URL, and checkStatus() == 1 blocks grid toggles and submission.
     */
    private CheckElectricianInfo applyInfo;
    private TextView roleText,serverOriginText;
    /**
     * Selected role; its where code is sent as electricianType.
     */
    private MyOrderTabBean roleTab;
    private ElectricianServerProviderRes.ServerProvider serverProvider;
    @Override
    public int getLayoutId() {
        return R.layout.frg_electrician_apply;
    }

    @Override
    public void initView(Bundle bundle) {
        initTitle(R.string.electrician_apply, true);
        // Arguments are optional; without applyInfo the page acts as a fresh application.
        BundleParamsBean bundleParamsBean = BundleParamsBean.getParamsBean(getArguments());
        if (bundleParamsBean != null) {
            applyInfo = bundleParamsBean.getObjectParam("applyInfo", CheckElectricianInfo.class);
        }
        reasonText = findView(R.id.tv_reason);
        typeRecycler = findView(R.id.rv_electrician_type);
        nameEdit = findView(R.id.ev_user_name);
        roleText = findView(R.id.tv_apply_role);
        serverOriginText = findView(R.id.tv_apply_server_origin);
        certEdit = findView(R.id.ev_user_cert);
        elsNumEdit = findView(R.id.ev_user_electrician_num);
        frontPicView = findView(R.id.iv_user_cert_pic_front);
        backPicView = findView(R.id.iv_user_cert_pic_back);
        organText = findView(R.id.tv_apply_origin);
        elsNumLayout = findView(R.id.ll_ele_num);
        typeLayout = findView(R.id.ll_ele_type);
        findView(R.id.ll_apply_origin).setOnClickListener(this);
        submitButton = findView(R.id.btn_apply_sumbit);
        frontPicView.setOnClickListener(this);
        backPicView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Business types are shown three per row, each cell with a 10dp bottom offset.
        typeRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        typeRecycler.setItemAnimator(null);
        typeRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dp2px(context, 10F);
            }
        });

        typeAdapter = new ElectricianTypeAdapter();
        typeRecycler.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // This guard is needed because fillApplyInfo locks the text fields and removes the
                // photo and organisation listeners, but it leaves this grid listener in place.
                if (applyInfo != null && applyInfo.checkStatus() == 1) {
                    return;
                }
                ElectricianTypeRes.ElectricianType item = typeAdapter.getItem(position);
                if (item == null)
                    return;
                // Toggles by name. For example, with businessTypes ["A"], clicking "A" removes it
                // and clicking "B" gives ["A","B"]; isClick is flipped alongside so the highlight
                // matches the list.
                int index = businessTypes.indexOf(item.name);
                if (index >= 0) {
                    businessTypes.remove(index);
                } else {
                    businessTypes.add(item.name);
                }
                item.isClick = !item.isClick;
                typeAdapter.notifyItemChanged(position);
            }
        });
        findView(R.id.ll_apply_origin).setOnClickListener(this);
        // 角色
        findView(R.id.ll_apply_role).setOnClickListener(this);

        // 服务商
        findView(R.id.ll_apply_server_origin).setOnClickListener(this);

        // Must run after the views and adapter exist, since it writes into both.
        fillApplyInfo();
    }

    /**
     * 展示认证详情
     */
    private void fillApplyInfo() {
        // A new application has nothing to prefill, so all fields stay empty.
        if (applyInfo == null)
            return;
        nameEdit.setText(applyInfo.nickName);
        certEdit.setText(applyInfo.idCard);
        if (TextUtils.isEmpty(applyInfo.elsCard)) {
            elsNumLayout.setVisibility(View.GONE);
        } else {
            elsNumLayout.setVisibility(View.VISIBLE);
            elsNumEdit.setText(applyInfo.elsCard);
        }
        organText.setText(applyInfo.organName);
        // Keeping the existing photo URLs lets submit pass its photo checks without a re-upload.
        idCardPhotoUrl = applyInfo.idCardPhoto;
        idCardPhotoBackUrl = applyInfo.idCardPhotoBack;
        ImageLoader.with(context).load(applyInfo.idCardPhoto).into(frontPicView);
        ImageLoader.with(context).load(applyInfo.idCardPhotoBack).into(backPicView);
        // Status 1 disables text entry and detaches the organisation and photo listeners; any
        // other status shows the rejection reason when one is present.
        if (applyInfo.checkStatus() == 1) {
            nameEdit.setEnabled(false);
            certEdit.setEnabled(false);
            elsNumEdit.setEnabled(false);
            findView(R.id.ll_apply_origin).setOnClickListener(null);
            frontPicView.setOnClickListener(null);
            backPicView.setOnClickListener(null);
        } else {
            if (!TextUtils.isEmpty(applyInfo.reason)) {
                reasonText.setText(getString(R.string.apply_is_fail_reason, applyInfo.reason));
                reasonText.setVisibility(View.VISIBLE);
            } else {
                reasonText.setVisibility(View.GONE);
            }
        }
        ArrayList<ElectricianTypeRes.ElectricianType> datas = new ArrayList<>();
        // Rebuilds the grid from the organisation's business types, marking those already in the
        // application as clicked; the same string serves as both name and code.
        for (String type : applyInfo.organBusinessType) {
            ElectricianTypeRes.ElectricianType electricianType = new ElectricianTypeRes.ElectricianType();
            electricianType.name = type;
            electricianType.code = type;
            if (applyInfo.businessTypes.indexOf(type) >= 0)
                electricianType.isClick = true;
            datas.add(electricianType);
        }
        // businessTypes now refers to applyInfo's own list, so grid toggles and the clear in
        // onOrganSelected change that list.
        businessTypes = applyInfo.businessTypes;
        if (CollectionUtil.size(datas) > 0) {
            typeLayout.setVisibility(View.VISIBLE);
            typeAdapter.setNewData(datas);
        } else {
            typeLayout.setVisibility(View.GONE);
        }
        // Certificate-number visibility ends up decided by thirdFlag, whatever the elsCard check
        // above chose.
        if(applyInfo.thirdFlag){
            elsNumLayout.setVisibility(View.GONE);
        }else{
            elsNumLayout.setVisibility(View.VISIBLE);
        }
        // Builds selectedOrgan from the application so the provider query and submit work without
        // reselecting. roleTab and serverProvider are not restored here, so submit still requires
        // picking them.
        selectedOrgan = new ElectricianOrganRes.OrganInfo();
        selectedOrgan.thirdFlag = applyInfo.thirdFlag;
        selectedOrgan.busTypeCN = applyInfo.organBusinessType;
        selectedOrgan.id = applyInfo.organId;
        selectedOrgan.organName = applyInfo.organName;
    }

    /**
     * Reopens from the cached map when one exists; otherwise fetches the list with organId -1
     * behind a loading dialog. On failure the loading is hidden and no dialog appears.
     */
    private void showOrganDialog() {
        if (organMap != null && !organMap.isEmpty()) {
            ElectricianApplyOrganDialog.newInstance(organMap, this).showDialog(getFragmentManager(), "choose_organ");
        } else {
            showLoading(LOADING_DIALOG);
            ElectricianOrganReq req = new ElectricianOrganReq();
            req.organId = -1;
            req.targetUrl = ApiUrls.organListUrl;
            HttpClient.getInstance().request(context, req, new HttpCallback<ElectricianOrganRes>() {
                @Override
                public void onSuccess(ElectricianOrganRes organRes) {
                    hideLoading();
                    processOrgans(organRes.result);
                }

                @Override
                public void onFailure(int i, Object o) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * A null or empty list returns without caching, so the next call fetches again.
     */
    private void processOrgans(ArrayList<ElectricianOrganRes.OrganInfo> datas) {
        if (CollectionUtil.size(datas) == 0)
            return;

        organMap = new HashMap<>();
        for (ElectricianOrganRes.OrganInfo organInfo : datas) {
            // Groups organisations by supId. For example, organisations with supId 3, 3 and 5
            // become {3:[a,b], 5:[c]}; a later entry for an existing key is appended to the list
            // already stored in the map.
            int category = organInfo.supId;
            if (organMap.containsKey(category)) {
                ArrayList<ElectricianOrganRes.OrganInfo> organInfos = organMap.get(category);
                if (organInfos == null)
                    organInfos = new ArrayList<>();
                organInfos.add(organInfo);

            } else {
                ArrayList<ElectricianOrganRes.OrganInfo> organInfos = new ArrayList<>();

                organInfos.add(organInfo);
                organMap.put(category, organInfos);

            }
        }
        // The dialog is shown only after the map is complete, with this fragment as the selection
        // listener.
        ElectricianApplyOrganDialog.newInstance(organMap, this).showDialog(getFragmentManager(), "choose_organ");
    }

    @Override
    public void onClick(View view) {
        // picType is set before the picker opens because the upload result is routed by it much
        // later.
        if (view.getId() == R.id.iv_user_cert_pic_front) {
            picType = 1;
            showPicDialog();
        } else if (view.getId() == R.id.iv_user_cert_pic_back) {
            picType = 2;
            showPicDialog();
        } else if (view.getId() == R.id.ll_apply_origin) { //机构
            // With location permission the location-based organisation picker opens for result
            // 10001; if it is denied, the plain organisation list dialog is used instead.
            BaseConfigManager.getInstance().with(this).request(new BaseConfigManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    NavigationUtil.startPageForResult(ElectricianApplyFrg.this, ElectrcianApplyOrganLocationAct.class, null, 10001);
                }

                @Override
                public void onDenied() {
                    showOrganDialog();
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }else if(view.getId() == R.id.ll_apply_role){
            showRoleDialog();
        }else if(view.getId() == R.id.ll_apply_server_origin){
            //弹出服务商选择框
            if(selectedOrgan == null){
                ToastUtil.showToast(getString(R.string.apply_electrician_organ_null_tip));
                return;
            }
            queryServerProviders(selectedOrgan.id+"");
        } else if (view.getId() == R.id.btn_apply_sumbit) {
            // An application under review cannot be resubmitted.
            if (applyInfo != null && applyInfo.checkStatus() == 1) {
                ToastUtil.showToast("电工申请审核中");
                return;
            }
            submit();
        }
    }

    /**
     * Offers two fixed roles; the selected bean's where value ("PERSONAL" or "ELECTRIC") is what
     * gets submitted.
     */
    private void showRoleDialog(){
        ArrayList<MyOrderTabBean> roles = new ArrayList<>();
        MyOrderTabBean bean = new MyOrderTabBean();
        bean.text = "个人电工";
        bean.where = "PERSONAL";
        roles.add(bean);
        MyOrderTabBean bean1 = new MyOrderTabBean();
        bean1.text = "电网电工";
        bean1.where = "ELECTRIC";
        roles.add(bean1);


        ChooseArrayValueDialog.newInstance("选择电工类型", roles, new ChooseArrayValueDialog.OnArrayValueChosenListener<MyOrderTabBean>() {
            @Override
            public void onPick(int position, MyOrderTabBean myOrderTabBean) {
                roleTab = myOrderTabBean;
                roleText.setText(myOrderTabBean.text);
            }
        }).showDialog(getFragmentManager(), "server_dialog");
    }
    //查询服务商
    public void queryServerProviders(String organId) {

        // Shows loading, requests the providers for the organisation id, and opens a chooser;
        // picking one stores it and shows its name.
        showLoading(LOADING_DIALOG);
        AppBaseFromRequest req = new AppBaseFromRequest();
        req.addParam("organId",organId);
        req.targetUrl = ApiUrls.serverProviderListByOrganUrl;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<ElectricianServerProviderRes>() {
            @Override
            public void onSuccess(ElectricianServerProviderRes infoRes) throws Exception {
                hideLoading();
                // An empty result simply closes the loading with no message and no dialog.
                if(infoRes == null || CollectionUtil.size(infoRes.result) == 0)
                    return;
                ChooseArrayValueDialog.newInstance("选择所属服务商", infoRes.result, new ChooseArrayValueDialog.OnArrayValueChosenListener<ElectricianServerProviderRes.ServerProvider>() {
                    @Override
                    public void onPick(int position, ElectricianServerProviderRes.ServerProvider serverProvider) {
                        ElectricianApplyFrg.this.serverProvider = serverProvider;
                        serverOriginText.setText(serverProvider.name);
                    }
                }).showDialog(getFragmentManager(), "server_dialog");
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();

            }
        });

    }



    /**
     * Option 1 takes a photo after the CAMERA permission is granted, saving it to a generated file
     * in the pictures directory, and does nothing if permission is denied. Option 2 opens the
     * gallery limited to one item, returning under request 191.
     */
    private void showPicDialog() {
        ChoosePicDialog dialog = ChoosePicDialog.newInstance();
        dialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialogFragment, int which) {
                if (which == 1) { // 拍照
                    BaseConfigManager.getInstance().with(context).request(new BaseConfigManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            File photoFile = new File(
                                    StorageUtils.getDir(context, Environment.DIRECTORY_PICTURES),
                                    ImageUtils.generateFileName());
                            CameraUtils.openCamera(getActivity(), photoFile);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }, Manifest.permission.CAMERA);

                } else if (which == 2) { // 相册
                    Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                    intent.putExtra("num", 1);
                    startActivityForResult(intent, 191);
                }
            }
        });
        dialog.showDialog(getFragmentManager(), "choose_pic_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 191) { // 相册返回
            if (data != null) {
                // The gallery returns a list of PhotoData under "map"; only the first path is
                // uploaded.
                ArrayList<PhotoData> photos = (ArrayList<PhotoData>) data.getSerializableExtra("map");
                String imagePath = CollectionUtil.size(photos) == 0 ? "" : photos.get(0).path;

                if (TextUtils.isEmpty(imagePath))
                    return;
                uploadImage(imagePath);
            }
        } else if (requestCode == CameraUtils.REQUEST_CAMERA) { // 拍照返回
            // The camera path is read from the static CameraUtils.photoFile and cleared right
            // after, so a later result cannot reuse a stale file.
            if (CameraUtils.photoFile == null || !CameraUtils.photoFile.exists()) {
                ToastUtil.showToast("error~ photo get fail!");
                return;
            }
            String path = CameraUtils.photoFile.getAbsolutePath();
            CameraUtils.photoFile = null;
            if (TextUtils.isEmpty(path))
                return;
            uploadImage(path);
        } else if (requestCode == 10001) { // 定位选择机构返回
            if (data != null) {
                // The location picker returns an OrganInfoRes under "organ"; its organInfo goes
                // through the same handler as the dialog selection.
                OrganInfoRes organInfoRes = (OrganInfoRes) data.getSerializableExtra("organ");
                onOrganSelected(organInfoRes.organInfo);
            }
        }
    }

    /**
     * Uploads one image behind a loading dialog and stores the returned URL for the slot in
     * picType.
     */
    private void uploadImage(String path) {
        showLoading(LOADING_DIALOG);
        ArrayList<String> uploadPhotos = new ArrayList<>();
        uploadPhotos.add(path);
        ImageBatchUploader.uploadImages(context, uploadPhotos, null, new ImageBatchUploader.UploadCallback() {
            @Override
            public void onProgress(float v) {

            }

            @Override
            public void onFinished(final int result, final ArrayList<String> paths) {
                // Result handling is posted to the looper of the thread that calls onFinished,
                // where the loading is hidden and the image view updated.
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Only result 1 stores a URL. Any other result just hides the loading and
                        // keeps the previous photo.
                        if (result == 1) {
                            String uri = paths.get(0);
                            if (picType == 1) {
                                idCardPhotoUrl = uri;
                                ImageLoader.with(context).load(uri).into(frontPicView);
                            } else if (picType == 2) {
                                idCardPhotoBackUrl = uri;
                                ImageLoader.with(context).load(uri).into(backPicView);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Validation runs in order (name, ID number, front photo, back photo, organisation, provider,
     * role, certificate number unless thirdFlag is set, then business types); the first failure
     * shows a toast and stops. Loading starts only after every check passes.
     */
    private void submit() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(getString(R.string.please_input));
            return;
        }
        String idCard = certEdit.getText().toString();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.showToast(getString(R.string.apply_user_cert_hint));
            return;
        }
        if (TextUtils.isEmpty(idCardPhotoUrl)) {
            ToastUtil.showToast(getString(R.string.apply_user_cert_pic_front_tip));
            return;
        }
        if (TextUtils.isEmpty(idCardPhotoBackUrl)) {
            ToastUtil.showToast(getString(R.string.apply_user_cert_pic_back_tip));
            return;
        }
        if (selectedOrgan == null) {
            ToastUtil.showToast(getString(R.string.apply_electrician_organ_null_tip));
            return;
        }
        if (serverProvider == null) {
            ToastUtil.showToast(getString(R.string.apply_user_electrician_server_origin_null_tip));
            return;
        }
        if (roleTab == null) {
            ToastUtil.showToast(getString(R.string.apply_user_electrician_role_null_tip));
            return;
        }
        ElectricianApplyReq req = new ElectricianApplyReq();
        if (!selectedOrgan.thirdFlag) {
            String elsId = elsNumEdit.getText().toString();
            if (TextUtils.isEmpty(elsId)) {
                ToastUtil.showToast(getString(R.string.apply_user_electrician_num_hint));
                return;
            }
            req.elsCard = elsId;
        }
        if (CollectionUtil.size(businessTypes) == 0) {
            ToastUtil.showToast(getString(R.string.apply_electrician_type_tip));
            return;
        }

        showLoading(LOADING_DIALOG);
        // An existing application is sent to the update endpoint, a new one to the add endpoint.
        if (applyInfo != null) {
            req.targetUrl = ApiUrls.checkUpdateUrl;
        } else {
            req.targetUrl = ApiUrls.checkAddUrl;
        }
        req.businessTypes = businessTypes;
        req.nickName = name;
        req.idCard = idCard;
        req.idCardPhoto = idCardPhotoUrl;
        req.idCardPhotoBack = idCardPhotoBackUrl;
        // The numeric organisation id is sent as a string.
        req.organId = selectedOrgan.id + "";
        req.electricianType = roleTab.where;
        req.serverProviderId = serverProvider.id;

        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult baseSxResult) {
                hideLoading();
                if (baseSxResult != null) {
                    ToastUtil.showToast(baseSxResult.message);
                }
                // Any success closes the page, showing the server message first when a body is
                // present; failure only hides loading, so the form stays editable.
                finish();
            }

            @Override
            public void onFailure(int i, Object o) {
                hideLoading();
            }
        });
    }

    @Override
    public void onOrganSelected(ElectricianOrganRes.OrganInfo info) {
        // Changing organisation discards earlier type selections, because the new organisation
        // offers its own set.
        selectedOrgan = info;
        organText.setText(info.organName);
        if (businessTypes != null)
            businessTypes.clear();
        ArrayList<ElectricianTypeRes.ElectricianType> datas = new ArrayList<>();
        // Grid items are rebuilt unselected from the organisation's busTypeCN, with the name used
        // as the code.
        for (String type : info.busTypeCN) {
            ElectricianTypeRes.ElectricianType electricianType = new ElectricianTypeRes.ElectricianType();
            electricianType.name = type;
            electricianType.code = type;
            datas.add(electricianType);
        }
        // Third-party organisations hide the certificate-number row, matching submit skipping that
        // check.
        if(info.thirdFlag){
            elsNumLayout.setVisibility(View.GONE);
        }else{
            elsNumLayout.setVisibility(View.VISIBLE);
        }
        // The type section is shown only when the organisation has at least one business type.
        if (CollectionUtil.size(datas) > 0) {
            typeLayout.setVisibility(View.VISIBLE);
            typeAdapter.setNewData(datas);
        } else {
            typeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
