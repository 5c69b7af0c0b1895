/*
 * Registers the app's notification channels, which exist only from Android O; on older versions it
 * does nothing.
 */
package com.evvario.electrician.common.dictionary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels (Android O and later).
 */
public class NotificationChannels {

    /**
     * The channel AppUpdater posts its download progress to.
     */
    public static final String MEDIA = "app_media";

    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Recreating an existing channel id keeps the user's settings for it, so this can run on
        // every start. Low importance shows the download notification without sound.
        manager.createNotificationChannel(new NotificationChannel(MEDIA, "下载", NotificationManager.IMPORTANCE_LOW));
    }
}
