/*
 * One material application record. It carries the applicant, the organization, a state code with
 * its display text, the rejection reason and the creation time. The quantity fields arrive as
 * strings.
 */
package com.evvario.electrician.common.bean;

public class MaterialApplyBean {
    public String id;
    public String userId;
    public String userName;
    public String organId;
    public String organName;
    public String materialNum;
    public int state;
    public String stateStr;
    public String rejectReason;
    public long createTime;
    public String code;
    public String common;
    public String num;
}
