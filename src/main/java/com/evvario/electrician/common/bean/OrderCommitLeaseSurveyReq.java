/*
 * Survey submission for an ammeter order, holding the order id, ammeter use text and a month
 * count.
 */
package com.evvario.electrician.common.bean;

public class OrderCommitLeaseSurveyReq extends AppBaseRequest {

    /**
     * "conditions":{
     * "orderId":"0a8f769b774711ebbb3fdfa2045aa78c",
     * "ammeterUse":"窄点差",
     * "months":11
     * }
     */

    public String orderId;
    public String ammeterUse;
    public int months;

}
