/*
 * Runs a self-reposting task on the main thread: each run checks the login, sends the
 * online-status request and schedules the next run INTERVAL later. A logout is noticed on the next
 * run, which stops the service instead of rescheduling, and onDestroy removes any queued run.
 */
package com.evvario.electrician.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.dictionary.UserSession;

/**
 * Reports the worker online every minute while logged in; stops itself once logged out.
 */
public class HeartBeatService extends Service {

    /**
     * 60 × 1000 ms, one minute between reports.
     */
    private static final long INTERVAL = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!UserSession.isLoggedIn()) {
                stopSelf();
                return;
            }
            AppBaseFromRequest req = new AppBaseFromRequest();
            req.targetUrl = ApiUrls.onlineStatusUrl;
            req.showFailMsg = false;
            HttpClient.getInstance().request(HeartBeatService.this, req, null);
            // Scheduled right after sending, without waiting for the reply, so runs stay a minute
            // apart however slow the server is.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, HeartBeatService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start reports at once and restarts the interval.
        handler.removeCallbacks(beat);
        handler.post(beat);
        // START_STICKY asks the system to recreate the service after its process is killed, and
        // the new start posts the beat again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(beat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
