/*
 * Lets the user cancel an order by ticking preset reason tags and/or typing a reason, then sends
 * the combined text to the server. The factories put the order id, the order type and optional
 * custom tags into the arguments. initViews reads them, falls back to defaultReasons when no tags
 * were given, and lays the tags out in a grid whose spans are pixels, so each tag is as wide as
 * its text. Submitting joins the choices into one comma-separated string and shows a loading
 * dialog while the request runs. On a non-null reply the dialog closes, shows the server message
 * and calls the callback with 2, while Cancel closes and calls it with 1.
 */
package com.evvario.electrician.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.util.AppUtils;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.ToastUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.CancelServiceReasonAdapter;
import com.evvario.electrician.common.bean.CancelServiceReasonReq;
import com.evvario.electrician.common.widget.SpaceDecoration;

import java.util.ArrayList;

public class CancelServiceDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in initViews. orderType chooses both the default reasons and the
     * cancel endpoint.
     */
    private String orderId, orderType;
    /**
     * Optional. onButtonClick receives 1 after Cancel and 2 after a successful submit.
     */
    private UpVersionListener callback;
    private View rootView;
    private RecyclerView reasonList;
    private CancelServiceReasonAdapter reasonAdapter;
    private EditText reasonInput;

    public static CancelServiceDialog newInstance(String orderId, String orderType) {
        CancelServiceDialog pickDialog = new CancelServiceDialog();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("orderType", orderType);
        pickDialog.setArguments(bundle);
        return pickDialog;
    }

    /**
     * Passing null or an empty tag list behaves like newInstance, since initViews then uses the
     * default reasons.
     */
    public static CancelServiceDialog newInstanceWithTags(String orderId, String orderType, ArrayList<String> tags) {
        CancelServiceDialog pickDialog = new CancelServiceDialog();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("orderType", orderType);
        bundle.putSerializable("cancelTags", tags);
        pickDialog.setArguments(bundle);
        return pickDialog;
    }

    public void setCallback(UpVersionListener callback) {
        this.callback = callback;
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
        // The view is inflated once and reused, and is detached from any previous parent before
        // being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_cancel_service, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = (WindowManager) getContext().getSystemService(Activity.WINDOW_SERVICE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the dialog to the bottom at full display width while keeping its current height.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        int width = wm.getDefaultDisplay().getWidth();
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width, height);
    }

    private void initViews(View rootView) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        orderId = bundle.getString("orderId");
        orderType = bundle.getString("orderType");
        ArrayList<String> tags = bundle.getStringArrayList("cancelTags");
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_commit).setOnClickListener(this);
        reasonList = rootView.findViewById(R.id.rv_cancel_reason_tag);
        // Custom tags are used only when at least one was passed. Otherwise the type-specific
        // default reasons are shown.
        reasonAdapter = new CancelServiceReasonAdapter(CollectionUtil.size(tags) <= 0 ? defaultReasons() : tags);
        reasonList.setAdapter(reasonAdapter);

        Paint paint = new Paint();
        // Tag text is measured at 14dp, and the 30dp padding is added to each measured width when
        // sizing spans.
        paint.setTextSize(DensityUtil.dp2px(getContext(), 14.0F));
        int padding = DensityUtil.dp2px(getContext(), 30.0F);
        // One span per pixel of usable width, so each tag can occupy exactly its text width
        final int spanCount = AppUtils.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 40.0F);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        reasonList.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A tag's span is its text width plus padding, capped at the whole row. For
                // example, on a 1080px-wide screen at density 3, spanCount is 1080 - 120 = 960. A
                // tag measuring 126px takes 126 + 90 = 216 spans, so four such tags fit in one
                // row, and a tag wider than 870px takes the full 960.
                String tag = reasonAdapter.getItem(position);
                int width = (int) paint.measureText(tag);
                if (width + padding <= spanCount) {
                    return width + padding;
                }
                return spanCount;
            }
        });

        SpaceDecoration decoration = new SpaceDecoration(DensityUtil.dp2px(getContext(), 6.0F), DensityUtil.dp2px(getContext(), 6.0F), 0);
        decoration.setIncludeEdge(false);
        reasonList.addItemDecoration(decoration);
        reasonInput = rootView.findViewById(R.id.et_reason);

        reasonAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only clicks on a tag's ll_reason child toggle it. The adapter holds the selected
                // list that submitCancel reads.
                if (view.getId() == R.id.ll_reason) {
                    String reason = reasonAdapter.getItem(position);
                    reasonAdapter.toggleReason(reason);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_cancel) {
            dismiss();
            if (callback != null) {
                // Cancel reports code 1 without sending any request.
                callback.onButtonClick(this, 1);
            }
        } else if (vId == R.id.tv_commit) {
            submitCancel();
        }
    }

    private void submitCancel() {
        // At least one ticked tag or a non-empty typed reason is required. Otherwise a toast asks
        // for a reason and nothing is sent.
        String reason = reasonInput.getText().toString();
        int count = CollectionUtil.size(reasonAdapter.getSelectedReasons());
        if (count == 0 && TextUtils.isEmpty(reason)) {
            ToastUtils.showToast(getContext(), "请输入取消服务原因");
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Ticked tags are joined with commas, and the typed text is appended after a further
        // comma. For example, tags A and B with typed C give "A,B,C". No tags with typed C give
        // "C", and tags A and B with nothing typed give "A,B".
        if (CollectionUtil.size(reasonAdapter.getSelectedReasons()) > 0) {
            for (int i = 0; i < count; i++) {
                String selected = reasonAdapter.getSelectedReasons().get(i);
                if (i == count - 1) {
                    builder.append(selected);
                } else {
                    builder.append(selected).append(",");
                }
            }
        }
        if (!TextUtils.isEmpty(reason)) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(reason);
        }

        // The loading dialog is shown on this fragment's manager and is dismissed on both success
        // and failure.
        final LoadingDialog loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loading");
        CancelServiceReasonReq req = new CancelServiceReasonReq();
        req.cancelReason = builder.toString();
        req.orderId = orderId;
        req.type = orderType;
        // The leasing order type posts to the lease cancel URL, and every other type uses the
        // general order cancel URL.
        if (TextUtils.equals(orderType, "设备租赁")) {
            req.targetUrl = ApiUrls.leaseCancelUrl;
        } else {
            req.targetUrl = ApiUrls.cancelOrderUrl;
        }
        HttpClient.getInstance().request(getContext(), req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult result) throws Exception {
                loadingDialog.dismiss();
                // A null result only clears the loading dialog, so this dialog stays open and
                // Commit can be pressed again.
                if (result != null) {
                    CancelServiceDialog.this.dismiss();
                    ToastUtils.showToast(getContext(), result.message);
                    if (callback != null) {
                        callback.onButtonClick(CancelServiceDialog.this, 2);
                    }
                }
            }

            @Override
            public void onFailure(int code, Object msg) {
                // On failure nothing else happens, and this dialog stays open with the user's
                // choices intact.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Builds the fallback tags. One order type gets its own pair and every other type gets another
     * pair, and both end with the same last reason, giving three tags in all.
     */
    private ArrayList<String> defaultReasons() {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.equals(orderType, "年度代运维")) {
            list.add("费用太高");
            list.add("用电计划变更");
        } else {
            list.add("客户不要了");
            list.add("现场不适合");
        }
        list.add("其它原因");
        return list;
    }

}
