/*
 * Holds a score, rank and location together with a per-origin breakdown, and derives order and
 * registration totals from that breakdown on demand. The derived counts are transient, so Gson
 * neither reads nor writes them, and they start at zero.
 */
package com.evvario.electrician.common.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class MyIntegralRes extends AppBaseRequest {

    public int rank;
    public String city;
    public String county;
    public int integral;
    public String increment;
    public boolean showRank;

    public ArrayList<IntegralOriginBean> list;

    public transient int orderNum, orderIntegral, registerNum;

    /**
     * Sums count over entries whose origin is FIRST_ORDER or ORDER, and in the same pass adds
     * count times integral to orderIntegral. For example, ORDER 2×5 and FIRST_ORDER 1×10 give 3
     * and 20. A positive result is cached, while a zero result makes every call rescan the list.
     */
    public int getOrderNum() {
        if (orderNum > 0) {
            return orderNum;
        }
        for (IntegralOriginBean item : list) {
            if (TextUtils.equals(item.origin, "FIRST_ORDER") || TextUtils.equals(item.origin, "ORDER")) {
                orderNum += item.count;
                orderIntegral += item.count * item.integral;
            }
        }
        return orderNum;
    }

    /**
     * Uses the same caching scheme as getOrderNum, counting only REGISTER entries.
     */
    public int getRegisterNum() {
        if (registerNum > 0) {
            return registerNum;
        }
        for (IntegralOriginBean item : list) {
            if (TextUtils.equals(item.origin, "REGISTER")) {
                registerNum += item.count;
            }
        }
        return registerNum;
    }

    /**
     * Fills both totals with the same loop as getOrderNum, so whichever of the two getters runs
     * first caches both.
     */
    public int getOrderIntegral() {
        if (orderIntegral > 0) {
            return orderIntegral;
        }
        for (IntegralOriginBean item : list) {
            if (TextUtils.equals(item.origin, "FIRST_ORDER") || TextUtils.equals(item.origin, "ORDER")) {
                orderNum += item.count;
                orderIntegral += item.count * item.integral;
            }
        }
        return orderIntegral;
    }
}
