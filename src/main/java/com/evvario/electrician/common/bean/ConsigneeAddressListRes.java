/*
 * Result whose payload is the user's list of delivery addresses.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;

public class ConsigneeAddressListRes extends BaseSxResult<ArrayList<ConsigneeAddressBean>> {

}
