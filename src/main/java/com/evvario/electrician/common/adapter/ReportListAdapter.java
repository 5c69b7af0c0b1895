/*
 * Shows reports as rows with the report name and a creation time formatted as year-month-day
 * hour:minute. Taps on the see-report button go to the child-click listener.
 */
package com.evvario.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.evvario.electrician.R;
import com.evvario.electrician.common.bean.ReportListRes;

public class ReportListAdapter extends BaseQuickAdapter<ReportListRes.Report, BaseViewHolder> {
    public ReportListAdapter() {
        super(R.layout.view_report_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportListRes.Report item) {
        helper.setText(R.id.tv_report_name, item.name);
        // The formatted time is inserted into the my_order_report_time string rather than shown
        // alone.
        helper.setText(R.id.tv_report_time, mContext.getString(R.string.my_order_report_time, DateUtils.formatTimestamp(item.createTime, "yyyy-MM-dd HH:mm")));
        helper.addOnClickListener(R.id.tv_see_report);
    }
}
