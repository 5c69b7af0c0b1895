/*
 * A saved delivery address, serializable, that joins its area and detail parts into one display
 * string.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ConsigneeAddressBean implements Serializable {

    public String id;
    /**
     * 收货人
     */
    public String name;
    /**
     * 收货人电话
     */
    public String phone;
    /**
     * 区域信息
     */
    public String area;
    /**
     * 详细地址
     */
    public String detailAddress;
    /**
     * 是否为默认地址
     */
    public boolean defaultFlag;

    /**
     * Joins area and detail with no separator, e.g. "A区" + "1号" gives "A区1号"; when area is null or
     * empty, only detailAddress is returned, and that may itself be null.
     */
    public String getAddress() {
        if (TextUtils.isEmpty(area)) {
            return detailAddress;
        }
        return area + detailAddress;
    }
}
