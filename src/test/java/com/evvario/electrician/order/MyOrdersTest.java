/*
 * Drives the electrician's order-list home screen under Robolectric against TestServer. Each test
 * resets the server, logs in, and sets up orders in chosen states through direct JSON posts (api,
 * grab). It then opens the screen and reads its rows. openHome builds the started page into a real
 * activity, list finds a tab's child fragment by orderType, and rows forces a layout so
 * RecyclerView children exist. Loading is asynchronous, so every read of the screen sits inside
 * TestServer.waitFor until the expected rows appear.
 */
package com.evvario.electrician.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.dictionary.UserSession;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.NavigationUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    private static final String ORDER = "ssdf-els-order/elsOrder/app/";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        // Reset first, then log in: api reads the token from UserSession, so every post in a test
        // acts as this electrician.
        TestServer.fresh();
        TestServer.login("13800000001");
    }

    /** Posts a JSON body with the logged-in token to the stand-in, as the app's requests do. */
    static void api(String path, String json) throws Exception {
        // getInputStream throws an IOException on an HTTP error status. The assertion also fails a
        // reply whose envelope lacks code 200 or carries result false, and it prints the whole
        // body as the message.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", UserSession.getToken());
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"code\":200") && !body.contains("\"result\":false"));
    }

    /**
     * Assigns the order to the logged-in electrician through the grabbing-pool receive call; a
     * refusal fails the test inside api.
     */
    static void grab(String id) throws Exception {
        api("ssdf-els-order/elsOrder/app/grabbing_pool/receive", "{\"id\":\"" + id + "\"}");
    }

    /**
     * Robolectric records the activity that NavigationUtil starts rather than running it, so the
     * intent is taken back from the app's shadow and built into a FragmentContainerAct; the home
     * fragment is taken to be its first fragment.
     */
    private MyOrderHomePageFrg openHome() {
        NavigationUtil.startPage(App.getInstance(), MyOrderHomePageFrg.class);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        FragmentContainerAct act = Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
        return (MyOrderHomePageFrg) act.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Returns null until the home screen has created that tab's child fragment, which is why
     * callers poll it with waitFor.
     */
    private OrderListFrg list(MyOrderHomePageFrg home, String where) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof OrderListFrg && where.equals(((OrderListFrg) f).orderType)) return (OrderListFrg) f;
        }
        return null;
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out. Forcing an exact
     * 1080 by 4000 size makes every row of these short lists bind, and calling rows again re-lays
     * out after the adapter changes.
     */
    private static RecyclerView rows(OrderListFrg frg) {
        RecyclerView rv = frg.getView().findViewById(R.id.rv_order_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Two grabbed orders give three children in the all tab: O1002, grabbed last, as the first
     * row, then O1001, then a footer reading "没有更多数据".
     */
    @Test
    public void tabsListTheElectriciansOrdersByTypeWithPaging() throws Exception {
        grab("O1001");
        grab("O1002");
        MyOrderHomePageFrg home = openHome();
        TestServer.waitFor(() -> list(home, "allOrder") != null);
        // The tab layout's first child is the strip holding the tab views, so its child count is
        // the number of tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("待收款", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(6, ((RecyclerView) home.getView().findViewById(R.id.rv_worker_type)).getAdapter().getItemCount());

        OrderListFrg all = list(home, "allOrder");
        TestServer.waitFor(() -> rows(all).getChildCount() == 3 && "没有更多数据".equals(((TextView) rows(all).getChildAt(2)).getText().toString()));
        View first = rows(all).getChildAt(0);
        assertTrue(text(first, R.id.tv_order_sn).contains(TestServer.get().order("O1002").get("number").getAsString()));
        assertEquals("待预约", text(first, R.id.tv_order_state));
        assertEquals("未预约", text(first, R.id.tv_order_service_time));
    }

    @Test
    public void tappedRowOpensItsDetailAndTheNewStatusPatchesTheRow() throws Exception {
        grab("O1001");
        MyOrderHomePageFrg home = openHome();
        TestServer.waitFor(() -> list(home, "allOrder") != null && rows(list(home, "allOrder")).getChildCount() > 1);
        OrderListFrg all = list(home, "allOrder");
        rows(all).getChildAt(0).performClick();
        // The row click starts the detail for a result from the hosting activity, so the started
        // intent is read from that activity's shadow rather than the app's.
        ShadowActivity host = shadowOf(home.getActivity());
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(MyOrderCallEleDetailAct.class.getName(), started.intent.getComponent().getClassName());

        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyOrderCallEleDetailAct detail = Robolectric.buildActivity(MyOrderCallEleDetailAct.class, started.intent).setup().get();
        TestServer.waitFor(() -> "待预约".equals(((TextView) detail.findViewById(R.id.tv_order_state)).getText().toString()));
        CallEleOrderTest.click(detail.findViewById(R.id.tv_order_opart_finish));
        CallEleOrderTest.pick(detail, 1, 10, 0);
        // The detail sets a result once its action completes; receiveResult then delivers it to
        // the host as Android would when the detail finishes.
        TestServer.waitFor(() -> shadowOf(detail).getResultIntent() != null);
        host.receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Checked with no waitFor, so the row must change from "待预约" to "待上门" synchronously inside
        // receiveResult.
        assertEquals("待上门", text(rows(all).getChildAt(0), R.id.tv_order_state));
    }

    /**
     * Reads which drawable resource the state label's background was created from, so it can be
     * compared with R.drawable ids.
     */
    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.tv_order_state).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowColourFollowsStateAndAnEmptyTabShowsTheEmptyView() throws Exception {
        // Builds three orders in different states. O1001 gets a cost, is finished and marked paid
        // ("待评价"), and O1002 is only grabbed ("待预约"). O2001 is appointed one day (86400000 ms)
        // ahead, investigated and cancelled ("已取消").
        CallEleOrderTest.serve("O1001", 5);
        api("ssdf-els-order/elsOrder/cost/add", "{\"orderId\":\"O1001\",\"customCostList\":[{\"name\":\"上门服务费\",\"price\":\"3000\",\"type\":\"上门服务费\"}]}");
        api(ORDER + "finish", "{\"id\":\"O1001\"}");
        TestServer.get().markOrderPaid("O1001");
        grab("O1002");
        grab("O2001");
        api(ORDER + "appoint", "{\"id\":\"O2001\",\"appointTime\":" + (System.currentTimeMillis() + 86400000L) + "}");
        api(ORDER + "investigate", "{\"id\":\"O2001\"}");
        api(ORDER + "cancel", "{\"orderId\":\"O2001\",\"type\":\"电气体检\",\"cancelReason\":\"客户取消\"}");

        MyOrderHomePageFrg home = openHome();
        // The default filter lists two order rows plus the footer; O2001 appears only after the
        // second worker type is chosen.
        TestServer.waitFor(() -> list(home, "allOrder") != null && rows(list(home, "allOrder")).getChildCount() == 3);
        OrderListFrg all = list(home, "allOrder");
        assertEquals("待预约", text(rows(all).getChildAt(0), R.id.tv_order_state));
        assertEquals(R.drawable.bg_fa6400_r_21_c_left, background(rows(all).getChildAt(0)));
        assertEquals("待评价", text(rows(all).getChildAt(1), R.id.tv_order_state));
        assertEquals(R.drawable.bg_0dba54_r_21_c_left, background(rows(all).getChildAt(1)));

        RecyclerView types = home.getView().findViewById(R.id.rv_worker_type);
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 200);
        types.getChildAt(1).performClick();
        TestServer.waitFor(() -> rows(all).getChildCount() == 2 && "已取消".equals(text(rows(all).getChildAt(0), R.id.tv_order_state)));
        assertEquals(R.drawable.bg_737c83_r_21_c_left, background(rows(all).getChildAt(0)));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // The "costLimit" tab has no orders here, so its list holds a single child carrying
        // iv_empty instead of rows.
        TestServer.waitFor(() -> list(home, "costLimit") != null && rows(list(home, "costLimit")).getChildCount() == 1
                && rows(list(home, "costLimit")).getChildAt(0).findViewById(R.id.iv_empty) != null);
    }
}
