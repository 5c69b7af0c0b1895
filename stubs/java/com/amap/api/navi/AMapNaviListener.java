// Stand-in for the AMap navigation SDK's AMapNaviListener: the navigation events the app handles.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess(AMapCalcRouteResult result);
}
