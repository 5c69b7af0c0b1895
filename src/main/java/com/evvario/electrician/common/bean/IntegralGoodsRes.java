/*
 * One page of points-shop goods in a records list.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class IntegralGoodsRes {

    public ArrayList<IntegralGoodsBean> records;

}
