/*
 * Result whose payload is the single address saved by an add or edit.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

public class EidtConsigneeInfoRes extends BaseSxResult<ConsigneeAddressBean> {

}
