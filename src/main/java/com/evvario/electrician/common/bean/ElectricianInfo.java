/*
 * Electrician profile with a textual review status, identity fields, card photos and business
 * types. checkStatus turns the status into a number, matching different strings from
 * CheckElectricianInfo.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class ElectricianInfo {

    /**
     * 审核状态
     */
    public String status;
    /**
     * 姓名
     */
    public String name;
    /**
     * 手机号码
     */
    public String phone;
    /**
     * 身份证号
     */
    public String idCard;
    /**
     * 正面照
     */
    public String cardFront;
    /**
     * 反面照
     */
    public String cardBack;
    /**
     * 会员卡号
     */
    public String elsCard;
    /**
     * 头像官网
     */
    public String elsPhoto;
    /**
     * 业务类型
     */
    public ArrayList<String> businessTypes;

    /**
     * "审核中" gives 1 and "审核通过" gives 2; any other value, including null, gives -1.
     */
    public int checkStatus() {
        if (TextUtils.equals(status, "审核中")) {
            return 1;
        } else if (TextUtils.equals(status, "审核通过")) {
            return 2;
        } else {
            return -1;
        }
    }

}
