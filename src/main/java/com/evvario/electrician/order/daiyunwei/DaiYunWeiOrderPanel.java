/*
 * Builds and drives three form sections for an agent operation and maintenance order: a survey
 * form whose amount follows capacity and the chosen service-term good, a payment-proof photo
 * section, and a PDF report picker, each sent to the server with HttpClient. Each inflate or add
 * method stores the given context and must run before the matching confirm method, because the
 * confirm methods read the views and fields it sets. The host activity's results for request codes
 * 100 and 191 must be forwarded to onActivityResult so picked files reach the panel. Confirm
 * methods show a two-button dialog, upload through ImageBatchUploader where files are involved,
 * then call the shared callback on success; clearReferences drops the context and callback.
 */
package com.evvario.electrician.order.daiyunwei;

import android.Manifest;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.StorageUtils;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.LivePhotoAdapter;
import com.evvario.electrician.common.adapter.TitleAndPicAdapter;
import com.evvario.electrician.common.base.AppBaseAct;
import com.evvario.electrician.common.bean.AppCfgBean;
import com.evvario.electrician.common.bean.GoodBean;
import com.evvario.electrician.common.bean.OrderCommitPayCertificateReq;
import com.evvario.electrician.common.bean.OrderCommitReportDataReq;
import com.evvario.electrician.common.bean.OrderCommitSurveyReq;
import com.evvario.electrician.common.bean.OrderDetailRes;
import com.evvario.electrician.common.bean.TitleAndPicRvBean;
import com.evvario.electrician.common.callback.ActionCallback;
import com.evvario.electrician.common.dialog.ArrayPickDialog;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.AppConfigManager;
import com.evvario.electrician.common.dictionary.ImageBatchUploader;
import com.evvario.electrician.common.dictionary.ToastUtil;

import java.util.ArrayList;

/**
 * 代运维订单辅助类
 * 包括勘察表单、支付凭证、报告上传等用到的view及请求接口
 */
public class DaiYunWeiOrderPanel implements TitleAndPicAdapter.OnPicClickListener {

