/*
 * Draws a driving route on an AMap map: every step's polyline is joined into one line, with
 * optional markers where each step starts and at each through point, plus the start and end
 * markers that RouteOverlay adds. The constructor only stores data and converts the end points
 * into the LatLng fields the base class uses; nothing is drawn until addToMap. The visibility
 * setters are read only in addToMap, so they must be set before it to take effect.
 */
package com.evvario.electrician.common.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.evvario.electrician.common.overlay.util.LatLonConverter;

import java.util.List;

/**
 * 驾车路线绘制：起终点、各分段节点、途经点和一条路线
 */
public class DriveRouteOverlay extends RouteOverlay {
    private DrivePath drivePath;
    private List<LatLonPoint> throughPoints;
    private boolean nodeIconVisible = true;
    private boolean throughPointVisible = true;
    // Traffic colouring needs per-step traffic data, which the route does not carry; one colour is drawn either way.
    private boolean colorfulLine = true;

    public DriveRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
        super(context);
        this.aMap = amap;
        this.drivePath = path;
        this.throughPoints = throughPoints;
        startPoint = LatLonConverter.toLatLng(start);
        endPoint = LatLonConverter.toLatLng(end);
    }

    /** 是否显示各分段节点图标 */
    public void setNodeIconVisible(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /** 是否显示途经点图标 */
    public void setThroughPointVisible(boolean visible) {
        this.throughPointVisible = visible;
    }

    public void setColorfulLine(boolean colorful) {
        this.colorfulLine = colorful;
    }

    /**
     * 添加驾车路线到地图
     */
    public void addToMap() {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(getLineColor()).width(getLineWidth());
        // An exception anywhere in drawing is printed and ends the method; markers added before it
        // stay, while later markers and the line are left out.
        try {
            for (DriveStep step : drivePath.getSteps()) {
                List<LatLng> line = LatLonConverter.toLatLngList(step.getPolyline());
                if (nodeIconVisible) {
                    // A step's first point marks where it begins, so with node icons on there is
                    // one marker per step; the visible flag comes from RouteOverlay.
                    addMarker(new MarkerOptions().position(line.get(0)).visible(visible).icon(BitmapDescriptorFactory.defaultMarker()));
                }
                // Points of all steps are appended in order, so one polyline runs unbroken from
                // the first step to the last.
                polylineOptions.addAll(line);
            }
            if (throughPointVisible && throughPoints != null) {
                for (LatLonPoint point : throughPoints) {
                    addMarker(new MarkerOptions().position(LatLonConverter.toLatLng(point)).visible(visible)
                            .icon(BitmapDescriptorFactory.defaultMarker()).title("途经点"));
                }
            }
            addStartEndMarkers();
            addPolyline(polylineOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
