/*
 * Gives one test for whether an AMap fix can be used, treating null and a non-zero error code
 * alike, and the callback type through which LocationHelper hands fixes to callers.
 */
package com.evvario.electrician.common.map.location;

import com.amap.api.location.AMapLocation;

/**
 * Checks on AMap location fixes, and the listener that LocationHelper reports fixes to.
 */
public class LocationUtils {

    /**
     * A fix is invalid when there is none or AMap reports an error code.
     */
    public static boolean isInvalid(AMapLocation location) {
        return location == null || location.getErrorCode() != 0;
    }

    public interface LocationListener {
        void onLocationChanged(AMapLocation location);
    }
}
