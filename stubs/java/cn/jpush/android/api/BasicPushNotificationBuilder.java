// Stand-in for the JPush SDK (cn.jpush.android): the notification style JPushHelper sets.
package cn.jpush.android.api;

import android.content.Context;

/**
 * The look of a push notification: icon, flags and defaults.
 */
public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
