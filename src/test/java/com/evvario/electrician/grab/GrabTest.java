/*
 * Robolectric tests for the grab (order pool) page and the pool order detail page, run against the
 * shared TestServer. Each test logs in, opens the pool through NavigationUtil, and builds the
 * FragmentContainerAct that the call recorded as started. It then waits on the adapter's data with
 * TestServer.waitFor until the server response and the first location fix have landed. The helpers
 * lay the list out at a fixed size so rows have view holders, and they find dialogs by fragment
 * tag. Follow-up pages are checked through the intents that taps record, not by running those
 * pages.
 */
package com.evvario.electrician.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.bean.GrabBean;
import com.evvario.electrician.common.dictionary.UserSession;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.evvario.electrician.mine.wallet.DepositDetailFrg;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleInstallDetailAct;
import com.lc.baselib.barcode.CaptureActivity;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.NavigationUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GrabTest {

    @BeforeClass
    public static void server() {
        // Touches the shared server once per class so it exists before any test; fresh() runs
        // before each test so every test starts from the same server state.
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        // The electrician allowed location when the system asked.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the grab tab's page as a page and waits for the pool with distances (after the first location fix). */
    private FragmentContainerAct openPool() {
        NavigationUtil.startPage(App.getInstance(), GrabOrderHomePageFrg.class);
        // Pops the intent that startPage recorded; setup() then runs the activity through create,
        // start and resume.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        FragmentContainerAct act = Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
        // Seven is the size of the pool these tests expect; a distance above zero on the first
        // order shows the list was reloaded after the fix.
        TestServer.waitFor(() -> data(act).size() == 7 && data(act).get(0).distance > 0);
        return act;
    }

    private static RecyclerView list(FragmentActivity act) {
        return act.findViewById(R.id.rv_grab_order);
    }

    @SuppressWarnings("unchecked")
    private static List<GrabBean> data(FragmentActivity act) {
        return ((BaseQuickAdapter<GrabBean, ?>) list(act).getAdapter()).getData();
    }

    /** The row of the order, laid out (the list header comes first). */
    private static View row(FragmentActivity act, String id) {
        RecyclerView rv = list(act);
        // Measures the list 20000 px tall with exact specs so that every row binds in one pass;
        // without measure and layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < data(act).size(); i++) {
            // Adapter position i + 1 because position 0 is the header; a data index of 2 is
            // adapter row 3.
            if (data(act).get(i).id.equals(id)) return rv.findViewHolderForAdapterPosition(i + 1).itemView;
        }
        throw new AssertionError("no row " + id);
    }

    private static DialogFragment dialog(FragmentActivity act, String tag) {
        return (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean byDistance(FragmentActivity act) {
        // True when distances never decrease, for example 0.5, 1.2, 1.2; an empty or one-item list
        // counts as sorted.
        for (int i = 1; i < data(act).size(); i++) if (data(act).get(i - 1).distance > data(act).get(i).distance) return false;
        return true;
    }

    @Test
    public void listShowsPoolWithDistanceSortsAndScans() {
        TestServer.login("13800000001");
        FragmentContainerAct act = openPool();
        String km = ((TextView) row(act, "O1001").findViewById(R.id.tv_order_distance)).getText().toString();
        // The distance label must contain a number with one decimal place, for example "1.2km".
        assertTrue(km, km.matches(".*\\d+\\.\\d.*"));
        assertEquals("跳闸", ((TextView) row(act, "O1001").findViewById(R.id.tv_order_type)).getText().toString());
        // a pool order without contentJson shows as a plain row
        GrabBean bare = new GrabBean();
        bare.id = "X1";
        bare.type = "电工体检";
        ((BaseQuickAdapter<GrabBean, ?>) list(act).getAdapter()).addData(bare);
        assertEquals(View.INVISIBLE, row(act, "X1").findViewById(R.id.tv_order_type).getVisibility());
        // Removed from the backing list only, with no adapter notification; later checks read
        // data(), which is back to seven orders.
        data(act).remove(bare);

        // Advances the main looper one second between taps, so no tap lands within a second of the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.findViewById(R.id.tv_grab_by_time).performClick();
        // Time order differs from distance order for this pool, so the list stops being sorted by
        // distance once the time sort has loaded.
        TestServer.waitFor(() -> !byDistance(act));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.findViewById(R.id.tv_grab_by_distance).performClick();
        TestServer.waitFor(() -> byDistance(act));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.findViewById(R.id.iv_scan_code).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the order's pool detail by tapping its row. */
    private GrabOrderDetailAct openDetail(FragmentContainerAct pool, String id) {
        // The row tap is meant to open the detail page; the assert makes the test fail if it
        // opened something else instead.
        row(pool, id).performClick();
        Intent intent = shadowOf(pool).getNextStartedActivity();
        assertEquals(GrabOrderDetailAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GrabOrderDetailAct.class, intent).setup().get();
    }

    @Test
    public void grabFromDetailMovesOrderToMe() {
        TestServer.login("13800000001");
        GrabOrderDetailAct act = openDetail(openPool(), "O1001");
        AMap map = ((MapView) act.findViewById(R.id.mapview)).getMap();
        // The route overlay's start (the fix) and end (the order) markers: the route is drawn.
        TestServer.waitFor(() -> map.getMapScreenMarkers().size() == 2 && "起点".equals(map.getMapScreenMarkers().get(0).getTitle()));
        // The end marker sits at the order's own latitude, to within 1e-6.
        assertEquals(32.0590, map.getMapScreenMarkers().get(1).getPosition().latitude, 1e-6);
        // a second fix adds no marker and searches no route again
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(32.05);
        // Fed straight to the activity as a later fix; the marker count staying at two shows the
        // route is searched only once.
        act.onLocationChanged(fix);
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals("中山路 100 号 3 栋 502", ((TextView) act.findViewById(R.id.tv_order_addr)).getText().toString());
        assertTrue(((TextView) act.findViewById(R.id.tv_order_Distance)).getText().toString().matches(".*\\d+\\.\\d.*"));

        act.findViewById(R.id.iv_get_order).performClick();
        TestServer.waitFor(() -> dialog(act, "suc_Dialog") != null);
        // The grab writes the logged-in electrician's worker id into the server's order and moves
        // it on to 待预约.
        assertEquals(1001, TestServer.get().order("O1001").get("workerId").getAsInt());
        assertEquals("待预约", TestServer.get().order("O1001").get("status").getAsString());
        // The success dialog's button opens the order in the electrician's own order detail,
        // carrying the id in the bundle, and finishes the pool detail.
        dialog(act, "suc_Dialog").getDialog().findViewById(R.id.dialog_see_order).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MyOrderCallEleDetailAct.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(BundleParamsBean.KEY).contains("O1001"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void takenOrderFailsAndListRefreshes() {
        TestServer.login("13800000001");
        // Two pool pages for the same user both load O1002 while it is still free; the grab on the
        // first page makes the second page's copy out of date.
        FragmentContainerAct stale = openPool();
        FragmentContainerAct other = openPool();
        row(other, "O1002").findViewById(R.id.tv_order_state).performClick();
        TestServer.waitFor(() -> dialog(other, "suc_Dialog") != null);

        row(stale, "O1002").findViewById(R.id.tv_order_state).performClick();
        // The out-of-date page still shows O1002, so its grab reaches the server and fails.
        TestServer.waitFor(() -> dialog(stale, "fail_Dialog") != null);
        dialog(stale, "fail_Dialog").getDialog().findViewById(R.id.dialog_i_know).performClick();
        // Dismissing the failure dialog reloads the pool: six orders, without O1002.
        TestServer.waitFor(() -> data(stale).size() == 6);
        for (GrabBean b : data(stale)) assertFalse("O1002".equals(b.id));
    }

    @Test
    public void unpaidDepositBlocksGrab() {
        // This account has not paid its deposit, so grabbing shows call_dialog and leaves the
        // order as 待接单.
        TestServer.login("13800000003");
        FragmentContainerAct act = openPool();
        row(act, "O1001").findViewById(R.id.tv_order_state).performClick();
        TestServer.waitFor(() -> dialog(act, "call_dialog") != null);
        assertEquals("待接单", TestServer.get().order("O1001").get("status").getAsString());
        dialog(act, "call_dialog").getDialog().findViewById(R.id.dialog_button2).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        // FragmentContainerAct receives the page class name in the "fragment" extra, so the second
        // button leads to the deposit detail page.
        assertEquals(DepositDetailFrg.class.getName(), next.getStringExtra("fragment"));
        // Tapping the row is gated the same way: no detail page opens.
        row(act, "O1002").performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void orderTypeGate() {
        TestServer.login("13800000002");
        // This account is qualified for 呼叫电工 but not 年度代运维, and O5001 is an order of the second
        // type.
        assertTrue(UserSession.checkOrderType("呼叫电工"));
        assertFalse(UserSession.checkOrderType("年度代运维"));
        FragmentContainerAct act = openPool();
        row(act, "O5001").performClick();
        // The gate only toasts and starts no page.
        assertEquals("您还没有年度代运维业务的资质", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    private GrabOrderDetailAct openById(String id) {
        BundleParamsBean params = new BundleParamsBean();
        // The detail page also accepts a bare orderId parameter, with no bean from the pool.
        params.addParam("orderId", id);
        NavigationUtil.startPage(App.getInstance(), GrabOrderDetailAct.class, params);
        return Robolectric.buildActivity(GrabOrderDetailAct.class, shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void openedByIdLoadsFromServerOrOpensMine() {
        TestServer.login("13800000001");
        GrabOrderDetailAct act = openById("O3001");
        // The address is filled only after the detail arrives from the server, so a non-empty
        // address means the load is done.
        TestServer.waitFor(() -> ((TextView) act.findViewById(R.id.tv_order_addr)).length() > 0);
        assertEquals("7kW交流桩x1", ((TextView) act.findViewById(R.id.tv_order_type)).getText().toString());
        act.findViewById(R.id.iv_get_order).performClick();
        TestServer.waitFor(() -> dialog(act, "suc_Dialog") != null);

        // Once the order is this user's, opening it by id again finishes the pool detail and sends
        // the user to their own installation order page.
        GrabOrderDetailAct mine = openById("O3001");
        TestServer.waitFor(mine::isFinishing);
        assertEquals(MyOrderEleInstallDetailAct.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}
