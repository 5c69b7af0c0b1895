/*
 * One row of the write-off order list as sent by the server, plus a local selection flag that the
 * list UI toggles for single or multiple choice.
 */
package com.evvario.electrician.common.bean;

//核销列表每项
public class WriteOffOrderBean {
    public String id;
    public String number;
    public String status;
    public String type;
    public String personName;
    public String phone;
    public String city;
    public String district;
    public String detailAddress;
    public String workerName;
    public int workerId;
    public String appointTime;
    public long createTime;
    public transient boolean chooseFlag;//控制单选多选 非服务器传过来
    public int checkedFlag;//是否发起过核销申请
}
