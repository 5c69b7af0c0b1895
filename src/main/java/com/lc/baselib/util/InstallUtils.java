/*
 * Launches the system package installer on an APK file, passed as a FileProvider Uri with read and
 * write grants.
 */
package com.lc.baselib.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class InstallUtils {

    /**
     * Hands the APK at path to the system installer.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may be something other than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(StorageUtils.getUriForFile(context, intent, new File(path)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
