/*
 * Paged request for the points leaderboard, with the city level chosen in conditions.
 */
package com.evvario.electrician.common.bean;

public class IntegralRankListReq extends AppBaseRequest {

    public int pageNo;
    public int pageSize;

    public Conditions conditions;

    /**
     * Left null unless the caller builds it; cityLevel is sent as a string code.
     */
    public static class Conditions {
        /**
         * 按城市等级统计：1 地市级、2 区县级
         */
        public String cityLevel;
    }



}
