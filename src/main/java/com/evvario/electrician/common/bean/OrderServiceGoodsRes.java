/*
 * One page of service goods records.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class OrderServiceGoodsRes {

    public ArrayList<ServiceGoodsBean> records;
}
