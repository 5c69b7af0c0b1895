package com.evvario.electrician.common.bean;

/**
 * 控制申请权限记录
 */
public class APermissionBean {
    /**
     * 是否有权限
     */
    public boolean permission;
    /**
     * 上次申请权限的时间
     */
    public long permissionApplyTime;
}
