/*
 * Builds the three lease steps of an order (a survey, an install start and a dismantle end),
 * validates what the technician enters and sends each step to the server. An inflate method
 * attaches the step's layout to a container and keeps references to its inputs. commitSurvey or
 * submitService then checks those inputs and shows a confirmation dialog. For start and end, the
 * selected photos are uploaded through ImageBatchUploader before the request is posted, and
 * ActionCallback.onActionDone fires once a non-null response arrives. Each inflate method
 * overwrites the shared context and photo adapter, so only the step inflated last can be
 * submitted.
 */
package com.evvario.electrician.order.lease;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.LivePhotoAdapter;
import com.evvario.electrician.common.callback.ActionCallback;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.AppBaseRequest;
import com.evvario.electrician.common.bean.CancelOrderTagRes;
import com.evvario.electrician.common.bean.GrabDetailByIdReq;
import com.evvario.electrician.common.bean.LeaseNOListRes;
import com.evvario.electrician.common.bean.OrderCommitLeaseEndServiceReq;
import com.evvario.electrician.common.bean.OrderCommitLeaseStartServiceReq;
import com.evvario.electrician.common.bean.OrderCommitLeaseSurveyReq;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.dialog.ArrayPickDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.ImageBatchUploader;
import com.evvario.electrician.common.dictionary.ToastUtil;
import com.evvario.electrician.common.widget.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descrpition: 租赁服务录入表单
 */
