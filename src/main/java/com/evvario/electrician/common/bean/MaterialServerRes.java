/*
 * Result typed as a list of ServerInfo entries, each holding a name and an id.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialServerRes extends BaseSxResult<ArrayList<MaterialServerRes.ServerInfo>> {

    public static class ServerInfo implements Serializable {
        public String name;
        public String id;

        /**
         * Returning only the name means any view or log that prints an entry shows its name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
