/*
 * Represents one service order as sent by the server, along with nested types holding the content
 * of each order kind, such as call-outs, charger installs, meter rentals,
 * operation-and-maintenance, power guarantee and appliance checks. The status and type texts are
 * turned into numbers through AppConfigManager.getDianGongStatus, using category 2 for status and
 * category 1 for type. Only the status result is cached, in the transient orderState field. The
 * nested helpers build the display strings that the order screens show.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.common.dictionary.AppConfigManager;

import java.io.Serializable;
import java.util.ArrayList;

public class GrabBean {

    /**
     * 订单id
     */
    public String id;
    /**
     * 状态
     */
    public String status;
    /**
     * 订单状态，transient：不参与序列化
     */
    public transient int orderState = -1;
    /**
     * 订单类型
     */
    public String type;
    /**
     * 订单编号
     */
    public String number;
    /**
     * 预约上门时间
     */
    public String appointTime;
    /**
     * 联系人
     */
    public String personName;
    /**
     * 联系电话
     */
    public String phone;
    /**
     * 市
     */
    public String city;
    /**
     * 区
     */
    public String district;
    /**
     * 详细地址
     */
    public String detailAddress;
    /**
     * 经度
     */
    public double lon;
    /**
     * 纬度
     */
    public double lat;
    /**
     * 距离
     */
    public long distance;
    /**
     * 服务内容
     */
    public ContentJson contentJson;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 服务人员ID
     */
    public int workerId;

    /**
     * True only when status is exactly "待接单"; null or any other text gives false.
     */
    public boolean isGrabOrder() {
        if (TextUtils.equals(status, "待接单")){
            return true;
        }
        return false;
    }

    /**
     * The first call looks up the status and stores the result; if the lookup itself returns -1,
     * the value stays at the unresolved marker and the lookup runs again on every call.
     */
    public int getOrderState() {
        if (orderState == -1) {
            orderState = AppConfigManager.getInstance().getDianGongStatus(2, status);
        }
        return orderState;
    }

    /**
     * Not cached: each call looks the type text up again, so a change in AppConfigManager's data
     * shows up at once.
     */
    public int getOrderType() {
        return AppConfigManager.getInstance().getDianGongStatus(1, type);
    }

    /**
     * Each field holds the content for one kind of order, so code reading one should check it for
     * null before use.
     */
    public static class ContentJson {

        /**
         * 呼叫订单内容
         * 代运维订单暂时为空
         */
        public OrderDesc callEleContent;
        /**
         * 安装桩类型
         * 代运维订单暂时为空
         */
        public EleInstallInfo chargingPileInstallContentJson;
        /**
         * 挂表订单换表订单客户信息
         */
        public EleLeaseInfo ammeterContentJson;
        /**
         * 代运维订单内容
         */
        public EleDaiYunWeiInfo annualAgentOperationAndMaintenanceJson;
        /**
         * 包电信息
         */
        public EleBaoDianInfo powerGuaranteeContentJson;
        /**
         * 当前订单是否在检查电器图片
         */
        public EleExaminationInfo electricalMedicalContentJson;
    }

    public static class OrderDesc {
        /**
         * 呼叫订单内容
         */
        public String faultType;
        /**
         * 问题描述
         */
        public String faultDescription;
    }

    /**
     * 充电桩安装信息
     */
    public static class EleInstallInfo {

        public ArrayList<OrderDetailRes.InstallType> pileList;
        /**
         * 自定义充电桩
         */
        public String selfChargingPile;
        /**
         * 是否是自定义充电桩
         */
        public boolean isSelfChargingPile;
        /**
         * 停车证明照片
         */
        public String parkingCertificate;
        /**
         * 施工证明照片
         */
        public String constructionCertificate;


        /**
         * Joins the pile entries with "、" and adds "x" plus the amount only when amount is
         * positive, e.g. [A amount 2, B amount 0] gives "Ax2、B". If that yields nothing and
         * isSelfChargingPile is true, selfChargingPile is used instead. If the result is still
         * empty, it returns "未知设备".
         */
        public String getPile(){
            String pileStr = "";
            int size = CollectionUtil.size(pileList);
            if (size > 0){
                for (int i = 0; i < size; i++) {
                    // The last entry gets no trailing separator, so the string never ends in "、".
                    if (i == size - 1){
                        if(pileList.get(i).amount > 0){
                            pileStr += pileList.get(i).type + "x" + pileList.get(i).amount;
                        }else {
                            pileStr += pileList.get(i).type;
                        }
                    }else {
                        if(pileList.get(i).amount > 0){
                            pileStr += pileList.get(i).type + "x" + pileList.get(i).amount + "、";
                        }else {
                            pileStr += pileList.get(i).type + "、";
                        }
                    }
                }
            }
            // The custom pile name is used only when the list gave an empty string; a non-empty
            // list always wins, even if the flag is set.
            if (TextUtils.isEmpty(pileStr) && isSelfChargingPile){
                pileStr = selfChargingPile;
            }
            return TextUtils.isEmpty(pileStr) ? "未知设备" : pileStr;
        }

    }

    public static class EleLeaseInfo implements Serializable {

        /**
         * 装表图片
         */
        public ArrayList<String> installLivePhoto;
        /**
         * 拆表图片
         */
        public ArrayList<String> dismantleLivePhoto;
        /**
         * 开始度数
         */
        public String startKwh;
        /**
         * 开始时间
         */
        public long startTime;
        /**
         * 结束度数
         */
        public String stopKwh;
        /**
         * 结束时间
         */
        public long stopTime;
        /**
         * 用电类型
         * 换表试差
         * 挂表收费
         */
        public String ammeterUse;
        /**
         * 电表名
         */
        public String ammeterName;
        /**
         * 挂表月数
         */
        public int months;


    }

    public static class EleDaiYunWeiInfo implements Serializable {

        /**
         * 变压器寿命
         */
        public String transformerLifeType;

        /**
         * 变压器容量
         */
        public int transformerCapacity;
        /**
         * 服务项
         */
        public ArrayList<EleDaiYunWeiService> serviceItems;
        /**
         * 客户是否是会员
         */
        public String customMember;
        /**
         * 付费记录
         */
        public ArrayList<String> payPhotos;

        /**
         * 收费类型
         */
        public String costType;

        /**
         * Looks up transformerLifeType in the daiyunwei config and appends " <capacity>KVA" when
         * capacity is positive, e.g. text "T" with 400 gives "T 400KVA". It returns "" when the
         * looked-up text is empty, so capacity alone is never shown.
         */
        public String getDesc(){
            String transformerLifeStr = AppConfigManager.getInstance().getDaiyunweiValue(transformerLifeType);
            if (!TextUtils.isEmpty(transformerLifeStr)){
                if (transformerCapacity > 0){
                    transformerLifeStr += " "+transformerCapacity+"KVA";
                }
                return transformerLifeStr;
            }
            return "";
        }

        /**
         * Joins the service names with "、" and no trailing separator; with no items it returns "".
         * A null name is appended by string concatenation as the text "null".
         */
        public String getServiceStr(){
            int size = CollectionUtil.size(serviceItems);
            String serviceStr = "";
            if (size == 0){
                return serviceStr;
            }
            for (int i = 0; i < size; i++) {
                if (i == size - 1){
                    serviceStr += serviceItems.get(i).name;
                }else {
                    serviceStr += serviceItems.get(i).name + "、";
                }
            }
            return serviceStr;
        }

    }

    public static class EleDaiYunWeiService implements Serializable {
        /**
         * 具体服务项目
         */
        public String name;
    }

    public static class EleBaoDianInfo {
        /**
         * 服务开始时间
         */
        public long serviceTime;
        /**
         * 服务时长
         */
        public int serviceDuration;
        /**
         * 设备（大棚、冷库、鱼池等）
         */
        public String equipment;

        /**
         * Returns "未知" when equipment is null or empty, so the display never shows a blank.
         */
        public String getEquipment(){
            if (TextUtils.isEmpty(equipment)){
                return "未知";
            }else {
                return equipment;
            }
        }

    }

    /**
     * 安全检查订单内容
     * 代运维订单暂时为空
     */
    public static class EleExaminationInfo {
        /**
         * 电器使用前照片
         */
        public ArrayList<String> startServicePhoto;
        /**
         * 电器使用后照片
         */
        public ArrayList<String> finishServicePhoto;
    }

}
