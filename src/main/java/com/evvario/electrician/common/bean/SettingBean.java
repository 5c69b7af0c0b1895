/*
 * Row model for a setting item: style, title, description and clickability.
 */
package com.evvario.electrician.common.bean;

public class SettingBean {
    /**
     * no default、arrow、onlyDesc
     */
    public int style;
    public String title;
    public String desc;
    public boolean canClick;
}
