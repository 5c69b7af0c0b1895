/*
 * One page of order records, each parsed as a GrabBean.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class OrderListRes {

    public ArrayList<GrabBean> records;
}
