/*
 * Central table of server endpoint addresses. Every field other than baseUrl is a static final
 * String formed by appending a relative service path to baseUrl, so callers read a ready URL
 * instead of building one. Paths are grouped by backend module prefix: ssdf-uaa covers version
 * check and login, and ssdf-els-user covers profile, points, addresses, star ranking and wallet.
 * ssdf-els-order covers the order lifecycle, payment, lease, annual investment and transfers,
 * ssdf-els-goods covers goods, services and material apply, return and write-off, and
 * ssdf-operate-user covers the organisation list. Every value is an immutable string fixed at
 * class initialisation, so the class holds no mutable state.
 */
package com.evvario.electrician;

import com.evvario.electrician.common.config.ServerConfig;

/**
 * Paths are joined to baseUrl with no separator, so the URLs are only well formed when baseUrl
 * ends in "/". For example, a base "X/" turns versionUrl into "X/ssdf-uaa/worker/version", while a
 * base "X" would give "Xssdf-uaa/worker/version". New endpoints follow the same pattern: baseUrl
 * plus a path without a leading slash.
 */
public class ApiUrls {

    /**
     * Copied once when ApiUrls is initialised. Any field read before ServerConfig.setBaseUrl runs in
     * App.initConfig keeps whatever baseUrl held then, and later changes to ServerConfig.baseUrl
     * are not seen. Some paths are prefixes rather than complete endpoints: integralTipUrl ends in
     * "/", so callers append a segment to it.
     */
    public static final String baseUrl = ServerConfig.baseUrl;

    /**版本检查*/
    public static final String versionUrl = baseUrl + "ssdf-uaa/worker/version";
    /**获取验证码*/
    public static final String loginCodeUrl = baseUrl + "ssdf-uaa/worker/loginCode";
    /**验证码登录验证*/
    public static final String loginCodeCheckUrl = baseUrl + "ssdf-uaa/worker/login/code";
    /**获取用户信息*/
    public static final String userInfoUrl = baseUrl + "ssdf-els-user/appUser/getInfo";
    /**获取我的信息*/
    public static final String elsUserInfoUrl = baseUrl + "ssdf-els-user/elsUser/getInfo";
    /**修改用户在线状态*/
    public static final String onlineStatusUrl = baseUrl + "ssdf-uaa/app/onlineStatus/y";
    /**检查用户是否建档*/
    public static final String checkAddUrl = baseUrl + "ssdf-els-user/appUser/check/add";
    /**检查用户是否修改档案*/
    public static final String checkUpdateUrl = baseUrl + "ssdf-els-user/appUser/check/update";
    /**获取组织机构列表*/
    public static final String organListUrl = baseUrl + "ssdf-operate-user/organ/getAll";
    /**获取用户审核信息等*/
    public static final String checkInfoUrl = baseUrl + "ssdf-els-user/appUser/check/queryCheckInfo";
    /**保存极光推送ID*/
    public static final String saveAuroraIdUrl = baseUrl + "ssdf-els-user/appUser/saveAuroraId";
    /**获取服务列表*/
    public static final String serviceInfoUrl = baseUrl + "ssdf-els-goods/pmsEls/serviceInfo/all";

    /**抢单池*/
    public static final String grabPoolQueryUrl = baseUrl + "ssdf-els-order/elsOrder/app/grabbing_pool/query";
    /**抢单*/
    public static final String grabPoolReceiveUrl = baseUrl + "ssdf-els-order/elsOrder/app/grabbing_pool/receive";
    /**抢单池详情*/
    public static final String grabPoolDetailUrl = baseUrl + "ssdf-els-order/elsOrder/app/grabbing_pool/detail";
    /**我的订单==抢单池外的所有订单*/
    public static final String orderQueryUrl = baseUrl + "ssdf-els-order/elsOrder/app/query";
    /**订单详情*/
    public static final String orderDetailUrl = baseUrl + "ssdf-els-order/elsOrder/app/detail";
    /**预约*/
    public static final String appointUrl = baseUrl + "ssdf-els-order/elsOrder/app/appoint";
    /**修改预约*/
    public static final String changeAppointUrl = baseUrl + "ssdf-els-order/elsOrder/app/changeAppoint";
    /**出发*/
    public static final String goingUrl = baseUrl + "ssdf-els-order/elsOrder/app/going";
    /**到达*/
    public static final String arriveUrl = baseUrl + "ssdf-els-order/elsOrder/app/arrive";
    /**完结*/
    public static final String finishUrl = baseUrl + "ssdf-els-order/elsOrder/app/finish";
    /**工单延保调整货品*/
    public static final String workerGoodsUrl = baseUrl + "ssdf-els-goods/pmsEls/app/worker/goods";
    /**工单延保调整材料*/
    public static final String workerMaterialUrl = baseUrl + "ssdf-els-goods/pmsEls/app/worker/material";
    /**新增费用*/
    public static final String costAddUrl = baseUrl + "ssdf-els-order/elsOrder/cost/add";
    /**编辑费用*/
    public static final String costEditUrl = baseUrl + "ssdf-els-order/elsOrder/cost/edit";
    /**保存坐标信息*/
    public static final String saveLocationUrl = baseUrl + "ssdf-els-user/appUser/saveLocation";
    /**生成支付二维码*/
    public static final String nativePayUrl = baseUrl + "ssdf-els-order/elsOrder/app/nativePay";
    /**获取微信支付信息*/
    public static final String payUrl = baseUrl + "ssdf-els-order/elsOrder/app/pay";
    /**支付状态查询*/
    public static final String isPayUrl = baseUrl + "ssdf-els-order/elsOrder/app/isPay";
    /**查询消息列表*/
    public static final String messageQueryUrl = baseUrl + "ssdf-els-order/msgCenter/query";
    /**故障调查*/
    public static final String investigateUrl = baseUrl + "ssdf-els-order/elsOrder/app/investigate";
    /**取消订单*/
    public static final String cancelOrderUrl = baseUrl + "ssdf-els-order/elsOrder/app/cancel";
    /**开始服务*/
    public static final String startServiceUrl = baseUrl + "ssdf-els-order/elsOrder/app/startService";
    /**保修单延保调整*/
    public static final String guaranteePowerUrl = baseUrl + "ssdf-els-goods/pmsEls/app/worker/guarantee/power";


