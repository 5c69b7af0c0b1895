/*
 * Opens a navigation screen that plans a riding route between a start point and an end point
 * passed in the intent. onCreate reads the points, sets up the view and stores them; once the
 * navigation engine is ready the route is calculated, guidance starts when the route succeeds, and
 * cancelling guidance closes the activity.
 */
package com.evvario.electrician.order;

import android.os.Bundle;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.evvario.electrician.R;
import com.evvario.electrician.common.base.BaseNaviAct;

/**
 * 骑行路线
 */
public class RideRouteCalculateActivity extends BaseNaviAct {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_navi);

        endLatLng = getIntent().getParcelableExtra("end_navilatlng");
        startLatLng = getIntent().getParcelableExtra("start_navilatlng");

        naviView = findViewById(R.id.navi_view);
        // The navi view needs the activity's lifecycle calls passed on to it, starting with
        // onCreate.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);

        aMapNavi.setEmulatorNaviSpeed(135);

        startPoints.add(startLatLng);
        endPoints.add(endLatLng);

    }


    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // Route planning waits for this callback because the engine is not ready in onCreate.
        aMapNavi.calculateRideRoute(startPoints.get(0), endPoints.get(0));
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        super.onCalculateRouteSuccess(aMapCalcRouteResult);

        aMapNavi.startNavi(1);
    }

    @Override
    public void onNaviCancel() {
        super.onNaviCancel();
        finish();
    }

}
