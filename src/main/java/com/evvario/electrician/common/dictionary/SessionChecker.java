/*
 * Answers from the cached session at once, and starts an asynchronous user-info refresh whose
 * result applies only to later checks.
 */
package com.evvario.electrician.common.dictionary;

import android.content.Context;

/**
 * Tells whether the session held is usable, and refreshes its user info in the background (an
 * expired token then ends the session through the error handler).
 */
public class SessionChecker {

    private static SessionChecker instance;

    public static SessionChecker getInstance() {
        if (instance == null) {
            instance = new SessionChecker();
        }
        return instance;
    }

    public boolean check(Context context) {
        if (!UserSession.isLoggedIn()) {
            return false;
        }
        // The refresh is asynchronous, so the return value below reflects the user info cached
        // before this call.
        UserSession.getInstance().refresh();
        return UserSession.getUserInfo() != null;
    }
}
