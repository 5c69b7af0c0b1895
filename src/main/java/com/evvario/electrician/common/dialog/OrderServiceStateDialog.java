/*
 * Starts or finishes a service for one order by collecting up to five on-site photos and
 * submitting them. The type argument chooses the button label and the endpoint that receives the
 * submission. Photos are picked in a separate activity and come back through onActivityResult.
 * Submitting takes two sequential steps: a batch upload of the local files, then a request that
 * sends the uploaded paths with the order id. The listener gets code 1 when the dialog is
 * cancelled and code 2 after a successful submission.
 */
package com.evvario.electrician.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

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
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.LivePhotoAdapter;
import com.evvario.electrician.common.bean.CommitLivePhotoReq;
import com.evvario.electrician.common.dictionary.ImageBatchUploader;
import com.evvario.electrician.common.widget.SpaceDecoration;

import java.util.ArrayList;

/**
 * 开始/完成服务
 */
public class OrderServiceStateDialog extends DialogFragment implements View.OnClickListener {

    private View contentView;
    private TextView commitButton;
    private RecyclerView photoRecycler;
    private LivePhotoAdapter photoAdapter;
    /**
     * Copied from the arguments in setupViews and sent as the request id when the photos are
     * committed.
     */
    private String orderId;
    /**
     * Endpoint chosen once from the type argument; commitPhotos passes it inside the request.
     */
    private String targetUrl;

    /**
     * A type of 1 means start service; any other value means finish. See setupViews.
     */
    public static OrderServiceStateDialog newInstance(String orderId, int type){
        OrderServiceStateDialog dialog = new OrderServiceStateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    private UpVersionListener listener;

    public void setListener(UpVersionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dimamount_4_dialog);
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view, detaching it from any previous parent so it can be attached
        // again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.dialog_order_service_state, container, false);
            setupViews(contentView);
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        // Bottom-anchored, full display width, with the height left as the window already has it.
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);

        int width = m.getDefaultDisplay().getWidth();
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
    }

    private void setupViews(View view) {

        Bundle args = getArguments();
        // Without arguments the buttons get no click handlers and no photo grid is set up.
        if (args == null) return;

        orderId = args.getString("orderId");

        int type = args.getInt("type");

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        commitButton = view.findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(this);

        // The label and endpoint are chosen together, so the button text always matches where the
        // photos are sent.
        if (type == 1) {
            commitButton.setText(R.string.order_service_start);
            targetUrl = ApiUrls.startServiceUrl;
        }else {
            commitButton.setText(R.string.order_service_end);
            targetUrl = ApiUrls.finishUrl;
        }

        photoRecycler = view.findViewById(R.id.rv_live_photo);

        // Four photo cells per row.
        photoRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        photoRecycler.setItemAnimator(null);

        photoAdapter = new LivePhotoAdapter();
        photoRecycler.setAdapter(photoAdapter);

        // The list starts with a single blank entry as the add-photo slot. Blank entries are
        // skipped when uploading, so the slot never counts as a photo.
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        photoAdapter.setNewData(list);

        SpaceDecoration spaceDecoration = new SpaceDecoration(DensityUtil.dp2px(getContext(), 8f), DensityUtil.dp2px(getContext(), 6f), 0);
        spaceDecoration.setIncludeEdge(false);
        photoRecycler.addItemDecoration(spaceDecoration);

        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // After a delete, a blank slot is added back only if the last entry is a real
                // photo. For example, five photos with no slot, minus one, leaves four photos plus
                // a new slot.
                if (id == R.id.iv_delete){
                    photoAdapter.remove(position);
                    if (!TextUtils.isEmpty(photoAdapter.getItem(photoAdapter.getItemCount() - 1)))
                        photoAdapter.addData("");
                }else if (id == R.id.iv_live_photo){
                    Intent intent = new Intent(getContext(), PhotoVideoSelectActivity.class);
                    int size = CollectionUtil.size(photoAdapter.getData());
                    // The data size includes the blank slot, so the allowance is 5 minus the photo
                    // count. For example, two photos plus the slot gives 3 entries, and 3 more may
                    // be picked.
                    int canSize = 5 - (size - 1);
                    intent.putExtra("num",canSize);
                    // Request code 191 ties this launch to the check in onActivityResult.
                    startActivityForResult(intent, 191);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 191 && data != null) {
            // The picker returns its selection as a serializable list of PhotoData under "map";
            // only each path is kept.
            ArrayList<PhotoData> datas = (ArrayList<PhotoData>) data.getSerializableExtra("map");
            ArrayList<String> list = new ArrayList<>();
            for (PhotoData photoData : datas){
                list.add(photoData.path);
            }
            // New paths go in at the front, which keeps the blank slot last.
            photoAdapter.addData(0, list);

            int size = CollectionUtil.size(photoAdapter.getData());
            // Beyond five entries the last one, the blank slot, is removed. For example, two
            // photos plus the slot plus three new ones is 6 entries, leaving five photos and no
            // slot.
            if (size > 5){
                photoAdapter.remove(size - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel){
            dismiss();
            if (listener != null)
                listener.onButtonClick(OrderServiceStateDialog.this, 1);
        }else if (id == R.id.tv_commit){
            uploadPhotos();
        }
    }

    /**
     * 提交现场照片
     */
    private void uploadPhotos(){
        ArrayList<String> paths = new ArrayList<>();
        for (String path : photoAdapter.getData()){
            if (!TextUtils.isEmpty(path)) paths.add(path);
        }
        // Shows a prompt and sends nothing when only the blank slot is present.
        if (CollectionUtil.size(paths) == 0){
            ToastUtils.showToast(getContext(), "请上传现场照片");
            return;
        }

        final LoadingDialog loadingDialog = LoadingDialog.newInstance();
        // The upload and the later commit each show their own loading dialog, one after the other.
        loadingDialog.show(getFragmentManager(), "loading");
        ImageBatchUploader.uploadImages(getContext(), paths, null,
                new ImageBatchUploader.UploadCallback() {
                    @Override
                    public void onFinished(int result, ArrayList<String> uploadedPaths) {
                        loadingDialog.dismiss();

                        // Only a result of 1 moves on to the commit step. Any other result just
                        // closes the loading dialog and leaves this dialog open.
                        if (result == 1) commitPhotos(uploadedPaths);
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
    }

    /**
     * Sends the uploaded paths to targetUrl with the order id. On a non-null response it closes
     * the dialog, shows the server message and notifies the listener with code 2.
     */
    private void commitPhotos(ArrayList<String> photo){
        final LoadingDialog loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");

        CommitLivePhotoReq req = new CommitLivePhotoReq();
        req.id = orderId;
        req.photo = photo;
        req.targetUrl = targetUrl;

        HttpClient.getInstance().request(getContext(), req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                loadingDialog.dismiss();
                if (result != null){
                    dismiss();
                    ToastUtils.showToast(getContext(), result.message);
                    if (listener != null)
                        listener.onButtonClick(OrderServiceStateDialog.this, 2);
                }
            }

            @Override
            public void onFailure(int code, Object msg) {
                // On failure only the loading dialog closes; this dialog stays open, so the user
                // can submit again.
                loadingDialog.dismiss();
            }
        });
    }
}
