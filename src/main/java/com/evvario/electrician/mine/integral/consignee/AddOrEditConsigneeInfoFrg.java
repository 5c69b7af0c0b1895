/*
 * Lets the user create a new consignee address or edit an existing one, with name, phone, street
 * address, area and a default flag. initView picks the mode from the "address" parameter and fills
 * the form. The area row opens a picker dialog, and getAreaText turns its result into the area
 * text. Submit checks the fields and sends an add or update request while a loading dialog shows.
 * On a response it hands the saved record back to the calling activity and closes.
 */
package com.evvario.electrician.mine.integral.consignee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.evvario.electrician.common.bean.AreaInfoBean;
import com.evvario.electrician.common.bean.ConsigneeAddressBean;
import com.evvario.electrician.common.bean.EditConsigneeAddressReq;
import com.evvario.electrician.common.bean.EidtConsigneeInfoRes;
import com.evvario.electrician.common.dialog.ChooseConsigneeAreaDialog;
import com.evvario.electrician.common.dialog.LoadingDialog;

import java.util.ArrayList;

public class AddOrEditConsigneeInfoFrg extends AppBaseFrg {

    /**
     * Areas last picked in the area dialog. In edit mode it stays null until the user picks again,
     * and it is handed back to the dialog each time the dialog opens.
     */
    private ArrayList<AreaInfoBean> areaList;
    /**
     * Non-null only when an "address" parameter was passed. It switches the screen to edit mode,
     * which decides the title, the prefilled fields, and the request id and URL on submit.
     */
    private ConsigneeAddressBean consigneeAddress;

    private EditText nameInput;
    private EditText mobileInput;
    private EditText addressInput;
    private TextView areaText;
    private CheckBox defaultCheckBox;


    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);

        nameInput = findView(R.id.et_consignee_name);
        mobileInput = findView(R.id.et_consignee_mobile);
        addressInput = findView(R.id.et_consignee_adder);
        areaText = findView(R.id.tv_consignee_addr_area);
        defaultCheckBox = findView(R.id.cb_to_def_consignee_adder);

        findView(R.id.ll_consignee_addr_area).setOnClickListener(this);
        findView(R.id.tv_commit).setOnClickListener(this);

        // Default flag for the checkbox. In edit mode it comes from the address; in add mode it
        // comes from the "isDefault" parameter, which is true if absent. With no arguments at all,
        // the box is simply checked.
        boolean isDefault;
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        if (paramsBean != null) {
            consigneeAddress = paramsBean.getObjectParam("address"
                    , ConsigneeAddressBean.class);
            if (consigneeAddress != null) {
                //修改
                initTitle(R.string.edit_consignee_info, true);
                nameInput.setText(consigneeAddress.name);
                mobileInput.setText(consigneeAddress.phone);
                addressInput.setText(consigneeAddress.detailAddress);
                areaText.setText(consigneeAddress.area);
                isDefault = consigneeAddress.defaultFlag;
            } else {
                //添加
                initTitle(R.string.add_consignee_info, true);
                isDefault = paramsBean.getBooleanParam("isDefault", true);
            }
            defaultCheckBox.setChecked(isDefault);
        } else {
            initTitle(R.string.add_consignee_info, true);
            defaultCheckBox.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped before any handling, so the area dialog or the submit
        // request does not start twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_consignee_addr_area) {
            ChooseConsigneeAreaDialog.newInstance(areaList, new ChooseConsigneeAreaDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(ArrayList<AreaInfoBean> areas) {
                    // The new selection replaces the old one wholesale, and the visible area text
                    // is rebuilt from it.
                    areaList = areas;
                    areaText.setText(getAreaText());
                }
            }).showDialog(getFragmentManager(), "choose_area");
        } else if (id == R.id.tv_commit) {
            // Fields are checked in the order name, phone, street address, area. The first empty
            // one shows a toast and stops the submit; nothing else, such as phone format, is
            // checked.
            String name = nameInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(context, "请输入姓名");
                return;
            }
            String mobileStr = mobileInput.getText().toString();
            if (TextUtils.isEmpty(mobileStr)) {
                ToastUtils.showToast(context, "请输入手机号码");
                return;
            }
            String addressStr = addressInput.getText().toString();
            if (TextUtils.isEmpty(addressStr)) {
                ToastUtils.showToast(context, "请输入街道门牌信息");
                return;
            }
            // The area is read from the label rather than from areaList, so in edit mode the
            // prefilled area is submitted unchanged when no new area is picked.
            String areaStr = areaText.getText().toString();
            if (TextUtils.isEmpty(areaStr)) {
                ToastUtils.showToast(context, "请选择地区信息");
                return;
            }
            LoadingDialog loadingDialog = LoadingDialog.newInstance();
            loadingDialog.showDialog(getFragmentManager(), "loading");

            EditConsigneeAddressReq req = new EditConsigneeAddressReq();
            req.name = name;
            req.phone = mobileStr;
            req.area = areaStr;
            req.detailAddress = addressStr;
            req.defaultFlag = defaultCheckBox.isChecked();
            // Add requests carry the id "0" and go to the add URL; edits reuse the existing id and
            // go to the update URL.
            if (consigneeAddress == null) {
                //添加
                req.id = "0";
                req.targetUrl = ApiUrls.addressAddUrl;
            } else {
                //修改
                req.id = consigneeAddress.id;
                req.targetUrl = ApiUrls.addressUpdateUrl;
            }
            HttpClient.getInstance().request(getContext(), req, new HttpCallback<EidtConsigneeInfoRes>() {
                @Override
                public void onSuccess(EidtConsigneeInfoRes bodyEntity) {
                    loadingDialog.dismissDialog();
                    // With a body, the server message is toasted and the returned record goes back
                    // to the calling activity as "consigneeInfo" with RESULT_OK, then this screen
                    // closes. A null body only dismisses the loading dialog and leaves the form
                    // open.
                    if (bodyEntity != null) {
                        ToastUtils.showToast(context, bodyEntity.message);

                        Intent intent = new Intent();
                        intent.putExtra("consigneeInfo", bodyEntity.result);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(int code, Object obj) {
                    // On failure only the loading dialog is closed, so the form stays filled for
                    // another attempt.
                    loadingDialog.dismissDialog();
                }
            });
        }
    }

    /**
     * Joins the selected area names into one string. When a later name already contains the whole
     * text built so far, it replaces that text instead of being appended. Example: names P then Q
     * give PQ, while P then PQ give PQ rather than PPQ. With nothing selected it returns an empty
     * string.
     */
    private String getAreaText() {
        int size = CollectionUtil.size(areaList);
        if (size == 0) {
            return "";
        }
        String text = "";
        for (int i = 0; i < size; i++) {
            AreaInfoBean areaInfoBean = areaList.get(i);
            String areaName = areaInfoBean.name;

            if (!TextUtils.isEmpty(text)) {
                if (areaName.contains(text)) {
                    //去除text中的内容
                    text = areaName;
                    continue;
                }
            }
            text += areaName;
        }
        return text;
    }


    @Override
    public int getLayoutId() {
        return R.layout.frg_add_or_edit_consignee_info;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

}
