/*
 * One page of points leaderboard rows, each with rank, name and points.
 */
package com.evvario.electrician.common.bean;

import java.util.ArrayList;

public class IntegralRankListRes {


    public ArrayList<RankInfo> records;


    public static class RankInfo {
        public int rank;
        public String name;
        public int integral;
    }
}
