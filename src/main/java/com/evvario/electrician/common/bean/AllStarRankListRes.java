/*
 * Leaderboard page of star-point ranks: a records list with one RankInfo per electrician, holding
 * name, rank position, star-point total and city.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class AllStarRankListRes {

    public ArrayList<RankInfo> records;


    /**
     * One leaderboard row, filled directly from response fields with no derived values.
     */
    public static class RankInfo {
        /**
         * 电工名称
         */
        public String name;
        /**
         * 排名
         */
        public int rank;
        /**
         * 星积分
         */
        public int total;
        /**
         * 城市
         */
        public String area;
    }
}
