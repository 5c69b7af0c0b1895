/*
 * Ends a user session from anywhere in the app and reopens the app's entry page as the only
 * activity. logout opens the class given to setLaunchClass, so that setter must run first.
 * logoutAndRestart opens the package's launcher activity and can keep the session.
 */
package com.evvario.electrician.common.dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvario.electrician.common.service.HeartBeatService;
import com.evvario.electrician.common.service.HolderService;

/**
 * Ends a session: clears the user, stops the session services and restarts at the launch page
 * (logout) or at the launcher activity (logoutAndRestart).
 */
public class SessionManager {

    private static SessionManager instance;

    private Class<?> launchClass;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void setLaunchClass(Class<?> launchClass) {
        this.launchClass = launchClass;
    }

    public Class<?> getLaunchClass() {
        return launchClass;
    }

    public void logout(Context context) {
        endSession(context);
        // launchClass comes from setLaunchClass.
        startLaunchPage(context, new Intent(context, launchClass));
    }

    /**
     * Restarts the app from its launcher activity over a cleared task; with clearSession the
     * session ends first.
     */
    public void logoutAndRestart(Activity activity, boolean clearSession) {
        if (clearSession) {
            endSession(activity);
        }
        // The calling activity is finished after the new task starts, so it does not stay behind.
        startLaunchPage(activity, activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
        activity.finish();
    }

    private void endSession(Context context) {
        // The user is cleared in memory and in storage before the heartbeat and holder services
        // are stopped.
        UserSession.getInstance().clear();
        context.stopService(new Intent(context, HeartBeatService.class));
        context.stopService(new Intent(context, HolderService.class));
    }

    private void startLaunchPage(Context context, Intent intent) {
        // NEW_TASK with CLEAR_TASK removes every activity of the existing task, so the launch page
        // is the only one left. NEW_TASK also makes this legal from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
