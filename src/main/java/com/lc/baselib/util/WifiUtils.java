/*
 * Classifies the active network as wifi, mobile or none from ConnectivityManager's active
 * NetworkInfo.
 */
package com.lc.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtils {

    public enum NetworkType {
        wifi, mobile, none
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network, or one not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return NetworkType.none;
        }
        // Any connected type other than wifi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.wifi : NetworkType.mobile;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
