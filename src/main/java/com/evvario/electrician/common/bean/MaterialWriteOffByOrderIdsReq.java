/*
 * Request that lists the order ids whose material write-off details are wanted.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class MaterialWriteOffByOrderIdsReq extends AppBaseRequest {
    /**
     * "conditions":{
     * "orderIds":[
     * "00be165c31e211ebb54a9d4c1dfe5bda"
     * ]
     * }
     */
    public ArrayList<String> orderIds;
}
