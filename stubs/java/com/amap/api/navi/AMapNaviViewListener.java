// Stand-in for the AMap navigation SDK's AMapNaviViewListener: the navigation view's exit event.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
}
