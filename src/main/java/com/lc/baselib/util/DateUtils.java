/*
 * Formats and parses dates with SimpleDateFormat and turns timestamps into short Chinese labels:
 * weekday names and relative times such as just now, minutes or hours ago, yesterday, days ago, or
 * a calendar date. The two relative-time methods take seconds and run the same cascade of checks
 * from newest to oldest. They differ only in showing a clock time for today and yesterday. Both
 * rely on daysBetween, which compares local calendar days. Parse and format failures return null
 * or an empty string instead of throwing.
 */
package com.lc.baselib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Takes milliseconds; an invalid pattern makes SimpleDateFormat throw, which yields "".
     */
    public static String formatTimestamp(long timestamp, String format) {
        // yyyy-MM-dd HH:mm:ss
        Date date = new Date(timestamp);
        try {

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null when the pattern is invalid or the text does not match it, e.g. parsing "abc"
     * with "yyyy-MM-dd".
     */
    public static Date parseDate(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWeekdayName(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting one maps Sunday to 0 and
        // lines up with the labels 周日 to 周六.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        switch (dayOfWeek) {
            case 0:
                return "周日";
            case 1:
                return "周一";
            case 2:
                return "周二";
            case 3:
                return "周三";
            case 4:
                return "周四";
            case 5:
                return "周五";
            case 6:
                return "周六";
        }
        return "";
    }

    public static String formatRelativeTime(long createTime, String defultFormat) {
        // createTime is in seconds. For example, 150 seconds before now gives a 150000 ms gap,
        // which skips the first branch and prints 150000/1000/60 = 2 as "2分钟前".
        long times = createTime * 1000;
        try {

            if (System.currentTimeMillis() - times < 60000L) {
                return "刚刚";
            }
            if (System.currentTimeMillis() - times < 3600000L) {
                return (System.currentTimeMillis() - times) / 1000L / 60L + "分钟前";
            }

            Calendar now = Calendar.getInstance();
            Calendar created = Calendar.getInstance();
            created.setTimeInMillis(times);
            // Positive when created lies on an earlier local day than now.
            int diff = daysBetween(now.getTime(), created.getTime());
            if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR) && created.get(Calendar.MONTH) == now.get(Calendar.MONTH) && created.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                // Reached only when at least an hour has passed on the same calendar day; integer
                // division truncates, so 2 h 59 min shows as 2.
                return (System.currentTimeMillis() - times) / 1000L / 60L / 60L + "小时前";
            }
            if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR) && created.get(Calendar.MONTH) == now.get(Calendar.MONTH) && created.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) - 1) {
                // The Chinese characters in this pattern are not pattern letters, so the output is
                // always the literal 昨天.
                return new SimpleDateFormat("昨天").format(created.getTime());
            }
            // diff counts calendar days rather than 24-hour spans, so an item from late on the day
            // before yesterday already shows as 2.
            if (diff < 31) {
                return diff + "天前";
            }
            if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                return new SimpleDateFormat("M月d日").format(created.getTime());
            }

            // For a date outside the current year, a null or empty format falls back to the
            // built-in year-month-day pattern.
            return (defultFormat == null || defultFormat.equalsIgnoreCase("")) ? new SimpleDateFormat("yyyy年M月d日").format(created.getTime()) : new SimpleDateFormat(defultFormat).format(created.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatRelativeTimeWithClock(long createTime, String defultFormat) {
        long times = createTime * 1000;
        try {

            if (System.currentTimeMillis() - times < 60000L) {
                return "刚刚";
            }
            if (System.currentTimeMillis() - times < 3600000L) {
                return (System.currentTimeMillis() - times) / 1000L / 60L + "分钟前";
            }

            Calendar now = Calendar.getInstance();
            Calendar created = Calendar.getInstance();
            created.setTimeInMillis(times);
            int diff = daysBetween(now.getTime(), created.getTime());
            if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR) && created.get(Calendar.MONTH) == now.get(Calendar.MONTH) && created.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                // On the same calendar day this variant shows the clock time, e.g. 09:05, instead
                // of hours ago.
                return new SimpleDateFormat("HH:mm").format(created.getTime());
            }
            if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR) && created.get(Calendar.MONTH) == now.get(Calendar.MONTH) && created.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) - 1) {
                return new SimpleDateFormat("昨天 HH:mm").format(created.getTime());
            }
            if (diff < 31) {
                return diff + "天前";
            }
            if (created.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                return new SimpleDateFormat("M月d日").format(created.getTime());
            }

            return (defultFormat == null || defultFormat.equalsIgnoreCase("")) ? new SimpleDateFormat("yyyy年M月d日").format(created.getTime()) : new SimpleDateFormat(defultFormat).format(created.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Positive when date is later than date2. Both are truncated to local midnight, and the
     * millisecond gap is divided by 86,400,000 and rounded, so a daylight saving change between
     * them does not lose or add a day.
     */
    public static int daysBetween(Date date, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date);
        cal2.setTime(date2);
        clearTimeOfDay(cal1);
        clearTimeOfDay(cal2);
        return millisToDays(cal1.getTimeInMillis() - cal2.getTimeInMillis());
    }

    private static int millisToDays(long millis) {
        // Example: a 23-hour gap across a daylight saving start is 82,800,000 ms, which is 0.958
        // days and rounds to 1.
        return (int) Math.round(millis / 86400000d);
    }

    private static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
