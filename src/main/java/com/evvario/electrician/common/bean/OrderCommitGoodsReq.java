/*
 * Request that submits an order's cost lines. Service and material goods are given by id with a
 * long amount, custom cost entries come as a list, and one guarantee-service block holds
 * equipment, duration in hours and time.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class OrderCommitGoodsReq extends AppBaseRequest {

    public static class ServiceGoods{
        public String   goodId;
        public long   amount;  //数量
    }

    public static class PowerGuaranteeCost{
        public String   equipment;//护航设备
        public int   serviceDuration;//服务时长：小时
        public long    serviceTime; //服务时间
    }

    public static class MaterialGoods{
        public String materialId;
        public long   amount;  //数量
    }

    public   String orderId;
    public   String customMemberNo;
    public   ArrayList<ServiceGoods> goodsCostList;
    public   ArrayList<MaterialGoods> materialCostList;
    public   PowerGuaranteeCost powerGuaranteeCost;//保电相关信息
    public   ArrayList<CustomGoodsLocalBean> customCostList; //自定义费用相关信息
}
