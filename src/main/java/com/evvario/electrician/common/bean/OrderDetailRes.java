/*
 * Models an order's detail reply and turns raw fields into display text. Service-specific data
 * sits in ContentJson, with one nested object per service type, and several of those objects have
 * getters that replace empty or zero values with the placeholder 无. Money arrives as strings in
 * hundredths and is divided by 100 before NumberUtils formats it. The order state is looked up
 * once through AppConfigManager and cached in a transient field.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.util.CollectionUtil;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.NumberUtils;
import com.evvario.electrician.common.dictionary.AppConfigManager;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailRes implements Serializable {
    public boolean transfer;

    /**
     * One charger line, a type and a count, which getPile joins into text.
     */
    public static class InstallType implements Serializable {
        public String type;//充电桩类型
        public int amount;//数量
    }

    /**
     * Guarantee-service content whose getters return 无 when a field is empty or zero.
     */
    public static class EleBaoDianInfo implements Serializable {
        public String equipment;//护航设备
        public int serviceDuration;//服务时长：小时
        public long serviceTime; //服务时间
        public ArrayList<String> startServicePhoto;
        public ArrayList<String> finishServicePhoto;

        public String getEquipment() {
            return TextUtils.isEmpty(equipment) ? "无" : equipment;
        }

        /**
         * Appends the hour unit, so 4 becomes 4小时, while 0 gives 无.
         */
        public String getServiceDuration() {
            return serviceDuration == 0 ? "无" : serviceDuration + "小时";
        }

        /**
         * Zero means no time was set; otherwise DateUtils formats the stamp as yyyy.MM.dd HH:mm.
         */
        public String getServiceTime() {
            return serviceTime == 0 ? "无" : DateUtils.formatTimestamp(serviceTime, "yyyy.MM.dd HH:mm");
        }

    }

    public static class EleExaminationInfo implements Serializable {
        public ArrayList<String> startServicePhoto;
        public ArrayList<String> finishServicePhoto;

    }

    public static class EleInstallInfo implements Serializable {
        public ArrayList<InstallType> pileList;
        public boolean isSelfChargingPile;
        public String selfChargingPile;
        public String parkingCertificate;
        public String constructionCertificate;
        public ArrayList<String> startServicePhoto;
        public ArrayList<String> finishServicePhoto;

        /**
         * Joins each entry as type, "x" and amount, with a newline between entries but none after
         * the last, so (AC, 2) and (DC, 1) give "ACx2\nDCx1". Only when the result is empty and
         * isSelfChargingPile is set does it return selfChargingPile instead; otherwise an empty
         * result stays "".
         */
        public String getPile()
        {
            int count = CollectionUtil.size(pileList);
            String pile = "";
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (i == count - 1) {
                        pile = pile + pileList.get(i).type + "x" + pileList.get(i).amount;
                    } else {
                        pile = pile + pileList.get(i).type + "x" + pileList.get(i).amount + "\n";
                    }
                }
            }
            if (TextUtils.isEmpty(pile) && isSelfChargingPile) {
                pile = selfChargingPile;
            }
            return pile;
        }
    }

    public static class OrderDesc implements Serializable {
        public String faultType;                 //故障类型
        public String faultDescription;           //故障描述
        public String faultDescSoundRecording;    //故障描述语音录音link
        public ArrayList<String> livePhotos;          //现场照片
        public boolean selfMaterials;             //自配物资
    }

    /**
     * Holds one object per service type, each filled from the JSON key with the same name as its
     * field. The ammeter and annual-operation content reuse GrabBean's types.
     */
    public static class ContentJson implements Serializable {
        public EleInstallInfo chargingPileInstallContentJson;
        public OrderDesc callEleContent;
        public GrabBean.EleLeaseInfo ammeterContentJson;
        public GrabBean.EleDaiYunWeiInfo annualAgentOperationAndMaintenanceJson;
        public EleBaoDianInfo powerGuaranteeContentJson;
        public EleExaminationInfo electricalMedicalContentJson;
    }

    public static class EleDaiYunWeiInfo {
        public String transformerLifeType;
        public int transformerCapacity;

        /**
         * Looks up display text for transformerLifeType. An empty lookup yields "". Otherwise the
         * capacity is appended only when positive, so value V with 400 gives "V 400KVA" and with 0
         * gives "V".
         */
        public String getDesc() {
            String value = AppConfigManager.getInstance().getDaiyunweiValue(transformerLifeType);
            if (!TextUtils.isEmpty(value)) {
                if (transformerCapacity > 0)
                    return value + " " + transformerCapacity + "KVA";
                return value;
            }
            return "";
        }
    }


    public static class MemberInfo implements Serializable {
        public String name;//会员体名称
        public String totalPrice;//会费金额(单位分，除以100是价格)

        /**
         * Parses the string, divides by 100 and formats it, so "12345" becomes 123.45 before
         * formatMoney.
         */
        public String getTotalPrice() {
            double price = NumberUtils.parseDouble(totalPrice);
            return NumberUtils.formatMoney("" + price / 100);
        }
    }

    public String id;
    public String personName;
    public String phone;
    public String city;
    public String district;
    public String detailAddress;
    public double lon;
    public double lat;
    public long createTime;
    public String creatWay;
    public String status;
    public String type;
    public String organId;
    public long   distance;
    public String number;

    public ContentJson contentJson;
    /**
     * Filled from the JSON key costList rather than from the field name.
     */
    @SerializedName("costList")
    public ArrayList<GoodBean> goods;
    public ArrayList<String> payOfflinePhoto;
    /**
     * elec_khh is read from the JSON key customMemberNo.
     */
    @SerializedName("customMemberNo")
    public String elec_khh;
    public TransferInfo transferInfo;
    /**
     * Total in hundredths, kept as a string; getPayAmount converts it.
     */
    public String totalAmount;
    public String appointTime;

    /**
     * -1 means not yet derived; transient keeps it out of Gson, and the inline initializer sets -1
     * on each parse (readResolve does so after Java deserialization).
     */
    public transient int orderState = -1;
    public MemberInfo customMember;

    private Object readResolve() {
        orderState = -1;
        return this;
    }


    /**
     * An empty or null total returns "0.00" straight away without parsing; otherwise "2500"
     * becomes 25.0 before formatMoney.
     */
    public String getPayAmount() {
        if(TextUtils.isEmpty(totalAmount)){
            return "0.00";
        }
        double pay = NumberUtils.parseDouble(totalAmount);
        return NumberUtils.formatMoney(""+ pay/100);
    }

    /**
     * On the first call, maps status through getDianGongStatus with 2 as the first argument
     * (SessionBean passes 1). Later changes to status are not picked up until orderState is set
     * back to -1.
     */
    public int getOrderState() {
        if (orderState == -1) {
            orderState = AppConfigManager.getInstance().getDianGongStatus(2, status);
        }
        return orderState;
    }

    /**
     * Sender and receiver of a transfer, with their ids, phones and nicknames, plus a status
     * string.
     */
    public static class TransferInfo implements Serializable {
        public int fromUserId;
        public int toUserId;
        public String fromPhone;
        public String toPhone;
        public String fromNickname;
        public String toNickname;
        public String transferStatus;
    }
}
