/*
 * Survey submission carrying transformer data, the customer member, the pay way and the total
 * amount as a string.
 */
package com.evvario.electrician.common.bean;

public class OrderCommitSurveyReq extends AppBaseRequest {

    public String orderId;
    public String transformerCapacity;//KVA
    public String transformerLifeType;
    public String customMember;   //客户会员ID
    public int payWay;     // 1是线上
    public String totalAmount;
}
