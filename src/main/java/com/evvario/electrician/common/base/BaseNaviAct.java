/*
 * Activity base for AMap turn-by-turn navigation. onCreate takes the shared AMapNavi instance and
 * registers this page for its events. Each lifecycle step is then forwarded to naviView, but only
 * once a subclass has assigned it. onDestroy stops guidance and destroys the navigator. The start
 * and end fields exist only for subclasses to fill when they compute a route.
 */
package com.evvario.electrician.common.base;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德导航页面基类：创建AMapNavi并监听导航事件，子类设置naviView和起终点
 */
public class BaseNaviAct extends Activity implements AMapNaviListener, AMapNaviViewListener {
    protected AMapNaviView naviView;
    protected AMapNavi aMapNavi;
    protected NaviLatLng startLatLng;
    protected NaviLatLng endLatLng;
    protected final List<NaviLatLng> startPoints = new ArrayList<>();
    protected final List<NaviLatLng> endPoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is passed to the shared navigator.
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        aMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // naviView stays null until a subclass assigns it, so every lifecycle forward is guarded.
        if (naviView != null) {
            naviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (naviView != null) {
            naviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (naviView != null) {
            naviView.onDestroy();
        }
        // Guidance is stopped before destroy releases the navigator; the next navigation page
        // obtains it again through getInstance in its own onCreate.
        aMapNavi.stopNavi();
        aMapNavi.destroy();
    }

    /**
     * The listener callbacks do nothing by default, so subclasses override only the events they
     * need.
     */
    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
    }

    @Override
    public void onNaviCancel() {
    }
}
