// Stand-in for the AMap navigation SDK's AMapNavi: no navigation service; a ride route is a straight line between the
// two points, split into four legs, with its haversine length and a time at 15 km/h, reported on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static final double RIDE_SPEED_METRES_PER_SECOND = 15000 / 3600.0;
    private static final int LEGS = 4;
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;
    private int routeId;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    /** The listener is told onInitNaviSuccess on the main looper. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    /** Speed in km/h of the simulated drive (startNavi type 1); nothing is simulated here. */
    public void setEmulatorNaviSpeed(int speed) {
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        naviPath = straightRoute(from, to);
        final AMapCalcRouteResult result = new AMapCalcRouteResult(0, new int[]{++routeId});
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteSuccess(result);
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Starts guidance on the calculated route; the stand-in has none to give. */
    public boolean startNavi(int naviType) {
        return naviPath != null;
    }

    /**
     * Does nothing in this stub, unlike the SDK, where it ends the guidance that startNavi began.
     */
    public void stopNavi() {
    }

    /** Drops the listeners and the instance. */
    public void destroy() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The stand-in's route between two points (also RouteSearch's drive route): the straight line in four legs. */
    public static AMapNaviPath straightRoute(NaviLatLng from, NaviLatLng to) {
        List<NaviLatLng> coords = new ArrayList<>();
        for (int i = 0; i <= LEGS; i++) {
            double f = (double) i / LEGS;
            coords.add(new NaviLatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
                    from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f));
        }
        double metres = haversine(from, to);
        return new AMapNaviPath(coords, (int) Math.round(metres), (int) Math.round(metres / RIDE_SPEED_METRES_PER_SECOND));
    }

    private static double haversine(NaviLatLng a, NaviLatLng b) {
        double r = 6371000;
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
