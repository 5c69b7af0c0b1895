/*
 * Result listing power-guarantee equipment options, each with a monthly and a per-shift cost in
 * fen. The getters turn those costs into yuan strings, and toString returns the equipment name for
 * display.
 */
package com.evvario.electrician.common.bean;

import com.lc.baselib.net.bean.BaseSxResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectricianBaoDianGoodsRes extends BaseSxResult<ArrayList<ElectricianBaoDianGoodsRes.BaoDianGoods>> {


    public static class BaoDianGoods implements Serializable{
        /**
         * 设备名称
         */
        public String equipmentType;
        /**
         * 包月费用
         */
        public int durationCosts;
        /**
         * 单班费用
         */
        public int oneShiftCosts;

        /**
         * Divides by 100f and keeps the float's own text, with no money formatting, e.g. 1500
         * gives "15.0" and 1234 gives "12.34".
         */
        public String getOneShiftPrice() {
            return (oneShiftCosts / 100f+"");
        }

        public String getDurationPrice() {
            return (durationCosts / 100f+"");
        }

        /**
         * Returns equipmentType, so code that renders the item through toString shows the
         * equipment name.
         */
        @Override
        public String toString() {
            return equipmentType;
        }
    }

}
