/*
 * Points totals and counts for one source of points.
 */
package com.evvario.electrician.common.bean;

public class IntegralOriginBean {
    /**
    * 获取积分来源
    */
    public String origin;
    /**
    * 积分
    */
    public int integral;
    /**
    * 次数
    */
    public int count;
}
