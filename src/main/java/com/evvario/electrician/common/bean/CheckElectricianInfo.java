/*
 * Electrician review record returned by the server: the review state as text with any rejection
 * reason, plus the submitted identity, card and organization details. checkStatus turns the state
 * text into a small number for callers.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class CheckElectricianInfo {
    /**
     * 拒绝理由
     */
    public String reason;
    /**
     * 状态
     */
    public String checkEnum;

    public String idCardPhoto;
    public String idCardPhotoBack;
    public String nickName;
    public String idCard;
    public String elsCard;
    public ArrayList<String> businessTypes;
    public String organName;
    public String phone;
    public ArrayList<String> organBusinessType;
    public int organId;
    public boolean thirdFlag;

    /**
     * Maps the state text to 1 for "待审核" and 2 for "已通过"; anything else, including null, gives -1.
     */
    public int checkStatus() {
        if (TextUtils.equals(checkEnum, "待审核")){
            return 1;
        }else if (TextUtils.equals(checkEnum, "已通过")){
            return 2;
        }else {
            return -1;
        }
    }

}
