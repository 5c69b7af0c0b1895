/*
 * Base for route overlays on an AMap map. Subclasses set aMap, startPoint and endPoint, then draw
 * through addMarker and addPolyline, which record each returned object so clearOverlays can remove
 * it later. The start and end markers are kept in their own fields, not in markers. zoomToSpan
 * fits the camera to the two end points, and the line color and width are getters that subclasses
 * can override.
 */
package com.evvario.electrician.common.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.evvario.electrician.R;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
    /**
     * Holds only markers added through addMarker; the start and end markers are tracked separately
     * in their own fields.
     */
    protected List<Marker> markers = new ArrayList<>();
    protected List<Polyline> polylines = new ArrayList<>();
    protected boolean visible = true;
    protected Marker startMarker;
    protected Marker endMarker;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected AMap aMap;
    private Context context;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private Bitmap lineBitmap;
    private Bitmap pointBitmap;
    private Bitmap nodeBitmap;

    public RouteOverlay(Context context) {
        this.context = context;
    }

    /**
     * 删除两个地图点和连线，清空clear
     */
    public void clearOverlays() {
        // Every removal is null-guarded or loops over recorded items, so calling this before
        // anything was drawn only recycles whatever bitmaps are held.
        if (this.startMarker != null) {
            this.startMarker.remove();
        }

        if (this.endMarker != null) {
            this.endMarker.remove();
        }

        for (Marker marker : this.markers) {
            marker.remove();
        }

        for (Polyline polyline : this.polylines) {
            polyline.remove();
        }

        this.recycleBitmaps();
    }

    /**
     * 删除图片，通过recycle
     */
    private void recycleBitmaps() {
        // Each bitmap is set to null after recycling, so a later clear skips it instead of
        // recycling it twice.
        if (this.startBitmap != null) {
            this.startBitmap.recycle();
            this.startBitmap = null;
        }

        if (this.endBitmap != null) {
            this.endBitmap.recycle();
            this.endBitmap = null;
        }

        if (this.lineBitmap != null) {
            this.lineBitmap.recycle();
            this.lineBitmap = null;
        }

        if (this.pointBitmap != null) {
            this.pointBitmap.recycle();
            this.pointBitmap = null;
        }

        if (this.nodeBitmap != null) {
            this.nodeBitmap.recycle();
            this.nodeBitmap = null;
        }
    }

    /**
     *获取起点图标
     */

    protected BitmapDescriptor getStartIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start);
    }

    /**
     *获取终点图标
     */
    protected BitmapDescriptor getEndIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end);
    }

    /**
     *添加起点和终点标记
     */
    protected void addStartEndMarkers() {
        // Requires aMap, startPoint and endPoint to be set; each call builds new icon descriptors
        // from the resources and replaces the stored marker references.
        this.startMarker = this.aMap.addMarker((new MarkerOptions()).position(this.startPoint).icon(this.getStartIcon()).title("起点"));
        this.endMarker = this.aMap.addMarker((new MarkerOptions()).position(this.endPoint).icon(this.getEndIcon()).title("终点"));
    }

    /**
     *调整路线，使其刚好可以在界面上展示
     */
    public void zoomToSpan() {
        // Nothing happens without a start point or a map. A null endPoint makes getLatLngBounds
        // throw, and the catch below absorbs that.
        if (this.startPoint != null) {
            if (this.aMap == null) {
                return;
            }

            try {
                LatLngBounds bounds = this.getLatLngBounds();
                // The 100 is the padding in pixels kept between the bounds and the map edges.
                this.aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     *获取包含起点和终点的最小经纬度矩形边界
     */
    protected LatLngBounds getLatLngBounds() {
        // The bounds cover only the two end points, not the route's points in between. For
        // example, start (30.0, 120.0) and end (30.1, 119.9) give southwest (30.0, 119.9) and
        // northeast (30.1, 120.0).
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(new LatLng(this.startPoint.latitude, this.startPoint.longitude));
        builder.include(new LatLng(this.endPoint.latitude, this.endPoint.longitude));
        return builder.build();
    }

    /**
     * 设置已添加的marker的可见性
     */
    public void setMarkersVisible(boolean isVisible) {
        try {
            // The flag is stored even when there are no markers. Only markers in the list change,
            // so the start and end markers keep their visibility.
            this.visible = isVisible;
            if (this.markers != null && this.markers.size() > 0) {
                for(int i = 0; i < this.markers.size(); ++i) {
                    this.markers.get(i).setVisible(isVisible);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * 添加Marker并加入集合
     */
    protected void addMarker(MarkerOptions options) {
        if (options == null) {
            return;
        }

        // A null result from the map is not recorded, so clearOverlays never calls remove on null.
        Marker marker = this.aMap.addMarker(options);
        if (marker != null) {
            this.markers.add(marker);
        }

    }


    /**
     * 添加polyline并加入集合
     */
    protected void addPolyline(PolylineOptions options) {
        if (options == null) {
            return;
        }

        // Recording the polyline is what lets clearOverlays take the route line off the map again.
        Polyline polyline = this.aMap.addPolyline(options);
        if (polyline != null) {
            this.polylines.add(polyline);
        }

    }


    /**
     * 获取线颜色
     *  @return 线颜色
     */
    protected int getLineColor() {
        // Six hex digits parse to a fully opaque color; subclasses override this to restyle
        // routes.
        return Color.parseColor("#537edc");
    }

    /**
     * 获取线的宽度
     */
    protected float getLineWidth() {
        return 18.0F;
    }
}
