/*
 * Hands out device location fixes from AMap through two clients made on first use: a one-shot
 * client serves any number of queued requests, and a continuous client feeds one replaceable
 * listener. Both clients are built with the context stored by init, so init must run before the
 * first request or listener. Callers reach the class only through the shared instance, so all of
 * them share the same clients and queue.
 */
package com.evvario.electrician.common.map.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps AMapLocationClient: one-shot requests, and one listener for continuous updates.
 */
public class LocationHelper {
    private static final LocationHelper INSTANCE = new LocationHelper();

    private Context context;
    private AMapLocationClient onceClient;
    private AMapLocationClient continuousClient;
    // One-shot listeners waiting for the next fix.
    private final List<LocationUtils.LocationListener> pending = new ArrayList<>();
    private LocationUtils.LocationListener locationListener;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context rather than a screen's context lets the long-lived
        // clients outlive any screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Asks for one fix; the listener is called once with it (possibly invalid).
     */
    public void requestLocation(LocationUtils.LocationListener listener) {
        if (listener == null) {
            return;
        }
        // Every call queues the listener, duplicates included, so a listener added twice is called
        // twice; all waiting listeners get the same fix.
        pending.add(listener);
        if (onceClient == null) {
            onceClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            onceClient.setLocationOption(option);
            onceClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Copying and clearing before notifying means a listener that calls
                    // requestLocation from its callback is queued for the next fix, instead of
                    // getting this one or changing the list being iterated.
                    List<LocationUtils.LocationListener> waiting = new ArrayList<>(pending);
                    pending.clear();
                    for (LocationUtils.LocationListener l : waiting) {
                        l.onLocationChanged(location);
                    }
                }
            });
        }
        // Started again on each call, since a one-shot client stops after delivering its fix.
        onceClient.startLocation();
    }

    /**
     * Continuous updates go to this listener; null stops them.
     */
    public void setLocationListener(LocationUtils.LocationListener listener) {
        // Stored before the checks because the continuous callback reads this field on every fix,
        // so later fixes go to the newest listener without a new client.
        locationListener = listener;
        if (listener == null) {
            if (continuousClient != null) {
                // Stopping keeps the client, so a later non-null listener restarts the same one.
                continuousClient.stopLocation();
            }
            return;
        }
        if (continuousClient == null) {
            continuousClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(false);
            continuousClient.setLocationOption(option);
            continuousClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (locationListener != null) {
                        locationListener.onLocationChanged(location);
                    }
                }
            });
        }
        continuousClient.startLocation();
    }
}
