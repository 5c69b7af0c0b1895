package com.evvario.electrician.common.bean;

/**
 * 代运维维修内容
 */
public class DaiYunWeiCfgRes {

    /**
     * 电气交换
     */
    public int type1;
    /**
     * 灯光控制
     */
    public int type2;
    /**
     * 智能充电桩
     */
    public int type3;

}