    /**物料审核列表 待审核*/
    public static final String userMaterialApplyPageUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/app/getUserMaterialApplyPage";
    /**获取领用订单详细信息和物料列表*/
    public static final String userMaterialApplyInfoPageUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/apply/getUserMaterialApplyInfoPage";
    /**物料退回列表*/
    public static final String userMaterialRevertPageUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/app/getUserMaterialRevertPage";
    /**获取服务省内仓和联系人*/
    public static final String serverListUrl = baseUrl + "ssdf-els-goods/pmsEls/distribution/getServerList";
    /**领用物料*/
    public static final String applyMaterialListUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/apply/getApplyMaterialList";
    /**提交领用物料*/
    public static final String userMaterialApplyUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/apply/userMaterialApply";
    /**退回物料列表*/
    public static final String revertMaterialListUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/revert/getRevertMaterialList";
    /**提交退货物料*/
    public static final String userMaterialRevertUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/revert/userMaterialRevert";
    /**退回物料清单明细*/
    public static final String userMaterialRevertInfoPageUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/revert/getUserMaterialRevertInfoPage";
    /**物料核账列表 待核账*/
    public static final String userMaterialWriteOffPageUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/app/getUserMaterialWriteOffPage";
    /**核账工单列表*/
    public static final String writeOffOrderInfoListUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/writeOff/getWriteOffOrderInfoList";
    /**提交核账*/
    public static final String userMaterialWriteOffUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/writeOff/userMaterialWriteOff";
    /**核账物料明细*/
    public static final String writeOffInfoUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/writeOff/getWriteOffInfo";
    /**核账物料统计*/
    public static final String writeOffOrderMaterialInfoListUrl = baseUrl + "ssdf-els-goods/pmsEls/user/material/writeOff/getWriteOffOrderMaterialInfoList";
    /**获取上门服务费*/
    public static final String visitingServiceUrl = baseUrl + "ssdf-els-order/elsOrder/cost/getVisitingService";


    /**获取年投资良电*/
    public static final String annualGetUrl = baseUrl + "ssdf-els-order/elsOrder/app/annual/get";
    /**年投资良电投资*/
    public static final String annualInvestOrderUrl = baseUrl + "ssdf-els-order/elsOrder/app/annual/investOrder";
    /**年投资月电费*/
    public static final String annualUpdateBillUrl = baseUrl + "ssdf-els-order/elsOrder/app/annual/updateBill";

    /**线下支付*/
    public static final String offlinePayUrl = baseUrl + "ssdf-els-order/elsOrder/app/offlinePay";

    /**上报*/
    public static final String reportAddUrl = baseUrl + "ssdf-els-order/elsOrder/app/report/add";
    /**上报列表*/
    public static final String reportListUrl = baseUrl + "ssdf-els-order/elsOrder/app/report/list";


    /**租赁取消标签*/
    public static final String leaseCancelTagsUrl = baseUrl + "ssdf-els-order/elsOrder/app/lease/cancelTags";
    /**租赁取消*/
    public static final String leaseCancelUrl = baseUrl + "ssdf-els-order/elsOrder/app/lease/cancel";
    /**租赁已投资*/
    public static final String leaseInvestOrderUrl = baseUrl + "ssdf-els-order/elsOrder/app/lease/investOrder";
    /**租赁已使用*/
    public static final String leaseUseUrl = baseUrl + "ssdf-els-order/elsOrder/app/lease/use";
    /**租赁电表列表*/
    public static final String leaseAmmeterListUrl = baseUrl + "ssdf-els-order/elsOrder/app/lease/ammeterList";
    /**租赁安装*/
    public static final String leaseInstallUrl = baseUrl + "ssdf-els-order/elsOrder/app/lease/install";
    /**租赁拆除*/
    public static final String leaseDismantleUrl = baseUrl + "ssdf-els-order/elsOrder/app/lease/dismantle";

