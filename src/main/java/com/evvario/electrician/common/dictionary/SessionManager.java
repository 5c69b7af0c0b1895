package com.evvario.electrician.common.dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvario.electrician.common.service.HeartBeatService;
import com.evvario.electrician.common.service.HolderService;

/**
 * Ends a session: clears the user, stops the session services and restarts at the launch page.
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
        UserSession.getInstance().clear();
        context.stopService(new Intent(context, HeartBeatService.class));
        context.stopService(new Intent(context, HolderService.class));
        startLaunchPage(context);
    }

    /**
     * Starts the launch page over a cleared task; with clearSession the user is logged out first.
     */
    public void logoutAndRestart(Activity activity, boolean clearSession) {
        if (clearSession) {
            logout(activity);
        } else {
            startLaunchPage(activity);
        }
        activity.finish();
    }

    private void startLaunchPage(Context context) {
        Intent intent = new Intent(context, launchClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
