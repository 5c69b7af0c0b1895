/*
 * Result listing organizations that are serializable: each has an id, a name, a parent id in
 * supId, business types and a flag named thirdFlag.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricianOrganRes extends BaseSxResult<ArrayList<ElectricianOrganRes.OrganInfo>> {
    public static class OrganInfo implements Serializable {
        /**
         * ID
         */
        public int id;
        /**
         * 名字
         */
        public String organName;
        /**
         * 上级ID
         */
        public int supId;
        /**
         * Business type names of this organization, as ready-made display strings.
         */
        public ArrayList<String> busTypeCN;
        public boolean thirdFlag;
    }

}
