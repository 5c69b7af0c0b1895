/*
 * Describes a user's roles. Electrician status and business types come first from the verified
 * businessTypes list and then from the registration data in eleInfo. normalUser forces the
 * electrician check to false whatever either list holds.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import com.lc.baselib.util.CollectionUtil;

import java.util.ArrayList;

//用户角色信息
public class UserInfo {
    public int id;
    public String nickName;
    public String phone;
    public String headImg;
    public String type;//用户类型
    public ArrayList<String> types;//多种用户类型
    public String electricianType;//电工类型：个人电工，组织（分组织或公司）
    public boolean normalUser;//是否为普通用户
    public int status;//账号状态
    public String serverOrganName;//公司名称
    public String serverOrganId;//公司id
    public ElectricianInfo eleInfo;//电工注册过程填写的信息
    public ArrayList<String> businessTypes;//认证的业务分类列表

    //获取当前电工业务类型（认证业务类型优先）
    public ArrayList<String> getWorkerTypes() {
        // When businessTypes is empty, isEleWorker returns true only if eleInfo is non-null and
        // has types, so the fallback below never reads a null eleInfo.
        if (isEleWorker()) {
            if (CollectionUtil.size(businessTypes) > 0) {//业务类型
                return businessTypes;
            } else {
                return eleInfo.businessTypes;
            }
        }
        return new ArrayList<String>();
    }

    public String getUserType() {
        // A non-empty types list wins over the single type field; for example, types ["a","b"]
        // gives "a" even if type is set.
        if (CollectionUtil.size(types) > 0) {//用户类型
            return types.get(0);
        }
        return type;
    }

    //表示当前用户是电工
    public boolean isEleWorker() {
        if (normalUser) return false;
        // Verified business types are enough on their own; registration types are consulted only
        // when none are verified.
        if (CollectionUtil.size(businessTypes) > 0)
            return true;
        if (eleInfo != null && CollectionUtil.size(eleInfo.businessTypes) > 0) {
            return true;
        }
        return false;
    }

    //判断当前电工为个人电工
    public boolean isPerson(){
        return TextUtils.equals(electricianType,"个人电工");
    }

    //电工是否有该项业务
    public boolean isCurWorkerType(String type) {
        // Unlike isEleWorker, this ignores normalUser, and it searches only the first non-empty
        // list, never both.
        if (CollectionUtil.size(businessTypes) > 0) {
            return businessTypes.indexOf(type) < 0 ? false : true;
        } else if (eleInfo != null && CollectionUtil.size(eleInfo.businessTypes) > 0) {
            return eleInfo.businessTypes.indexOf(type) < 0 ? false : true;
        }
        return false;
    }
}
