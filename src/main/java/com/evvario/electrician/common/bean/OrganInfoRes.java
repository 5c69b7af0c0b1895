/*
 * Pairs organization info with an area string laid out as its field note describes.
 */
package com.evvario.electrician.common.bean;

import java.io.Serializable;

public class OrganInfoRes implements Serializable {
  public ElectricianOrganRes.OrganInfo organInfo;
    public String area;  // 唯一标识，这里面包含了A、B、C类，1类到4类，如：A151，B121，其中字母是类型，数字是等级
}
