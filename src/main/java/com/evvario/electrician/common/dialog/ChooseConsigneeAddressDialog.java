/*
 * Lists the user's consignee addresses at the bottom of the screen, fetched from the server once
 * when the view is first built. Tapping a row hands that address to the listener and closes the
 * dialog. Tapping a row's child view opens the edit page, and the add button opens the same page
 * for a new address, both for a result under request code 10001. onActivityResult uses
 * selectedIndex to tell these apart, either replacing the edited row and reporting it through
 * onAddressEdited, or appending the new address.
 */
package com.evvario.electrician.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NavigationUtil;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ChooseConsigneeAddressAdapter;
import com.evvario.electrician.common.bean.AppBaseRequest;
import com.evvario.electrician.common.bean.ConsigneeAddressBean;
import com.evvario.electrician.common.bean.ConsigneeAddressListRes;
import com.evvario.electrician.mine.integral.consignee.AddOrEditConsigneeInfoFrg;

public class ChooseConsigneeAddressDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private OnAddressSelectListener listener;
    private RecyclerView addressList;
    private ChooseConsigneeAddressAdapter addressAdapter;
    /**
     * The row being edited, or -1 when the add page was opened. It is set before each page launch
     * and read in onActivityResult.
     */
    private int selectedIndex = -1;

    public interface OnAddressSelectListener {
        void onAddressSelected(ConsigneeAddressBean address);
        void onAddressEdited(ConsigneeAddressBean address);
    }

    /**
     * No arguments are stored, and the listener lives only on this instance.
     */
    public static ChooseConsigneeAddressDialog newInstance(OnAddressSelectListener listener) {
        ChooseConsigneeAddressDialog addressDialog = new ChooseConsigneeAddressDialog();
        addressDialog.listener = listener;
        return addressDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dimamount_4_dialog);
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view built on the first call and detaches it from its old parent, so
        // initViews and the address request run once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_choose_consignee_arrdress, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        addressList = rootView.findViewById(R.id.rv_address_list);
        addressList.setLayoutManager(new LinearLayoutManager(getContext()));
        addressAdapter = new ChooseConsigneeAddressAdapter();
        addressList.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ConsigneeAddressBean bean = addressAdapter.getItem(position);
                // A null item ends the tap without notifying the listener or closing.
                if (bean == null) {
                    return;
                }
                if (listener != null) {
                    listener.onAddressSelected(bean);
                }
                dismiss();
            }
        });
        addressAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ConsigneeAddressBean bean = addressAdapter.getItem(position);
                if (bean == null) {
                    return;
                }
                // Remembers which row is being edited so the result can replace it in place. The
                // dialog stays open while the edit page is shown.
                selectedIndex = position;
                BundleParamsBean params = new BundleParamsBean();
                params.addParam("address", bean);
                NavigationUtil.startPageForResult(ChooseConsigneeAddressDialog.this, AddOrEditConsigneeInfoFrg.class, params, 10001);
            }
        });
        rootView.findViewById(R.id.tv_add_address).setOnClickListener(this);
        // The list starts empty and fills only once loadAddresses gets a reply.
        loadAddresses();
    }

    private void loadAddresses() {
        AppBaseRequest request = new AppBaseRequest();
        request.targetUrl = ApiUrls.addressListUrl;
        HttpClient.getInstance().request(getContext(), request, new HttpCallback<ConsigneeAddressListRes>() {
            @Override
            public void onSuccess(ConsigneeAddressListRes consigneeAddressListRes) {
                if (consigneeAddressListRes == null) {
                    return;
                }
                // Data is replaced only for a non-empty list. An empty or null result, like a
                // failure, leaves the current rows untouched.
                if (CollectionUtil.size(consigneeAddressListRes.result) > 0) {
                    addressAdapter.setNewData(consigneeAddressListRes.result);
                }
            }

            @Override
            public void onFailure(int error, Object data) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getContext().getSystemService(Activity.WINDOW_SERVICE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        int width = wm.getDefaultDisplay().getWidth();
        int height = getDialog().getWindow().getAttributes().height;
        // Keeps the window's existing height but forces full display width at the bottom of the
        // screen.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        // Only the add and cancel views register this listener, so any other click comes from the
        // cancel view and closes the dialog.
        if (v.getId() == R.id.tv_add_address) {
            // Resetting to -1 marks the coming result as a new address. The page is opened with
            // isDefault 0 instead of an existing address.
            selectedIndex = -1;
            BundleParamsBean bundle = new BundleParamsBean();
            bundle.addParam("isDefault", 0);
            NavigationUtil.startPageForResult(this, AddOrEditConsigneeInfoFrg.class, bundle, 10001);
        } else {
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code or with no data are ignored.
        if (requestCode == 10001 && data != null) {
            ConsigneeAddressBean bean = (ConsigneeAddressBean) data.getSerializableExtra("consigneeInfo");
            // A non-negative index means an existing address was edited rather than a new one added
            if (selectedIndex >= 0) {
                // Replaces the row at the remembered index and tells the listener about the edit.
                // A newly added address is only appended to the list, with no listener call.
                addressAdapter.setData(selectedIndex, bean);
                if (listener != null) {
                    listener.onAddressEdited(bean);
                }
            } else {
                addressAdapter.addData(bean);
            }
        }
    }
}
