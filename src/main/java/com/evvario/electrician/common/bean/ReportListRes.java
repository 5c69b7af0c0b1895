/*
 * Result typed as a list of reports, each with a name, file path and long creation time.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;

public class ReportListRes extends BaseSxResult<ArrayList<ReportListRes.Report>> {


    public static class Report {
        public String name;
        public String path;
        public long createTime;
    }
}
