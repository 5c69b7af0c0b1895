package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

//上门服务
public class VisitingServiceRes extends BaseSxResult<Integer> {
}