public class LeaseServiceForm implements BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Set by whichever inflate method ran last and cleared by release. It is used for dialogs,
     * string lookup and the loading overlay, and it is cast to FragmentActivity and Activity, so
     * it must be a FragmentActivity.
     */
    private Context context;
    private EditText yearsEdit, startKwhEdit, endKwhEdit;
    private TextView userView, leaseNoView;
    /**
     * Holds the photo grid of the start or end step: local paths first, then an empty-string
     * placeholder that acts as the add button while fewer than three photos are chosen.
     */
    private LivePhotoAdapter photoAdapter;
    /**
     * The lease purpose, taken from the order detail or the picker dialog. validateSurvey requires
     * it to be non-empty.
     */
    private String ammeterUse;
    /**
     * Passed to the uploader together with the local paths. It is emptied whenever the shown photo
     * set changes, so it never carries over from an earlier selection.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private ActionCallback callback;
    /**
     * The meter chosen in the picker. It stays null until a pick is made, and submitService
     * refuses type 1 while it is null.
     */
    private LeaseNOListRes.LeasNoInfo leaseNoInfo;

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * 租赁测量
     */
    public void inflateSurveyView(Context context, OrderDetailRes detailRes, ViewGroup container) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_lease_survey, null);
        container.addView(view);
        yearsEdit = view.findViewById(R.id.et_years);
        userView = view.findViewById(R.id.tv_lease_user);
        // Prefills only from values the order already holds: a month count above zero and a
        // non-empty purpose. Otherwise the fields stay blank for the technician.
        if (detailRes.contentJson != null && detailRes.contentJson.ammeterContentJson != null) {
            int month = detailRes.contentJson.ammeterContentJson.months;
            ammeterUse = detailRes.contentJson.ammeterContentJson.ammeterUse;
            if (month > 0) {
                yearsEdit.setText(month + "");
            }
            if (!TextUtils.isEmpty(ammeterUse)) {
                userView.setText(ammeterUse);
            }
        }
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUseDialog();
            }
        });

    }

    /**
     * Fetches the purpose options from the server on each tap, then shows them in a single-choice
     * picker whose pick updates both ammeterUse and the label.
     */
    private void showUseDialog() {
        showLoading(AppBaseAct.LOADING_DIALOG);
        GrabDetailByIdReq request = new GrabDetailByIdReq();
        request.targetUrl = ApiUrls.leaseUseUrl;
        HttpClient.getInstance().request(context, request, new HttpCallback<CancelOrderTagRes>() {
            @Override
            public void onSuccess(CancelOrderTagRes res) {
                hideLoading();
                if (res == null) {
                    return;
                }
                // indexOf returns -1 when the current purpose is unset or not in the list, and
                // Math.max turns that into 0, so the picker opens on the first entry.
                int current = res.result.indexOf(ammeterUse);
                ArrayPickDialog.newInstanceWithTitle("选择租赁用途", ( ArrayList<String>) res.result, Math.max(current,0), new ArrayPickDialog.OnValuePickedListener<String>() {
                    @Override
                    public void onPick(int position, String value) {
                        ammeterUse = value;
                        userView.setText(ammeterUse);
                    }
                }).showDialog(((FragmentActivity)context).getSupportFragmentManager(),"use_dialog");
            }

            @Override
            public void onFailure(int errCode, Object errMsg) {
                hideLoading();
            }
        });
    }

    /**
     * 开始安装
     */
    public void inflateStartServiceView(Context context, ViewGroup container) {
        // Sets up the install-start step: meter picker, start reading input and a photo grid
        // limited to three pictures.
        this.context = context;
        View view = View.inflate(context, R.layout.view_lease_start_service, null);
        container.addView(view);
        leaseNoView = view.findViewById(R.id.tv_lease_no);
        leaseNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeaseNoDialog();
            }
        });
        startKwhEdit = view.findViewById(R.id.et_lease_start_kwh);
        startKwhEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Editing s inside afterTextChanged calls the watcher again, so a pasted "1.2345"
            // loses one trailing digit per call until two decimals remain.
            @Override
            public void afterTextChanged(Editable s) {
                // keep at most two decimal places
                String content = s.toString().trim();
                int index = content.indexOf(".");
                if (index < 0) return;
                // For "12.345" the dot is at index 2, and 6 - 2 - 1 = 3 decimals, so the character
                // at 5..6 is deleted, leaving "12.34".
                if (content.length() - index - 1 > 2) {
                    s.delete(index + 3,index + 4);
                }
            }
        });
        RecyclerView pictureView = view.findViewById(R.id.rv_live_pic);
        photoAdapter = new LivePhotoAdapter();
        photoAdapter.setEditable(true);
        pictureView.setItemAnimator(null);
        // Three columns match the three-photo limit enforced in handlePhotoResult and
        // onItemChildClick.
        pictureView.setLayoutManager(new GridLayoutManager(context, 3));
        SpaceDecoration spaceDecoration = new SpaceDecoration(DensityUtil.dp2px(context, 8),
                DensityUtil.dp2px(context, 6), 0);
        spaceDecoration.setIncludeEdge(false);
        pictureView.addItemDecoration(spaceDecoration);
        pictureView.setAdapter(photoAdapter);
        // The grid starts with just the empty placeholder, so the first cell opens the photo
        // picker.
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        photoAdapter.setNewData(list);
        photoAdapter.setOnItemChildClickListener(this);
    }

    /**
     * Loads the meters available for lease and lets the technician pick one. The list opens on the
     * first entry, because no earlier choice is looked up.
     */
    private void showLeaseNoDialog() {
        showLoading(AppBaseAct.LOADING_DIALOG);
        GrabDetailByIdReq request = new GrabDetailByIdReq();
        request.targetUrl = ApiUrls.leaseAmmeterListUrl;
        HttpClient.getInstance().request(context, request, new HttpCallback<LeaseNOListRes>() {
            @Override
            public void onSuccess(LeaseNOListRes res) {
                hideLoading();
                if (res == null) {
                    return;
                }
                // With no meters in the list, a toast is shown instead of an empty picker.
                if (CollectionUtil.size(res.result) == 0) {
                    ToastUtil.showToast("暂无可用电表");
                    return;
                }
                ArrayPickDialog.newInstanceWithTitle("选择租赁电表", (ArrayList<LeaseNOListRes.LeasNoInfo>) res.result, 0, new ArrayPickDialog.OnValuePickedListener<LeaseNOListRes.LeasNoInfo>() {
                    @Override
                    public void onPick(int position, LeaseNOListRes.LeasNoInfo value) {
                        leaseNoInfo = value;
                        leaseNoView.setText(leaseNoInfo.name);
                    }
                }).showDialog(((FragmentActivity)context).getSupportFragmentManager(),"use_dialog");
            }

            @Override
            public void onFailure(int errCode, Object errMsg) {
                hideLoading();
            }
        });
    }

    /**
     * 拆除服务
     */
    public void inflateEndServiceView(Context context, ViewGroup container) {
        // Sets up the dismantle step with the same reading-input rules and photo grid as the start
        // step. It replaces photoAdapter, so the photos of any earlier inflated step are no longer
        // used.
        this.context = context;
        View view = View.inflate(context, R.layout.view_lease_end_service, null);
        container.addView(view);
        endKwhEdit = view.findViewById(R.id.et_lease_end_kwh);
        endKwhEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // keep at most two decimal places
                String content = s.toString().trim();
                int index = content.indexOf(".");
                if (index < 0) return;
                if (content.length() - index - 1 > 2) {
                    s.delete(index + 3,index + 4);
                }
            }
        });
        RecyclerView pictureView = view.findViewById(R.id.rv_live_pic);
        photoAdapter = new LivePhotoAdapter();
        photoAdapter.setEditable(true);
        pictureView.setItemAnimator(null);
        pictureView.setLayoutManager(new GridLayoutManager(context, 3));
        SpaceDecoration spaceDecoration = new SpaceDecoration(DensityUtil.dp2px(context, 8),
                DensityUtil.dp2px(context, 6), 0);
        spaceDecoration.setIncludeEdge(false);
        pictureView.addItemDecoration(spaceDecoration);
        pictureView.setAdapter(photoAdapter);
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        photoAdapter.setNewData(list);
        photoAdapter.setOnItemChildClickListener(this);
    }

    /**
     * Handles the result of the 0xBF picker request. The hosting activity must forward its
     * onActivityResult here, because startActivityForResult sends the result to the activity and
     * not to this form.
     */
    protected void handlePhotoResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 0xBF) {
            if (data != null) {
                // The picker returns its selection as a serializable PhotoData list under the key
                // "map".
                ArrayList<PhotoData> list = (ArrayList<PhotoData>) data.getSerializableExtra("map");
                List<String> showList = photoAdapter.getData();
                for (PhotoData photoData : list) {
                    String url = photoData.path;
                    if (TextUtils.isEmpty(url)) continue;
                    // Empty paths and paths already shown are skipped. Each new one is inserted at
                    // the front, so the newest photo comes first and the placeholder stays last.
                    if (showList.contains(url)) continue;
                    showList.add(0, url);
                }
                // Enforces the three-photo cap. Starting from [""] and adding c, b, a gives [a, b,
                // c, ""], and removing index 3 drops the placeholder, so no add cell remains once
                // the grid is full.
                if (CollectionUtil.size(showList) > 3) {
                    showList.remove(3);
                }
                photoAdapter.setNewData(showList);
                // The shown set has changed, so the URLs kept from an earlier upload no longer
                // match and are dropped.
                photos.clear();
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
        int viewId = view.getId();
        if (viewId == R.id.iv_live_photo) {
            String path = (String) adapter.getItem(position);
            // Only the empty placeholder opens the picker. Tapping a real photo does nothing here.
            if (TextUtils.isEmpty(path)) {
                Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                // Asks the picker only for the slots left. With [a, ""] the size is 2, so 3 - (2 -
                // 1) = 2 more photos may be chosen.
                intent.putExtra("num", 3 - (CollectionUtil.size(photoAdapter.getData()) - 1));
                ((Activity) context).startActivityForResult(intent, 0xBF);
            }
        } else if (viewId == R.id.iv_delete) {
            LivePhotoAdapter livePhotoAdapter = (LivePhotoAdapter) adapter;
            // The item goes from the adapter that raised the click, which is photoAdapter, since
            // the listener is set only on it.
            livePhotoAdapter.remove(position);
            // After a delete from a full grid, for example [a, b, c] becoming [a, c], the last
            // item is a real photo, so a placeholder is appended again to bring back the add cell.
            if (!TextUtils.isEmpty(photoAdapter.getItem(photoAdapter.getItemCount() - 1))) {
                photoAdapter.addData("");
            }
            photos.clear();
        }
    }

    /**
     * validateSurvey runs before the confirmation dialog, so invalid input shows a toast and never
     * opens it. The request already carries months and purpose when the user confirms.
     */
    public void commitSurvey(String orderId) {
        final OrderCommitLeaseSurveyReq request = new OrderCommitLeaseSurveyReq();
        if (!validateSurvey(request)) return;
        request.targetUrl = ApiUrls.leaseInvestOrderUrl;
        String content = context.getString(R.string.is_check_survey);
        request.orderId = orderId;
        TowButtonDialog dialog = TowButtonDialog.newInstance("", content);
        dialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                // Only button code 2 from TowButtonDialog submits. Any other button closes the
                // dialog and sends nothing.
                if (which == 2) {
                    submitSurvey(request);
                }
            }
        });
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * type 1 checks the start step (meter, start reading) and type 2 the end step (end reading).
     * Both then need at least one photo before the confirmation dialog opens.
     */
    public void submitService(int type, String orderId) {
        if (type == 1) {
            if (leaseNoInfo == null) {
                ToastUtil.showToast(context.getString(R.string.lease_no_is_null));
                return;
            }
            String content = startKwhEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(context.getString(R.string.lease_start_kwh_is_null));
                return;
            }
            double startKwh = NumberUtils.parseDouble(content);
            // A reading that parses to zero is refused, so a field holding only "0" or "0.00"
            // cannot be submitted.
            if (startKwh == 0.0) {
                ToastUtil.showToast(context.getString(R.string.lease_input_kwh_is_wrong));
                return;
            }
            // Checks the decimal limit again at submit time. For "12.345", split on the dot gives
            // ["12", "345"], and three digits after the dot fail.
            String[] kwsArr = content.split("\\.");
            if (kwsArr.length == 2) {
                if (kwsArr[1].length() > 2) {
                    ToastUtil.showToast(context.getString(R.string.lease_kwh_float_num_tip));
                    return;
                }
            }
        } else if (type == 2) {
            String content = endKwhEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(context.getString(R.string.lease_end_kwh_is_null));
                return;
            }
            double endKwh = NumberUtils.parseDouble(content);
            if (endKwh == 0.0) {
                ToastUtil.showToast(context.getString(R.string.lease_input_kwh_is_wrong));
                return;
            }
            String[] kwsArr = content.split("\\.");
            if (kwsArr.length == 2) {
                if (kwsArr[1].length() > 2) {
                    ToastUtil.showToast(context.getString(R.string.lease_kwh_float_num_tip));
                    return;
                }
            }
        }
        // The placeholder is filtered out, so only real photo paths count toward the one-photo
        // minimum.
        List<String> localPhoto = photoAdapter.getData();
        ArrayList<String> photoList = new ArrayList<>();
        for (String s : localPhoto) {
            if (!TextUtils.isEmpty(s)) {
                photoList.add(s);
            }
        }
        if (CollectionUtil.size(photoList) == 0) {
            ToastUtil.showToast(context.getString(R.string.my_order_intall_goods_pic_tip, "现场照片"));
            return;
        }
        TowButtonDialog dialog = TowButtonDialog.newInstance("", context.getString(R.string.is_commit_def));
        dialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                // The request is built only after confirmation, and the readings are read again
                // from the fields at that moment rather than taken from the values checked above.
                if (which == 2) {
                    AppBaseRequest request = null;
                    if (type == 1) {
                        request = new OrderCommitLeaseStartServiceReq();
                        request.targetUrl = ApiUrls.leaseInstallUrl;
                        ((OrderCommitLeaseStartServiceReq) request).ammeterId = leaseNoInfo.id;
                        ((OrderCommitLeaseStartServiceReq) request).startKwh = startKwhEdit.getText().toString();
                        ((OrderCommitLeaseStartServiceReq) request).orderId = orderId;
                    } else if (type == 2) {
                        request = new OrderCommitLeaseEndServiceReq();
                        request.targetUrl = ApiUrls.leaseDismantleUrl;
                        ((OrderCommitLeaseEndServiceReq) request).stopKwh = endKwhEdit.getText().toString();
                        ((OrderCommitLeaseEndServiceReq) request).orderId = orderId;
                    }
                    // Photos are uploaded first, and the request is posted from the upload
                    // callback.
                    uploadPhotos(request);
                }
            }
        });
        dialog.showDialog(((FragmentActivity)context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * Rebuilds the list of real photo paths from the adapter, so the upload matches the grid at
     * confirmation time.
     */
    private void uploadPhotos(final AppBaseRequest request) {
        List<String> localPhoto = photoAdapter.getData();
        final ArrayList<String> photoList = new ArrayList<>();
        for (String s : localPhoto) {
            if (!TextUtils.isEmpty(s)) {
                photoList.add(s);
            }
        }
        showLoading(AppBaseAct.LOADING_DIALOG);
        // The cached photos list is handed to the uploader along with the local paths, and the
        // upload callback hides the loading overlay before anything else.
        ImageBatchUploader.uploadImages(context, photoList, photos,
                new ImageBatchUploader.UploadCallback() {
                    @Override
                    public void onProgress(float percent) {

                    }

                    @Override
                    public void onFinished(int errCode, ArrayList<String> imgUrls) {
                        hideLoading();
                        if (errCode == 0) {
                            photos = imgUrls;
                        } else {
                            submitRequest(request, imgUrls);
                        }
                    }
                });
    }

    /**
     * Puts the uploaded image URLs on whichever request subtype was built, then posts it and
     * reports success through the callback.
     */
    private void submitRequest(AppBaseRequest request, ArrayList<String> photoList) {
        if (request instanceof OrderCommitLeaseStartServiceReq) {
            ((OrderCommitLeaseStartServiceReq) request).photos = photoList;
        } else if (request instanceof OrderCommitLeaseEndServiceReq) {
            ((OrderCommitLeaseEndServiceReq) request).photos = photoList;
        }
        showLoading(AppBaseAct.LOADING_DIALOG);
        HttpClient.getInstance().request(context, request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult res) throws Exception {
                hideLoading();
                // A null result still hides the loading dialog but does not trigger onActionDone.
                if (res == null) {
                    return;
                }
                ToastUtil.showToast(res.message);
                if (callback != null) {
                    callback.onActionDone();
                }
            }

            @Override
            public void onFailure(int errCode, Object errMsg) {
                hideLoading();
            }
        });
    }

    private boolean validateSurvey(OrderCommitLeaseSurveyReq request) {
        // An empty or zero month entry gives 0 here and is refused with a toast.
        int months = NumberUtils.parseInt(yearsEdit.getText().toString());
        if (months == 0) {
            ToastUtil.showToast(R.string.lease_years_is_null);
            return false;
        } else if (TextUtils.isEmpty(ammeterUse)) {
            ToastUtil.showToast(R.string.lease_use_is_null);
            return false;
        }
        // Fields are written to the request only after both checks pass, so a refused survey
        // leaves the request unfilled.
        request.months = months;
        request.ammeterUse = ammeterUse;
        return true;
    }

    private void submitSurvey(OrderCommitLeaseSurveyReq request) {
        // Shows the loading overlay, posts the survey, and on a non-null response shows the server
        // message and notifies the callback.
        if (request == null) return;
        showLoading(AppBaseAct.LOADING_DIALOG);
        HttpClient.getInstance().request(context, request, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult res) throws Exception {
                hideLoading();
                if (res == null) {
                    return;
                }
                ToastUtil.showToast(res.message);
                if (callback != null) {
                    callback.onActionDone();
                }
            }

            @Override
            public void onFailure(int errCode, Object errMsg) {
                hideLoading();
            }
        });
    }


    private void showLoading(int progressType) {
        // The instanceof check is false for a null context, so after release these calls do
        // nothing instead of failing. Hosts that are not AppBaseAct show no overlay.
        if (context instanceof AppBaseAct) {
            ((AppBaseAct)context).showLoading(progressType);
        }
    }

    private void hideLoading() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct)context).hideLoading();
        }
    }

    /**
     * Responses arriving after release find callback null and skip onActionDone.
     */
    public void release() {
        // Clearing context also disables the dialogs and the string lookups, since they read from
        // it.
        context = null;
        callback = null;
    }
}
