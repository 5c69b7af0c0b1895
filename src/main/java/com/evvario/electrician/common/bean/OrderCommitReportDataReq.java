/*
 * Attaches a report file, given by its path and display name, to an order.
 */
package com.evvario.electrician.common.bean;

public class OrderCommitReportDataReq extends AppBaseRequest {

    /**
     * "conditions":{
     * "orderId":"0a8f769b774711ebbb3fdfa2045aa78c",
     * "name":"名称"
     * }
     */

    public String orderId;
    public String path;
    public String name;
}
