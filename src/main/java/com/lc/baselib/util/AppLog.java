/*
 * Error-level logging gated by the static debug flag, which starts true; e(show, ...) lets a
 * caller decide per call.
 */
package com.lc.baselib.util;

import android.util.Log;

/**
 * Logging that is silent unless debug is set (errors forced with e(true, ...) always log).
 */
public class AppLog {

    public static boolean debug = true;

    private static final String TAG = "AppLog";

    public static void e(String tag, String msg) {
        e(debug, tag, msg);
    }

    public static void e(boolean show, String tag, String msg) {
        if (show) {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        e(debug, TAG, msg);
    }
}
