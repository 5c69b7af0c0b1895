/*
 * Draws a riding route from an AMap RidePath. The constructor converts the start and end points to
 * map coordinates. addToMap joins the points of every step into one polyline, adds the start and
 * end markers, and then commits the line through the base class, which records it so clearOverlays
 * can remove it.
 */
package com.evvario.electrician.common.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.evvario.electrician.R;
import com.evvario.electrician.common.overlay.util.LatLonConverter;

import java.util.List;

/**
 *高德路线绘制相关
 */
public class RideRouteOverlay extends RouteOverlay {
  private RidePath ridePath;
  private BitmapDescriptor iconDescriptor = null;
  /**
   * A new instance is built on each addToMap call, so drawing again never appends to the points of
   * an earlier route.
   */
  private PolylineOptions polylineOptions;
    /**
     * 通过此构造方法传入context，ride，amap，startpoint，endpoint
     * 创建RideRouteOverlay实例。
     *
     * @param context 当前activity。
     * @param amap 地图对应的amap。
     * @param path 骑行路径规划的一个方案。
     * @param start 起点。
     * @param end 终点。
     */

    public RideRouteOverlay (Context context, AMap amap, RidePath path, LatLonPoint start, LatLonPoint end) {
        super(context);
        this.aMap = amap;
        this.ridePath = path;
        startPoint = LatLonConverter.toLatLng(start);
        endPoint = LatLonConverter.toLatLng(end);
    }

    /**
     * 添加骑行路线到地图
     */
    public void addToMap() {
        resetOverlay();
        try {
            // Any failure in here, such as a null path or step list, is caught and printed.
            // Markers already added can then remain on the map without the line.
            List<RideStep> steps = ridePath.getSteps();
            for (int i = 0; i < steps.size(); i++) {
                RideStep step = steps.get(i);
                // A step with an empty polyline adds nothing to the line.
                if (step.getPolyline().isEmpty()) {
                    continue;
                }
                LatLonConverter.toLatLng(step.getPolyline().get(0));
                addStepPolyline(step);
            }
            addStartEndMarkers();
            commitPolyline();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *添加骑行分段路线
     */
    private void addStepPolyline(RideStep step) {
        // Points are appended in step order into a single line; steps with points A,B and B,C
        // produce A,B,B,C.
        polylineOptions.addAll(LatLonConverter.toLatLngList(step.getPolyline()));
    }

    private void resetOverlay() {
        if (iconDescriptor == null) {
            iconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.amap_ride);
        }
        polylineOptions = new PolylineOptions();
        // The color and width come from overridable getters in RouteOverlay, so subclasses can
        // restyle the line.
        polylineOptions.color(getLineColor()).width(getLineWidth());
    }

    private void commitPolyline() {
        addPolyline(polylineOptions);
    }
}
