/*
 * Result listing meter numbers, each with an id, number, name and status text.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;

public class LeaseNOListRes extends BaseSxResult<ArrayList<LeaseNOListRes.LeasNoInfo>> {


    public static class LeasNoInfo {
        public String id;
        public String no;
        public String name;
        public String status;
        /**
         * Returns name, not the number, so a list that renders these items shows the name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
