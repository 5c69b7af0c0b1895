/*
 * Lenient number helpers: parsers that return 0 or a caller default instead of throwing on null or
 * malformed text, DecimalFormat-based formatting for floats, money strings and arbitrary patterns,
 * and masking of phone numbers.
 */
package com.lc.baselib.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {

    public static int parseInt(String str) {
        try {
            // trim() lets " 42 " parse as 42; a null input throws inside the try and yields 0.
            return Integer.parseInt(str.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    public static int parseIntOrDefault(String value, int defaultV) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultV;
        }
    }
    public static long parseLong(String str) {
        try {
            // There is no trim here, so " 42" makes Long.parseLong throw and the method returns 0.
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String str) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatNumber(float number, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        String s = df.format(number);
        // Falls back to the raw float text if the pattern produced nothing.
        if (TextUtils.isEmpty(s)) {
            return String.valueOf(number);
        }
        return s;
    }

    /**
     * "1234.5" becomes "1,234.50". Values below one format as ".50" or "-.50", so a leading "0" is
     * added to make "0.50" or "-0.50". Null or empty gives "0.00"; a non-numeric string leaves "--".
     */
    public static String formatMoney(String money) {
        String result = "--";
        if (TextUtils.isEmpty(money)) {
            result = "0.00";
        } else {
            try {
                String formatStr = formatDecimal(",###,###,###.00", money);
                if (formatStr.startsWith(".")) {
                    result = "0" + formatDecimal(",###,###,###.00", money);
                } else if (formatStr.startsWith("-.")) {
                    result = "-0" + formatStr.substring(1);
                } else {
                    result = formatDecimal(",###,###,###.00", money);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }


    public static String formatDecimal(String pattern, String value) {
        // BigDecimal keeps the decimal text exact and avoids binary float rounding. Non-numeric
        // input throws NumberFormatException to the caller, which formatMoney catches.
        BigDecimal bd = new BigDecimal(value);
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(bd);

    }

    public static String maskPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String formatphone = phoneNumber;

        try {
            // Keeps the first three characters and everything from index 7, so "13812345678"
            // becomes "138****5678". Input shorter than seven characters throws and is returned
            // unchanged.
            formatphone = formatphone.substring(0, 3) + "****" + formatphone.substring(7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatphone;
    }

}
