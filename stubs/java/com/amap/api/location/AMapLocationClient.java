// Stand-in for the AMap SDK's AMapLocationClient: no location device; each fix is read from Java system properties
// amap.location.lat / amap.location.lng / amap.location.address / amap.location.city (default: Tiananmen, Beijing)
// and delivered on the main looper with errorCode 0.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
        }
    };

    /**
     * The context is unused here; the AMap client uses it to reach the device's location
     * providers.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation currentFix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(System.getProperty("amap.location.lat", "39.908692")));
        location.setLongitude(Double.parseDouble(System.getProperty("amap.location.lng", "116.397477")));
        location.setAddress(System.getProperty("amap.location.address", "北京市东城区东长安街"));
        location.setCity(System.getProperty("amap.location.city", "北京市"));
        location.setTime(System.currentTimeMillis());
        // Every fix succeeds here; the AMap client sets a nonzero code when locating fails.
        location.setErrorCode(0);
        return location;
    }
}
