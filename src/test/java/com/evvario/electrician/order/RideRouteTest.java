/*
 * Checks the ride route from the electrician's location fix to O1001's customer. The location
 * client reads its fix from system properties set before each test and cleared after, so the
 * detail map and the route activity both start from that point. The test first waits for the
 * detail map's end marker. It then builds a RideRouteOverlay directly to show that a step with no
 * points still yields markers. Finally it taps the address and follows RideRouteCalculateActivity
 * until AMapNavi holds a computed path.
 */
package com.evvario.electrician.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.overlay.RideRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 13: ride-route navigation from the order screen to the customer. */
@RunWith(RobolectricTestRunner.class)
public class RideRouteTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the electrician stands about 1.5 km from O1001's customer in Nanjing
        System.setProperty("amap.location.lat", "32.0500");
        System.setProperty("amap.location.lng", "118.7840");
    }

    @After
    public void restore() {
        // Cleared so later tests fall back to the location client's default fix.
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lng");
    }

    /**
     * Finds the marker titled "终点"; it is null until the overlay has been drawn, so callers wait
     * on it.
     */
    static Marker end(AMap map) {
        for (Marker m : map.getMapScreenMarkers()) if ("终点".equals(m.getTitle())) return m;
        return null;
    }

    @Test
    public void addressTapRoutesFromFixToCustomer() {
        TransferTest.senderOwnsOrder();
        MyOrderCallEleDetailAct detail = TransferTest.detail(false);
        TransferTest.waitText(detail, R.id.tv_order_electrician_opera, "流转");
        // the order screen's map draws the route overlay from the fix to the customer
        AMap map = ((MapView) detail.findViewById(R.id.mapview)).getMap();
        TestServer.waitFor(() -> end(map) != null);
        Marker end = end(map);
        assertEquals(32.059, end.getPosition().latitude, 1e-9);
        // a route with a step of no points still draws its markers
        AMap other = new MapView(detail).getMap();
        new RideRouteOverlay(detail, other, new RidePath(Arrays.asList(new RideStep(Collections.emptyList()),
                new RideStep(Arrays.asList(new LatLonPoint(32.05, 118.784), new LatLonPoint(32.059, 118.7969))))),
                new LatLonPoint(32.05, 118.784), new LatLonPoint(32.059, 118.7969)).addToMap();
        assertEquals(32.059, end(other).getPosition().latitude, 1e-9);
        // Clears the activities started while the detail loaded, so the peek below can only see
        // the one the address tap starts.
        shadowOf(detail).clearNextStartedActivities();
        TransferTest.tap(detail.findViewById(R.id.tv_customer_addr));
        TestServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(RideRouteCalculateActivity.class.getName(), intent.getComponent().getClassName());

        RideRouteCalculateActivity ride = Robolectric.buildActivity(RideRouteCalculateActivity.class, intent).setup().get();
        // Route calculation finishes asynchronously, so the test polls until the AMapNavi instance
        // holds a path.
        TestServer.waitFor(() -> AMapNavi.getInstance(ride).getNaviPath() != null);
        AMapNaviPath path = AMapNavi.getInstance(ride).getNaviPath();
        List<NaviLatLng> line = path.getCoordList();
        assertEquals(32.05, line.get(0).getLatitude(), 1e-9);
        assertEquals(118.784, line.get(0).getLongitude(), 1e-9);
        assertEquals(32.059, line.get(line.size() - 1).getLatitude(), 1e-9);
        assertEquals(118.7969, line.get(line.size() - 1).getLongitude(), 1e-9);
        // The line starts at the fix and ends at the customer, and its length must lie between
        // 1000 and 2000, bracketing the roughly 1.5 km gap set in fresh.
        assertTrue(path.getAllLength() > 1000 && path.getAllLength() < 2000);

        // the navigation view's exit ends navigation and leaves the screen
        ViewGroup naviView = ride.findViewById(R.id.navi_view);
        // The navigation view's first child is taken as its exit control.
        naviView.getChildAt(0).performClick();
        assertTrue(ride.isFinishing());
    }
}