    /**获取用户排名信息*/
    public static final String integralMyRankUrl = baseUrl + "ssdf-els-user/integral/myRank";
    /**获取兑换物品列表*/
    public static final String integralGoodsListUrl = baseUrl + "ssdf-els-user/integral/getGoodsList";
    /**获取收货地址列表*/
    public static final String addressListUrl = baseUrl + "ssdf-els-user/deliverAddress/getList";
    /**新增收货地址列表*/
    public static final String addressAddUrl = baseUrl + "ssdf-els-user/deliverAddress/add";
    /**修改收货地址列表*/
    public static final String addressUpdateUrl = baseUrl + "ssdf-els-user/deliverAddress/update";
    /**兑换*/
    public static final String exchangeGoodsUrl = baseUrl + "ssdf-els-user/integral/exchangeGoods";
    /**获取兑换列表*/
    public static final String exchangeOrderListUrl = baseUrl + "ssdf-els-user/integral/getExchangeOrderList";
    /**获取积分订单状态*/
    public static final String integralOrderUrl = baseUrl + "ssdf-els-user/integral/getOrder";
    /**取消积分兑换订单*/
    public static final String integralCancelOrderUrl = baseUrl + "ssdf-els-user/integral/cancelOrder";
    /**收货积分兑换订单*/
    public static final String integralFinishOrderUrl = baseUrl + "ssdf-els-user/integral/finishOrder";
    /**获取邀请好友*/
    public static final String shareInfoUrl = baseUrl + "ssdf-els-user/appUser/getShareInfo";
    /**获取邀请好友二维码*/
    public static final String shareQrCodeUrl = baseUrl + "ssdf-els-user/appUser/getShareQrCode";
    /**获取兑换记录*/
    public static final String integralRecordUrl = baseUrl + "ssdf-els-user/integral/getRecord";
    /**获取排行榜积分信息*/
    public static final String integralRankUrl = baseUrl + "ssdf-els-user/integral/getRank";
    /**获取今日积分*/
    public static final String integralTipUrl = baseUrl + "ssdf-els-user/integral/tip/";
    /**五星排名是否关闭*/
    public static final String starRankClosedUrl = baseUrl + "ssdf-els-user/appUser/starRankIsClosed";
    /**我的五星排名*/
    public static final String myStarRankUrl = baseUrl + "ssdf-els-user/appUser/getMyStarRank";
    /**五星排名接口*/
    public static final String starRankListUrl = baseUrl + "ssdf-els-user/appUser/getStarRankList";


    /**转单师傅*/
    public static final String searchUserUrl = baseUrl + "ssdf-els-user/appUser/searchElsUser";
    /**转单*/
    public static final String transferUrl = baseUrl + "ssdf-els-order/elsOrder/app/transfer";
    /**转单详情*/
    public static final String transferDetailUrl = baseUrl + "ssdf-els-order/elsOrder/app/getTransferOrderDetail";
    /**转单取消*/
    public static final String transferCancelUrl = baseUrl + "ssdf-els-order/elsOrder/app/transferCancel";
    /**拒绝转单*/
    public static final String transferRefuseUrl = baseUrl + "ssdf-els-order/elsOrder/app/transferRefuse";
    /**接受转单*/
    public static final String transferAcceptUrl = baseUrl + "ssdf-els-order/elsOrder/app/transferAccept";


    /**转单获取服务商*/
    public static final String serverProviderListUrl = baseUrl + "ssdf-els-user/appUser/getServerProviderList";
    /**服务商获取大区*/
    public static final String serviceAreaUrl = baseUrl + "ssdf-els-user/appUser/check/getServiceArea";
    /**修改服务商*/
    public static final String updateServerProviderUrl = baseUrl + "ssdf-els-user/appUser/updateServerProvider";
    /**获取服务商根据区域*/
    public static final String serverProviderListByOrganUrl = baseUrl + "ssdf-els-user/appUser/check/getServerProviderListByOrganId";

    /**当前账户*/
    public static final String depositUrl = baseUrl + "ssdf-els-user/wallet/getDeposit";
    /**提现*/
    public static final String withdrawUrl = baseUrl + "ssdf-els-user/wallet/withdraw";
    /**钱包支付*/
    public static final String walletPayUrl = baseUrl + "ssdf-els-user/wallet/pay";
    /**银行卡信息*/
    public static final String bankCardUrl = baseUrl + "ssdf-els-user/wallet/getBankCard";
    /**删除银行卡信息*/
    public static final String deleteBankCardUrl = baseUrl + "ssdf-els-user/wallet/deleteBankCardById";
    /**获取银行列表*/
    public static final String bankListUrl = baseUrl + "ssdf-els-user/wallet/getBankList";
    /**添加银行卡*/
    public static final String addBankCardUrl = baseUrl + "ssdf-els-user/wallet/addBankCard";


}