    /**
     * Called after any survey, payment-proof or report request succeeds with a non-null body; a
     * null callback simply skips the notification.
     */
    private ActionCallback callback;// 操作成功后的回调
    /**
     * Overwritten by every inflate or add method, and cast to FragmentActivity for dialogs and to
     * Activity for startActivityForResult, so it must be an activity of those types.
     */
    private Context context;
    private EditText customerInput;
    private EditText capacityInput;
    private TextView yearsView;
    private EditText amountInput;
    private TextView payTypeView;
    /**
     * Set either by the service-term picker or by matching the order's stored term id; null means
     * no term chosen, which blanks the amount and blocks the survey checks.
     */
    private GoodBean selectedGood;
    /**
     * Holds the value of the chosen payment option ("1" or "2" from payTypeOptions); empty until
     * the user picks one.
     */
    private String payWay;
    private TitleAndPicAdapter picAdapter;
    /**
     * Remembers which photo row opened the picker, so the result for request code 191 is added to
     * that row.
     */
    private int picIndex;
    private TextView pdfNameView;
    /**
     * PDF file name without its extension; empty or null means no valid report is selected, and
     * confirmReport refuses to go on.
     */
    public String reportName;
    /**
     * Result intent of the PDF picker, kept so uploadReport can resolve its URI into a local file
     * path later.
     */
    private Intent pdfIntent;
    /**
     * Passed to ImageBatchUploader with each file list and replaced by the upload result when the
     * status is 0; emptied whenever the photo list changes, so it never pairs with an older set of
     * photos.
     */
    private ArrayList<String> cachedPaths = new ArrayList<>();

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    //加载勘察表单view
    public void inflateSurveyView(Context context, OrderDetailRes result, ViewGroup formContainer) {
        // Stored so later listeners and submit methods can reach the host activity.
        this.context = context;
        View view = View.inflate(context, R.layout.view_dai_yun_wei_survey, null);
        formContainer.addView(view);
        customerInput = view.findViewById(R.id.et_dai_yun_wei_khh);
        capacityInput = view.findViewById(R.id.et_capacity);
        yearsView = view.findViewById(R.id.tv_years);

        amountInput = view.findViewById(R.id.et_amount);
        payTypeView = view.findViewById(R.id.tv_pay_type);

        // Prefills the form from the order's saved survey data, when that data exists.
        if (result.contentJson != null && result.contentJson.annualAgentOperationAndMaintenanceJson != null) {
            if (!TextUtils.isEmpty(result.contentJson.annualAgentOperationAndMaintenanceJson.customMember)) {
                customerInput.setText(result.contentJson.annualAgentOperationAndMaintenanceJson.customMember);
            }
            // A capacity of zero or below leaves the field empty rather than showing "0".
            if (result.contentJson.annualAgentOperationAndMaintenanceJson.transformerCapacity > 0) {
                capacityInput.setText("" + result.contentJson.annualAgentOperationAndMaintenanceJson.transformerCapacity);
            }
            // Selects the good asynchronously once the goods list arrives; until then selectedGood
            // stays as it was and the amount is not recomputed.
            selectGoodById(NumberUtils.parseInt(result.contentJson.annualAgentOperationAndMaintenanceJson.transformerLifeType));
        }
        yearsView.setOnClickListener(v -> showYearsPicker());
        // Each edit of the capacity recomputes the amount, so the amount always reflects the
        // current capacity and selected term.
        capacityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAmount();
            }
        });
        payTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择支付方式
                ArrayPickDialog dialog = ArrayPickDialog.newInstanceWithTitle("选择支付方式",
                        payTypeOptions(), 0,
                        new ArrayPickDialog.OnValuePickedListener<AppCfgBean.ContentValue>() {
                            @Override
                            public void onPick(int index, AppCfgBean.ContentValue item) {
                                // Only the option's value is kept for the request; its text is
                                // shown on the view.
                                payWay = item.value;
                                payTypeView.setText(item.txt);
                            }
                        });
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "pay_dialog");
            }
        });
    }

    /***
     * 根据年限id选中对应的商品
     * @param id 年限id
     */
    private void selectGoodById(int id) {
        // Loading callbacks are left empty here, so prefilling the term shows no loading dialog.
        AppConfigManager.getInstance().fetchDaiYunWeiGoods(new AppConfigManager.GoodsListCallback() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onGoodsListLoaded(ArrayList<GoodBean> goods) {
                // With no goods the term stays unselected and the view keeps its text.
                if (CollectionUtil.size(goods) == 0) {
                    return;
                }
                for (GoodBean goodBean : goods) {
                    // Compares the numeric id's text form with goods_id; for example id 3 matches
                    // a good whose goods_id is "3", and the first match wins.
                    if (TextUtils.equals("" + id, goodBean.goods_id)) {
                        selectedGood = goodBean;
                        yearsView.setText(goodBean.goods_name);
                        updateAmount();
                        break;
                    }
                }
            }
        });
    }

    /***
     * 显示年限选择器
     */
    private void showYearsPicker() {
        // Fetches the goods list, with the host's loading dialog shown while it loads, then offers
        // them in a picker.
        AppConfigManager.getInstance().fetchDaiYunWeiGoods(new AppConfigManager.GoodsListCallback() {
            @Override
            public void showLoading() {
                DaiYunWeiOrderPanel.this.showLoading(AppBaseAct.LOADING_DIALOG);
            }

            @Override
            public void hideLoading() {
                DaiYunWeiOrderPanel.this.hideLoading();
            }

            @Override
            public void onGoodsListLoaded(ArrayList<GoodBean> goods) {
                // An empty list opens no picker, so the user sees nothing happen.
                if (CollectionUtil.size(goods) == 0) {
                    return;
                }
                ArrayPickDialog arrayPickDialog = ArrayPickDialog.newInstanceWithTitle("选择年限",
                        goods, 0, new ArrayPickDialog.OnValuePickedListener<GoodBean>() {
                            @Override
                            public void onPick(int index, GoodBean item) {
                                // Picking a term updates the shown name and immediately
                                // recalculates the amount.
                                selectedGood = item;
                                yearsView.setText(item.goods_name);
                                updateAmount();
                            }
                        });
                arrayPickDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "years_dialog");
            }
        });
    }

    /**
     * Builds the two fixed payment options: offline transfer with value "1" and mini-program
     * payment with value "2".
     */
    private ArrayList<AppCfgBean.ContentValue> payTypeOptions() {
        ArrayList<AppCfgBean.ContentValue> list = new ArrayList<>();
        AppCfgBean.ContentValue offlineItem = new AppCfgBean.ContentValue();
        offlineItem.txt = "线下转账";
        offlineItem.value = "1";
        list.add(offlineItem);

        AppCfgBean.ContentValue online = new AppCfgBean.ContentValue();
        online.txt = "小程序支付";
        online.value = "2";
        list.add(online);
        return list;
    }

    /***
     * 更新支付金额
     */
    private void updateAmount() {
        // Derives the amount from capacity and the selected good's price and writes it into the
        // amount field, which fillSurveyReq later reads back.
        String capacity = capacityInput.getText().toString();
        // Without a term or a capacity the amount field is cleared, which later makes
        // fillSurveyReq stop with the amount tip.
        if (selectedGood == null || TextUtils.isEmpty(capacity)) {
            amountInput.setText("");
            return;
        }
        // Capacity times shop_price divided by 100; for example capacity 500 and shop_price 200
        // give 500 * 200 / 100 = 1000.0, shown as "1000.0".
        double amount = NumberUtils.parseDouble(capacity) *
                NumberUtils.parseDouble("" + selectedGood.shop_price) / 100d;

        amountInput.setText("" + amount);
    }

    //加载“支付凭证” 布局
    public void addPicSection(Context context, ViewGroup container) {
        // Stores the context and adds a one-row photo list whose clicks come back to this panel
        // through onPicClick.
        this.context = context;
        View view = View.inflate(context, R.layout.view_up_pic, null);
        container.addView(view);
        RecyclerView pvRv = view.findViewById(R.id.rv_pic);
        pvRv.setItemAnimator(null);
        pvRv.setLayoutManager(new LinearLayoutManager(context));
        // Item animation is turned off above, and the adapter starts from the single row built by
        // buildPicRows.
        picAdapter = new TitleAndPicAdapter(buildPicRows());
        picAdapter.setEditable(true);
        picAdapter.setOnPicClickListener(this);
        pvRv.setAdapter(picAdapter);
    }

    /**
     * Builds one row titled for the payment proof whose picture list holds only an empty string.
     */
    private ArrayList<TitleAndPicRvBean> buildPicRows() {

        ArrayList<TitleAndPicRvBean> res = new ArrayList<>();
        TitleAndPicRvBean bean;
        bean = new TitleAndPicRvBean();
        bean.title = "支付凭证";
        ArrayList<String> pvList = new ArrayList<>();
        // The empty string acts as the add-photo slot; onPicClick treats an empty item as the add
        // button and keeps it at the end.
        pvList.add("");
        bean.pics = pvList;
        res.add(bean);

        return res;
    }

    /***
     * 加载报告view
     * @param context 上下文
     * @param container 要添加此 布局的 viewGroup
     */
    public void addReportSection(Context context, ViewGroup container) {
        // Adds the report picker view; the name view shows the chosen PDF name set by onPdfPicked.
        this.context = context;
        View view = View.inflate(context, R.layout.view_up_report, null);
        pdfNameView = view.findViewById(R.id.tv_choose_pdf_name);
        View choosePdf = view.findViewById(R.id.tv_choose_pdf);
        choosePdf.setOnClickListener(v -> pickPdf());
        container.addView(view);
    }

    /***
     * 上传 报告 确认弹窗
     * @param orderId 订单id
     */
    public void confirmReport(String orderId) {
        // A report must be picked first; an empty name shows the tip and opens no dialog.
        if (TextUtils.isEmpty(reportName)) {
            ToastUtil.showToast(R.string.my_order_report_file_tip);
            return;
        }
        // 提交报告前的 确认弹窗
        TowButtonDialog towButtonDialog = TowButtonDialog.newInstance("", context.getString(R.string.is_commit_report));
        towButtonDialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                // Only button 2 starts the upload; any other button just closes the dialog.
                if (which == 2) {
                    uploadReport(orderId);
                }
            }
        });
        towButtonDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * 上传文件 操作
     * @param orderId 订单id
     */
    private void uploadReport(String orderId) {
        // Turns the stored PDF URI into a local path, uploads it, then submits the first uploaded
        // address as the report.
        ArrayList<String> files = new ArrayList<>();
        //解析pdf文件
        if (StorageUtils.getFile(context, pdfIntent.getData()) == null) {
            String path = StorageUtils.getFilePath(context, pdfIntent.getData());
            if (TextUtils.isEmpty(path)) {
                return;
            }
            files.add(path);
        } else {
            files.add(StorageUtils.getFile(context, (pdfIntent.getData())).getAbsolutePath());
        }

        showLoading(AppBaseAct.LOADING_DIALOG);
        // 使用ImageBatchUploader批量上传文件，不只是图片，文件也可以上传
        ImageBatchUploader.uploadImages(context, files, cachedPaths, new ImageBatchUploader.UploadCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFinished(int status, ArrayList<String> uploaded) {
                hideLoading();
                // Status 0 keeps the returned list in cachedPaths and submits nothing; any other
                // status submits the first returned address as the report path.
                if (status == 0) {
                    cachedPaths = uploaded;
                } else {
                    submitReport(orderId, uploaded.get(0));
                }
            }
        });
    }

    /**
     * Sends the report path, order id and report name to the report address, then shows the server
     * message and notifies the callback.
     */
    private void submitReport(String orderId, String path) {
        OrderCommitReportDataReq reportReq = new OrderCommitReportDataReq();
        reportReq.path = path;
        reportReq.orderId = orderId;
        reportReq.name = reportName;
        reportReq.targetUrl = ApiUrls.reportAddUrl;

        showLoading(AppBaseAct.LOADING_DIALOG);
        HttpClient.getInstance().request(context, reportReq, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult entify) throws Exception {
                hideLoading();
                // A null body hides the loading dialog but shows no message and skips the
                // callback.
                if (entify == null) {
                    return;
                }
                ToastUtil.showToast(entify.message);
                if (callback != null) {
                    callback.onActionDone();
                }
            }

            @Override
            public void onFailure(int status, Object obj) {
                hideLoading();
            }
        });

    }
    /***
     * 选择文件 pdf
     */
    private void pickPdf() {

        // Requests storage read permission first; only when it is granted does it open the system
        // chooser for PDF documents with request code 100.
        BaseConfigManager.getInstance().with(context).request(new BaseConfigManager.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//方式为获取数据为文件
                intent.setType("application/pdf");//可以设置接收的文件类型
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf"});//同上
                // The chooser only lists openable documents, so the returned URI can be read
                // through DocumentFile in onPdfPicked.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                ((Activity) context).startActivityForResult(intent, 100);
            }

            @Override
            public void onDenied() {
                Toast.makeText(context, "访问SD卡权限被拒绝", Toast.LENGTH_SHORT).show();
            }

        }, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    /***
     * 选择pdf成功
     * @param data 选择文件返回的意图
     */
    private void onPdfPicked(Intent data) {
        // No intent or no URI leaves the previous selection untouched.
        if (data == null || data.getData() == null) {
            return;
        }
        // Reads the display name of the single document URI; a missing name also keeps the
        // previous selection.
        DocumentFile file = DocumentFile.fromSingleUri(context, data.getData());
        if (file == null || TextUtils.isEmpty(file.getName())) {
            return;
        }

        String fileName = file.getName();
        String type = "";
        if (!TextUtils.isEmpty(fileName)) {
            // The name is split at the last dot and the rest is taken as the type. For example,
            // "report.pdf" gives name "report" and type "pdf", and "a.b.pdf" gives name "a.b".
            if (fileName.trim().indexOf(".") != -1) {
                type = fileName.trim().substring(fileName.lastIndexOf(".") + 1);
                fileName = fileName.trim().substring(0, fileName.lastIndexOf("."));
            }
        }

        // The type check is case-sensitive, so "Report.PDF" yields "PDF" and is rejected, clearing
        // any earlier selection as well.
        if (!TextUtils.equals(type, "pdf")) {
            reportName = "";
            pdfIntent = null;
            pdfNameView.setText("");
            ToastUtil.showToast("请选择pdf文件");
            return;
        }
        // Both the name and the intent are kept, because uploadReport needs the URI and
        // submitReport needs the name.
        reportName = fileName;
        pdfIntent = data;
        if (!TextUtils.isEmpty(reportName)) {
            pdfNameView.setText("文件名：" + reportName);
        }

    }
    //处理选择图片和pdf文件的返回结果
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 100 is the code pickPdf uses to start the PDF chooser.
            case 100:
                onPdfPicked(data);
                break;
            case 191://上面的 图片上传 意图返回
                if (data != null) {
                    // The photo picker returns its selection as a serializable list under "map".
                    ArrayList<PhotoData> photoDataList = (ArrayList<PhotoData>) data.getSerializableExtra("map");
                    ArrayList<String> imgUrlList = picAdapter.getItem(picIndex).pics;
                    for (PhotoData photoData : photoDataList) {
                        String url = photoData.path;
                        if (!TextUtils.isEmpty(url) && !imgUrlList.contains(url)) {
                            // New paths go to the front and duplicates are skipped, so the empty
                            // add slot stays last.
                            imgUrlList.add(0, url);
                        }
                    }
                    // With five photos and the add slot the size is 6, so index 5, the add slot,
                    // is removed, leaving five photos and no add button.
                    if (CollectionUtil.size(imgUrlList) > 5) {
                        imgUrlList.remove(5);
                    }
                    picAdapter.getItem(picIndex).pics = imgUrlList;
                    // The photo set changed, so results from an earlier upload are dropped.
                    cachedPaths.clear();
                    picAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /***
     * adapter 图片添加
     * @param adapter 图片列表的adapter
     * @param view 被点击的view
     * @param parentPosition bean 在列表里的 position
     * @param position  // bean 里pic item的 position
     */
    @Override
    public void onPicClick(BaseQuickAdapter adapter, View view, int parentPosition, int position) {
        // Handles two child views of a photo item: the photo opens the picker when it is the empty
        // add slot, and the delete icon removes a photo.
        final int id = view.getId();
        LivePhotoAdapter livePhotoAdapter = (LivePhotoAdapter) adapter;
        if (id == R.id.iv_live_photo) {
            String url = (String) adapter.getItem(position);
            if (TextUtils.isEmpty(url)) {
                picIndex = parentPosition;
                Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                // Allows five photos in total; the adapter holds the photos plus the add slot, so
                // with two photos the size is 3 and 5 - (3 - 1) = 3 more may be picked.
                intent.putExtra("num", 5 - (CollectionUtil.size(livePhotoAdapter.getData()) - 1));
                ((Activity)context).startActivityForResult(intent, 191);
            }
        } else if (id == R.id.iv_delete) {
            livePhotoAdapter.remove(position);
            // After a removal, an add slot is appended again only when the last item is a real
            // photo, so there is at most one empty slot.
            if (!TextUtils.isEmpty(livePhotoAdapter.getItem(livePhotoAdapter.getItemCount() - 1))) {
                livePhotoAdapter.addData("");
            }
            cachedPaths.clear();
        }
    }

    /***
     * 提交勘察表单
     * @param orderId 订单id
     */
    public void confirmSurvey(String orderId) {
        // Validates and fills the survey request first; on failure a tip is already shown and no
        // dialog opens.
        OrderCommitSurveyReq req = new OrderCommitSurveyReq();
        if (!fillSurveyReq(req)) {
            return;
        }
        // Same form data as confirmGoodsChange but sent to the annual invest order address with
        // the survey confirmation text.
        req.targetUrl = ApiUrls.annualInvestOrderUrl;
        String content = context.getString(R.string.is_check_survey);
        req.orderId = orderId;
        TowButtonDialog towButtonDialog = TowButtonDialog.newInstance("", content);
        towButtonDialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                if (which == 2) {
                    submitSurvey(req);
                }
            }
        });
        towButtonDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "opera_dialog");
    }

    /***
     * 确认更换商品
     * @param orderId ：订单id
     */
    public void confirmGoodsChange(String orderId) {
        OrderCommitSurveyReq req = new OrderCommitSurveyReq();
        if (!fillSurveyReq(req)) {
            return;
        }
        // Same validation and request type as confirmSurvey, sent to the annual update bill
        // address instead.
        req.targetUrl = ApiUrls.annualUpdateBillUrl;
        String content = context.getString(R.string.is_change_goods);
        req.orderId = orderId;

        TowButtonDialog towButtonDialog = TowButtonDialog.newInstance("", content);
        towButtonDialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                if (which == 2) {
                    submitSurvey(req);
                }
            }
        });
        towButtonDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "opera_dialog");
    }

    /***
     * 提交支付凭证 弹窗
     * @param orderId 订单id
     */
    public void confirmInstallPayment(String orderId) {
        // Every photo row must hold at least one entry; the first empty row shows its title in the
        // tip and stops.
        for (TitleAndPicRvBean content : picAdapter.getData()) {

            if (CollectionUtil.size(content.getPics()) == 0) {
                ToastUtil.showToast(context.getString(R.string.my_order_intall_goods_pic_tip, content.title));
                return;
            }
        }
        TowButtonDialog towButtonDialog = TowButtonDialog.newInstance("", context.getString(R.string.is_commit_intall_payment));
        towButtonDialog.setListener(new UpVersionListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                if (which == 2) {
                    uploadPayPhotos(orderId);
                }
            }
        });
        towButtonDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "opera_dialog");
    }

    /***
     * 上传 支付凭证图片
     * @param orderId 订单id
     */
    private void uploadPayPhotos(String orderId) {
        // Collects the entries of all rows into one list, uploads them, and submits the returned
        // addresses as payment proof.
        ArrayList<String> images = new ArrayList<>();
        for (TitleAndPicRvBean content : picAdapter.getData()) {
            images.addAll(content.getPics());
        }
        showLoading(AppBaseAct.LOADING_DIALOG);
        ImageBatchUploader.uploadImages(context, images, cachedPaths, new ImageBatchUploader.UploadCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFinished(int status, ArrayList<String> uploaded) {
                hideLoading();
                // Status 0 keeps the returned list in cachedPaths and submits nothing; any other
                // status submits the whole returned list.
                if (status == 0) {
                    cachedPaths = uploaded;
                } else {
                    submitPayCertificate(orderId, uploaded);
                }
            }
        });
    }

    /***
     * 提交支付凭证
     * @param orderId 订单id
     * @param payPhotos 凭证图片地址 列表
     */
    private void submitPayCertificate(String orderId, ArrayList<String> payPhotos) {
        // Sends the order id and the uploaded photo addresses to the offline payment address.
        OrderCommitPayCertificateReq certificateReq = new OrderCommitPayCertificateReq();
        certificateReq.targetUrl = ApiUrls.offlinePayUrl;
        certificateReq.orderId = orderId;
        certificateReq.payPhotos = payPhotos;

        showLoading(AppBaseAct.LOADING_DIALOG);
        HttpClient.getInstance().request(context, certificateReq, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult entify) throws Exception {
                hideLoading();
                if (entify == null) {
                    return;
                }
                ToastUtil.showToast(entify.message);
                if (callback != null) {
                    callback.onActionDone();
                }
            }

            @Override
            public void onFailure(int status, Object obj) {
                hideLoading();
            }
        });
    }

    /***
     * 填充 OrderCommitSurveyReq
     * @param surveyReq 要填充的勘察请求
     * @return 表单校验通过返回true
     */
    private boolean fillSurveyReq(OrderCommitSurveyReq surveyReq) {
        // Checks the form in a fixed order, capacity, term, payment way, then amount, and shows
        // only the first missing item's tip.
        String customer = customerInput.getText().toString();
        String capacity = capacityInput.getText().toString();
        if (TextUtils.isEmpty(capacity)) {
            ToastUtil.showToast(R.string.my_order_examination_capacity_tip);
            return false;
        }

        if (selectedGood == null) {
            ToastUtil.showToast(R.string.my_order_daiyunwei_years_tip);
            return false;
        }

        if (TextUtils.isEmpty(payWay)) {
            ToastUtil.showToast(R.string.my_order_daiyunwei_pay_type_tip);
            return false;
        }
        String amount = amountInput.getText().toString();

        if (TextUtils.isEmpty(amount)) {
            ToastUtil.showToast(R.string.my_order_daiyunwei_input_amount_tip);
            return false;
        }

        if (!TextUtils.isEmpty(amount)) {
            // Converts the shown amount to hundredths and rounds; for example "1000.0" becomes
            // 100000 and "12.34" becomes 1234.
            amount = "" + (int) Math.round(100 * NumberUtils.parseDouble(amount));
            surveyReq.totalAmount = amount;
        }

        surveyReq.transformerCapacity = capacity;
        // The good's goods_id is sent as the term type, and payWay goes as an integer, 1 or 2.
        surveyReq.transformerLifeType = selectedGood.goods_id;
        surveyReq.payWay = NumberUtils.parseInt(payWay);
        // The customer field is optional; when empty the request keeps its default value.
        if (!TextUtils.isEmpty(customer)) {
            surveyReq.customMember = customer;
        }
        return true;
    }

    //发送勘察表单请求
    private void submitSurvey(OrderCommitSurveyReq req) {
        // The request is not null when built by the confirm methods, so this guard only matters
        // for other callers.
        if (req == null) {
            return;
        }
        showLoading(AppBaseAct.LOADING_DIALOG);
        HttpClient.getInstance().request(context, req, new HttpCallback<BaseSxResult>() {
            @Override
            public void onSuccess(BaseSxResult entify) throws Exception {
                hideLoading();
                if (entify == null) {
                    return;
                }
                ToastUtil.showToast(entify.message);
                if (callback != null) {
                    callback.onActionDone();
                }
            }

            @Override
            public void onFailure(int status, Object obj) {
                hideLoading();
            }
        });
    }

    /**
     * Loading is shown only when the context is an AppBaseAct; otherwise, including after
     * clearReferences, nothing happens.
     */
    private void showLoading(int progressType) {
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
     * Drops the context and callback so pending responses no longer reach them; later dialogs or
     * requests from this panel need an inflate or add call first to restore the context.
     */
    public void clearReferences() {
        context = null;
        callback = null;
    }


}
