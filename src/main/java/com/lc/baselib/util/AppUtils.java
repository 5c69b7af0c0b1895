/*
 * Static helpers that read app and device facts. They cover the SDK level, the version name and
 * package name from the PackageManager, whether an active network is available, the screen width
 * in pixels, whether external storage is mounted, and the WebView user agent. Lookups that throw
 * are logged or swallowed and yield an empty string or false instead. The user agent is computed
 * once and then served from a static field.
 */
package com.lc.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

public class AppUtils {

    private static final String TAG = "k";

    /**
     * Holds the escaped user agent after the first successful getUserAgent call; it stays null
     * until then, so a failing first call returns null.
     */
    private static String userAgent;

    /**
     * 获取sdk版本号
     *
     * @return sdk版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }


    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A missing or blank versionName is normalised to "", so together with the initial
            // value this method never returns null.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            AppLog.e(true, TAG, "Exception:" + e);
        }
        return versionName;
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (Exception e) {
            AppLog.e(true, TAG, "Exception:" + e);
        }
        return packageName;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network (for example in airplane mode) info is null, so the method
            // falls through to false.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    public static int getScreenWidth(Context mContext) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }


    public static boolean isExternalStorageMounted() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    public static String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        try {
            WebView webView = new WebView(context);
            String userAgentString = webView.getSettings().getUserAgentString();
            // The WebView is only needed to read its default settings, so it is destroyed as soon
            // as the string is read.
            webView.destroy();
            StringBuffer buffer = new StringBuffer();
            char[] chars = userAgentString.toCharArray();
            for (int index = 0, length = chars.length; index < length; index++) {
                char c = chars[index];
                // Escape characters outside printable ASCII
                if (c > 0x1f && c < 0x7f) {
                    buffer.append(c);
                } else {
                    buffer.append(String.format("\\u%04x", (int) c));
                }
            }
            userAgent = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAgent;
    }
}
