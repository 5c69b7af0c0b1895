/*
 * Result listing electrician types as name and code pairs.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.util.ArrayList;

public class ElectricianTypeRes extends BaseSxResult<ArrayList<ElectricianTypeRes.ElectricianType>> {

    public static class ElectricianType {
        public String name;
        public String code;
        /**
         * Set on the client to mark the selected type; not a server value.
         */
        public boolean isClick;
    }

}
