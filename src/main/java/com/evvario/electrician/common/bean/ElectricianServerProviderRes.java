/*
 * Result listing serializable service providers, each tied to a serving organization by id and
 * name.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricianServerProviderRes extends BaseSxResult<ArrayList<ElectricianServerProviderRes.ServerProvider>> {


    public static class ServerProvider implements Serializable{
        public String id;
        public String name;
        public String serverOrganId;
        public String serverOrganName;

        /**
         * Returns name, so code that renders a provider through toString shows its name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
