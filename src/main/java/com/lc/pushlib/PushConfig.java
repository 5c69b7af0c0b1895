/*
 * Lazy singleton that holds the push adapter, the app's listener and a process-wide debug flag.
 * The listener stays null and debug false until init runs, so init must come before anything reads
 * them; the registration id is delegated to the adapter.
 */
package com.lc.pushlib;

import android.app.Application;
import android.content.Context;

import com.lc.pushlib.jpush.JPushHelper;

/**
 * Push set-up: registers with JPush and keeps the app's listener.
 */
public class PushConfig {

    private static PushConfig instance;

    private static boolean debug;

    /**
     * Always the JPush adapter.
     */
    private final BasePushHelper helper = JPushHelper.getInstance();

    private PushListener listener;

    public static synchronized PushConfig getInstance() {
        if (instance == null) {
            instance = new PushConfig();
        }
        return instance;
    }

    public static boolean isDebug() {
        return debug;
    }

    public void init(Application application, String appKey, PushListener listener, boolean debug) {
        this.listener = listener;
        // Static, so isDebug reflects the latest init call for the whole process.
        PushConfig.debug = debug;
        JPushHelper.getInstance().register(application, appKey);
    }

    public String getRegistrationId(Context context) {
        return helper.getRegistrationId(context);
    }

    public PushListener getListener() {
        return listener;
    }
}
