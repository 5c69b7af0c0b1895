package com.evvario.electrician.common.bean;

import java.util.ArrayList;

/**
 * Application to register as an electrician; business type codes are sent as strings.
 */
public class ElectricianApplyReq extends AppBaseRequest {

    public String serverProviderId;
    /**
     * 5、安防工 6、弱电工
     */
    public String electricianType;

    public String nickName;
    public String idCard;
    public String elsCard;

    /**
     * 060101 充电设备安装
     * 060102 充电设备维护
     * 060103 充电设备维修
     * 060104 应急抢修
     * 060105 其他
     * 060106 充电桩购买
     * 060201 弱电系统施工
     * 060301 安防系统施工
     * 060302 视频监控
     * 060303 指纹识别
     * 060304 门禁系统
     * 060305 电子巡更
     * 060306 防盗报警
     * 060307 停车管理
     * 060308 其他
     * 050209 小区发光字、广告牌、LED屏
     * 060401 有线电视
     * 060402 宽带
     * 060403 调光器安装
     * 060404 音乐公牛安装
     */
    public ArrayList<String> businessTypes;
    /**
     * organId is a String here, while ElectricianOrganReq sends it as an int.
     */
    public String organId;

    public String idCardPhoto;
    public String idCardPhotoBack;

}
