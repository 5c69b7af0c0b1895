/*
 * One page of orders in a records list.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class GrabListRes {

    public ArrayList<GrabBean> records;

}
