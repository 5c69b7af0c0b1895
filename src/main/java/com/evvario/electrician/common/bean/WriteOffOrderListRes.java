/*
 * One page of write-off order rows returned by the list query.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

//查询核销订单列表返回内容
public class WriteOffOrderListRes {
    public ArrayList<WriteOffOrderBean> records;
}
