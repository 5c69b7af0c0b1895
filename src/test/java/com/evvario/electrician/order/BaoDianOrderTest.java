/*
 * Tests the power-guarantee order's detail page and its goods chooser under Robolectric, using the
 * install-order test helpers to open, grab, pay and serve. Each test starts from fresh server
 * state, with location permission granted and order O4001 grabbed by the test electrician. The
 * main test walks the order from appointment through goods choice, payment and two service steps
 * with photos, checking the screen text against the server's order JSON. The other tests cover a
 * chooser with nothing to submit, and the route map with its navigation link.
 */
package com.evvario.electrician.order;

import static com.evvario.electrician.order.ExaminationInstallOrderTest.appointAndInvestigate;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.dialogView;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.grab;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.open;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.page;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.pay;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.returnResult;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.serviceWithPhoto;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.tap;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.text;
import static com.evvario.electrician.order.ExaminationInstallOrderTest.waitState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Serving a power-guarantee (bao dian) order (type 4): its goods come from the server's equipment list. */
@RunWith(RobolectricTestRunner.class)
public class BaoDianOrderTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestServer.login(ExaminationInstallOrderTest.PHONE);
        // Every test works on this one order, which is grabbed here so that it belongs to the
        // logged-in electrician.
        grab("O4001");
    }

    /** Scrolls the picker wheel of the dialog by some rows and confirms. */
    private static void pick(FragmentContainerAct chooser, int rows) {
        View dialog = dialogView(chooser, "baoDianGoods");
        View wheel = dialog.findViewById(R.id.picker);
        // One wheel row is 40 dp, and multiplying by the density gives pixels, which turns a row
        // count into a drag distance.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at one timestamp drag the wheel upward from y = 200. For example, with
        // density 2 and one row, the finger moves from 200 to 120.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - rows * row, 0));
        tap(dialog.findViewById(R.id.dialog_yes_or_no_ok));
        // Idling the main looper runs the work queued by the confirm tap before the caller reads
        // the chosen text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // Collects every matching text in tree order, so list positions follow the order of the
        // rows.
        if (root.getId() == id && root instanceof TextView) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /**
     * The detail page first shows the order's requested equipment and 4 hours. The chooser opens
     * with the same values, and the test changes both of them.
     */
    @Test
    public void baoDianOrderWalksThroughItsStatesWithTheChosenGuarantee() throws Exception {
        BackendServer server = TestServer.get();
        MyOrderEleBaoDianDetailAct act = open(MyOrderEleBaoDianDetailAct.class, "O4001");
        assertEquals("发电车", text(act, R.id.tv_order_baidian_type));
        assertEquals("4小时", text(act, R.id.tv_order_baidian_duration));
        appointAndInvestigate(act, "O4001");

        // the chooser opens with the order's wishes; the electrician takes the UPS car for 6 hours
        tap(act.findViewById(R.id.tv_order_opart_finish));
        FragmentContainerAct chooser = page(act);
        assertEquals("发电车", text(chooser, R.id.tv_baodian_type));
        assertEquals("4小时", text(chooser, R.id.tv_baodian_duration));
        tap(chooser.findViewById(R.id.rl_baodian_type));
        // Dragging one row moves the wheel from the first equipment to the next one.
        pick(chooser, 1);
        assertEquals("UPS电源车", text(chooser, R.id.tv_baodian_type));
        tap(chooser.findViewById(R.id.rl_baodian_duration));
        // Dragging two rows moves the duration from 4 hours to 6 hours, so the duration rows are
        // one hour apart.
        pick(chooser, 2);
        assertEquals("6小时", text(chooser, R.id.tv_baodian_duration));
        tap(chooser.findViewById(R.id.tv_order_choose_goods_submit));
        // Carries the chooser's result back into the detail page, which then lists the goods to
        // submit.
        returnResult(act, chooser);

        // one shift 1,500.00 plus 6 h at 200.00
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_choose_goods).getVisibility());
        assertEquals("每台班 ¥1,500.00", text(act, R.id.tv_baodian_cost_tip));
        List<String> prices = texts(act.findViewById(R.id.rv_choose_service_goods), R.id.tv_good_price);
        // Six hours at 200.00 gives 1,200.00 in the second row. Adding the 1,500.00 shift makes
        // the last row total 2,700.00.
        assertEquals("¥1,200.00", prices.get(1));
        assertEquals("¥2,700.00", prices.get(prices.size() - 1));
        tap(act.findViewById(R.id.tv_order_choose_goods_submit));
        waitState(act, "O4001", "待支付");
        // The server stores the total in hundredths, so 2,700.00 is stored as 270000.
        assertEquals("270000", server.order("O4001").get("totalAmount").getAsString());
        assertEquals("UPS电源车", text(act, R.id.tv_order_baidian_type));
        assertEquals("6小时", text(act, R.id.tv_order_baidian_duration));
        // The equipment is counted in shifts, and one shift is ordered here.
        assertTrue(texts(act.findViewById(R.id.rv_service_goods), R.id.tv_good_num).contains("1台班"));
        assertEquals("¥2,700.00", texts(act.findViewById(R.id.rv_service_goods), R.id.tv_good_price).get(3));

        pay(act, "O4001");
        // The two photo steps move the order to in service and then to awaiting review. The finish
        // photo ends up in the order's powerGuaranteeContentJson block.
        serviceWithPhoto(act, "O4001", "服务中");
        serviceWithPhoto(act, "O4001", "待评价");
        JsonObject block = server.order("O4001").getAsJsonObject("contentJson").getAsJsonObject("powerGuaranteeContentJson");
        assertEquals(1, block.getAsJsonArray("finishServicePhoto").size());
    }

    /**
     * Opens the chooser directly with an equipment for which it offers no goods, with the service
     * set for one day ahead.
     */
    @Test
    public void equipmentWithoutGoodsIsNotSubmittedAsAnotherOne() {
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("equipment", "照明车");
        params.addParam("serviceDuration", 4);
        // One day is 86,400,000 ms added to the current time.
        params.addParam("serviceTime", System.currentTimeMillis() + 86400000L);
        NavigationUtil.startPage(App.getInstance(), OrderChooseBaoDianGoodsFrg.class, params);
        FragmentContainerAct chooser = Robolectric.buildActivity(FragmentContainerAct.class, shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        Object frg = chooser.getSupportFragmentManager().getFragments().get(0);
        // Reads the fragment's private goodsList by reflection; once it is non-null the load has
        // finished, so the refusal below does not come from a tap made too early.
        TestServer.waitFor(() -> ReflectionHelpers.getField(frg, "goodsList") != null);
        tap(chooser.findViewById(R.id.tv_order_choose_goods_submit));
        assertEquals("请选择费用项", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
    }

    /**
     * Opening the page draws one drive route on the map, and tapping the customer address starts
     * the ride navigation activity.
     */
    @Test
    public void openingDrawsTheDriveRouteAndTheAddressOpensRideNavigation() {
        MyOrderEleBaoDianDetailAct act = open(MyOrderEleBaoDianDetailAct.class, "O4001");
        AMap map = ((MapView) act.findViewById(R.id.mapview)).getMap();
        // The map's polylines field is read by reflection, and one entry means exactly one route
        // was drawn.
        TestServer.waitFor(() -> ((List<?>) ReflectionHelpers.getField(map, "polylines")).size() == 1);
        tap(act.findViewById(R.id.tv_customer_addr));
        assertEquals(RideRouteCalculateActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
