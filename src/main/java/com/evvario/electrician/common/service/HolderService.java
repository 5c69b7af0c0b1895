/*
 * Does no work of its own; it stays a started service only while a user is logged in.
 */
package com.evvario.electrician.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evvario.electrician.common.dictionary.UserSession;

/**
 * Keeps the app's process alive (push, location reports) while a user is logged in.
 */
public class HolderService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, HolderService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logged out, it stops at once and returns START_NOT_STICKY so the system does not
        // recreate it; logged in, START_STICKY has it recreated after a kill.
        if (!UserSession.isLoggedIn()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
