/*
 * Turns search-SDK LatLonPoint values into the LatLng values that map drawing calls take, one at a
 * time or as a list.
 */
package com.evvario.electrician.common.overlay.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts search-SDK points (LatLonPoint) to map points (LatLng).
 */
public class LatLonConverter {

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Returns a new list in input order; an empty input gives an empty list.
     */
    public static List<LatLng> toLatLngList(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<>();
        for (LatLonPoint point : points) {
            list.add(toLatLng(point));
        }
        return list;
    }
}
