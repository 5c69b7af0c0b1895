/*
 * One page of message sessions, plus the total page count that callers use to stop paging.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class ImMessageRes {


    public ArrayList<SessionBean> records;
    public int totalPage;

}
