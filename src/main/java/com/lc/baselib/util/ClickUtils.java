/*
 * Debounces taps with one timestamp shared by every caller.
 */
package com.lc.baselib.util;

import android.os.SystemClock;

/**
 * Drops a second tap that follows the last accepted one too closely.
 */
public class ClickUtils {

    private static final int DEFAULT_INTERVAL = 500;

    private static long lastClickTime = -1;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // -1 means no tap yet; a dropped tap does not move lastClickTime, so with 500 ms taps at
        // 0, 300 and 600 ms give accepted, dropped, accepted.
        if (lastClickTime >= 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
