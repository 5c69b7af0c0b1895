/*
 * Reports the device location to the server every five seconds while at least one order id is
 * pending. Adding the first id starts a Handler tick on the main looper. Each tick requests a
 * location, and once a valid fix arrives it posts the coordinates. Removing the last id, or
 * pausing, stops the ticks.
 */
package com.evvario.electrician.common.dictionary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.lc.baselib.net.HttpClient;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.App;
import com.lc.baselib.util.CollectionUtil;
import com.evvario.electrician.common.bean.OrderCommitLocationReq;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.map.location.LocationUtils;

import java.util.ArrayList;

public class LocationReporter {

    public static LocationReporter instance;

    /**
     * Holds distinct order ids, since addPendingId ignores duplicates. Only their count decides
     * whether reporting runs, and the ids are not sent with the location.
     */
    public ArrayList<String> pendingIds;

    /**
     * Tracks pendingIds.size(). It is volatile so the unsynchronized checks in reportLocation and
     * pauseReporting see updates made on other threads.
     */
    private volatile int pendingCount = 0;

    private boolean reporting = false;

    public static LocationReporter getInstance() {
        if (instance == null) {
            instance = new LocationReporter();
        }
        return instance;
    }

    /**
     * Ticks start only when not already running, so a second id never doubles the rate.
     */
    public synchronized void addPendingId(String orderId) {
        if(pendingIds == null) {
            pendingIds = new ArrayList<>();
        }
        int index = pendingIds.indexOf(orderId);
        if (index >= 0) {
            return;
        } else {
            pendingIds.add(orderId);
        }
        pendingCount++;
        if(!reporting) {
            reporting = true;
            handler.sendEmptyMessage(0);
        }
    }

    public synchronized void removePendingId(String orderId) {
        if(pendingIds == null) {
            return;
        }
        int index = pendingIds.indexOf(orderId);
        if (index >= 0) {
            pendingIds.remove(orderId);
        } else {
            return;
        }
        // Decrements only when the id was found, so removing an unknown id cannot push the count
        // below zero.
        pendingCount--;
        if(pendingCount == 0) {
            reporting = false;
            handler.removeMessages(0);
        }
    }

    private void reportLocation() {
        if(pendingCount == 0) {
            return;
        }
        // Copies the list so later add or remove calls don't change what the location callback
        // sees.
        final ArrayList<String> snapshot = (ArrayList<String>) pendingIds.clone();

        //定位
        LocationHelper.getInstance().requestLocation(new LocationUtils.LocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (LocationUtils.isInvalid(location)) {
                    return;
                }

                int count = CollectionUtil.size(snapshot);
                if (count > 0) {
                    commitLocation(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    /**
     * Sends only the coordinates. The null callback means the response is not handled here, and
     * showFailMsg false marks the request so failures are not shown.
     */
    private void commitLocation(double latitude, double longitude) {
        OrderCommitLocationReq req = new OrderCommitLocationReq();
        req.latitude = latitude;
        req.longitude = longitude;
        req.targetUrl = ApiUrls.saveLocationUrl;
        req.showFailMsg = false;
        HttpClient.getInstance().request(App.getInstance(), req, null);
    }


    /**
     * Stops the ticks but keeps the pending ids. Only adding a new id restarts them, because
     * re-adding an id that is already pending returns before the restart check.
     */
    public void pauseReporting() {
        if (pendingCount > 0) {
            reporting = false;
            handler.removeMessages(0);
        }
    }


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                reportLocation();
                // Each tick schedules the next one while reporting; the lock keeps a removal on
                // another thread from slipping between the check and the send.
                synchronized (LocationReporter.this) {
                    if (reporting) msg.getTarget().sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    };
}
