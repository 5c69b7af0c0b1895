/*
 * One page of points orders in a records list.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class IntegralOrderListRes {

    public ArrayList<IntegralOrderDetail> records;

}
