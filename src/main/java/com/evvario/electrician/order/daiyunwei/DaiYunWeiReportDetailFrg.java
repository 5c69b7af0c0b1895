/*
 * Shows an order's reports grouped by month and opens a report's PDF when a child view of its row
 * is tapped. initView wires a month list and a report list, then calls loadReports, whose success
 * callback passes the server list to showReports. showReports fills reportsByMonth, and the month
 * click listener later reads it to swap the report list's data. openReport reuses a local PDF from
 * the downloads directory when one is present, otherwise downloads it with FileDownloader, then
 * hands it to a viewer through an ACTION_VIEW intent.
 */
package com.evvario.electrician.order.daiyunwei;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.HashUtils;
import com.lc.baselib.util.StorageUtils;
import com.evvario.electrician.common.base.AppBaseFrg;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.executor.TaskExecutor;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.net.HttpCallback;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.common.adapter.ReportListAdapter;
import com.evvario.electrician.common.adapter.ReportTimeAdapter;
import com.evvario.electrician.common.bean.GrabDetailByIdReq;
import com.evvario.electrician.common.bean.ReportListRes;
import com.evvario.electrician.common.dictionary.FileDownloader;
import com.evvario.electrician.common.dictionary.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DaiYunWeiReportDetailFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener {

    private String orderId;
    private RecyclerView timeRecyclerView;
    private ReportTimeAdapter timeAdapter;
    private RecyclerView contentRecyclerView;
    private ReportListAdapter reportAdapter;
    /**
     * Keyed by the "yyyy年MM月" string built in showReports, so lookups from the month list match
     * exactly; each value keeps reports in the order the server sent them.
     */
    private HashMap<String, ArrayList<ReportListRes.Report>> reportsByMonth = new HashMap<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        initTitle(R.string.my_order_report_title, true);
        // Without arguments the method returns before any view or adapter is set up, and
        // loadReports never runs.
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        if (paramsBean == null) {
            return;
        }
        this.orderId = paramsBean.getStrParam("orderId");
        timeRecyclerView = findView(R.id.rv_time);
        timeRecyclerView.setItemAnimator(null);
        timeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        timeAdapter = new ReportTimeAdapter();
        timeRecyclerView.setAdapter(timeAdapter);
        timeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String date = timeAdapter.getItem(position);
                if (TextUtils.isEmpty(date)) {
                    return;
                }
                // A month with no entry gives null, which is passed straight to the report
                // adapter.
                ArrayList<ReportListRes.Report> reports = reportsByMonth.get(date);
                reportAdapter.setNewData(reports);
            }
        });

        contentRecyclerView = findView(R.id.rv_report_content);
        reportAdapter = new ReportListAdapter();
        contentRecyclerView.setItemAnimator(null);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        contentRecyclerView.setAdapter(reportAdapter);
        // Child-view taps inside report rows reach onItemChildClick on this fragment.
        reportAdapter.setOnItemChildClickListener(this);

        loadReports();
    }

    private void loadReports() {
        // The full-page loading state is cleared in both callbacks, so it cannot stay on screen
        // after a reply.
        showLoading(LOADING_PAGE);
        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = ApiUrls.reportListUrl;
        req.addParam("orderId", orderId);
        HttpClient.getInstance().request(context, req, new HttpCallback<ReportListRes>() {
            @Override
            public void onSuccess(ReportListRes res) {
                hideLoading();
                if (res == null) {
                    ToastUtil.showToast(R.string.get_data_fail);
                    return;
                }
                // The cast expects result to hold an ArrayList of Report; showReports shows the
                // empty view when its size is 0.
                showReports((ArrayList<ReportListRes.Report>) res.result);
            }

            @Override
            public void onFailure(int code, Object errorMsg) {
                // Failure only removes the loader, with no toast and no empty view.
                hideLoading();
            }
        });
    }

    private void showReports(ArrayList<ReportListRes.Report> reports) {
        if (CollectionUtil.size(reports) == 0) {
            findView(R.id.ll_empty).setVisibility(View.VISIBLE);
            return;
        }
        //先按月份整理数据
        ArrayList<String> timeDataList = new ArrayList<>();
        ArrayList<ReportListRes.Report> reportList = null;
        for (ReportListRes.Report item : reports) {
            // Two reports created in the same month format to the same key; the first creates that
            // month's list and adds the month to timeDataList, and the second is appended to it.
            // Months therefore appear in order of first occurrence in the server list.
            String month = DateUtils.formatTimestamp(item.createTime, "yyyy年MM月");
            if (timeDataList.indexOf(month) < 0) {
                reportList = new ArrayList<ReportListRes.Report>();
                timeDataList.add(month);
                reportList.add(item);
                reportsByMonth.put(month, reportList);
            } else {
                reportsByMonth.get(month).add(item);
            }
        }
        timeAdapter.setNewData(timeDataList);
        // The size check above guarantees at least one month, so the first month is shown by
        // default.
        String selMonth = timeDataList.get(0);
        ArrayList<ReportListRes.Report> list = reportsByMonth.get(selMonth);
        reportAdapter.setNewData(list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_dai_yun_wei_report_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ReportListRes.Report item = reportAdapter.getItem(position);
        // A missing item is ignored rather than opened.
        if (item == null) {
            return;
        }
        openReport(item.name, item.path);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as ".../Download2/x" from matching the
            // prefix ".../Download", and canonical paths resolve any "../" in the name before
            // comparing; an IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void openReport(String name, String path) {
        // Only paths starting with "http" are treated as downloadable.
        if (TextUtils.isEmpty(path) || !path.startsWith("http")) {
            ToastUtil.showToast("打开文件失败");
            return;
        }
        String filePath = StorageUtils.getDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (filePath == null) {
            return;
        }
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // A report named "inspection" maps to <downloads>/inspection.pdf; a null name becomes
        // "null.pdf" through string concatenation.
        filePath = filePath + "/" + name + ".pdf";
        File file = new File(filePath);
        // Rejects names whose path parts would place the file outside the downloads directory.
        if (!isInsideDir(f, file)) {
            ToastUtil.showToast("打开文件失败");
            return;
        }
        // A local copy under 1024 bytes is treated as incomplete and is downloaded again instead
        // of opened.
        if (file.exists() && file.length() >= 1024) {
            try {
                Intent intent = new Intent();
                // NEW_TASK is added because the activity is started from a context rather than
                // through an activity call.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                Uri data = StorageUtils.getUriForFile(context, intent, file);
                intent.setDataAndType(data, "application/pdf");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast("打开文件失败");
            }
            return;
        }
        try {
            // The loading dialog is dismissed from both download callbacks.
            showLoading(LOADING_DIALOG);
            FileDownloader.getInstance().download(path, filePath, new FileDownloader.DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    // Hiding the dialog is posted to the main handler, so it runs on the UI thread
                    // whichever thread delivers the callback.
                    TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        // The file here is the one the downloader passes back, not the outer file
                        // built from the report name.
                        Uri data = StorageUtils.getUriForFile(context, intent, file);
                        intent.setDataAndType(data, "application/pdf");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("打开文件失败");
                    }
                }

                @Override
                public void onProgress(long written, long total) {
                }

                @Override
                public void onFailure(Throwable throwable) {
                    TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("打开文件失败");
                            hideLoading();
                        }
                    });
                    // HTTP 416: the partial download no longer matches, drop the cached part file
                    if (throwable != null && throwable instanceof IOException) {
                        String message = throwable.getMessage();
                        if (message != null && message.contains("code=416")) {
                            // The part file sits in the same downloads directory, named by hashing
                            // the remote URL with a ".p" suffix. Deleting it lets the next tap
                            // start a fresh download.
                            File staleFile = new File(StorageUtils.getDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtils.hash(path) + ".p");
                            if (staleFile.exists()) {
                                staleFile.delete();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the download are only printed.
            e.printStackTrace();
        }
    }
}
