/*
 * Callbacks the app supplies to PushConfig.init; the push layer calls them with a Context.
 */
package com.lc.pushlib;

import android.content.Context;

/**
 * The app's side of push: the registration id, an opened notification and a message, each with
 * the push's extras as JSON.
 */
public interface PushListener {

    void onRegister(Context context, String registrationId);

    void onNotificationOpened(Context context, String extras);

    void onMessage(Context context, String extras);
}
