/*
 * Drives the call-out order detail screen end to end under Robolectric against the shared test
 * server. Each test resets the server and logs in, moves an order forward with server calls
 * through serve, opens the detail activity with open, then taps its buttons and dialogs. It checks
 * both the screen texts and the order the server stores. Every tap goes through click, which
 * clears the click throttle and drains the main looper, and every wait for asynchronous results
 * goes through TestServer.waitFor. Costs are compared in fen on the server and in formatted yuan
 * on screen.
 */
package com.evvario.electrician.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.dictionary.LocationReporter;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.NavigationUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvario.electrician.common.bean.MaterialGoodsBean;
import com.evvario.electrician.common.bean.ServiceGoodsBean;
import com.evvario.electrician.common.dictionary.AudioPlayer;
import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.NumberUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallEleOrderTest {

    /**
     * Path prefix of the order endpoints that serve calls directly; the action name is appended,
     * e.g. ORDER + "appoint".
     */
    private static final String ORDER = "ssdf-els-order/elsOrder/app/";

    @BeforeClass
    public static void server() {
        // Calls TestServer.get() once for the class, before any test uses it; the per-test resets
        // happen in fresh().
        TestServer.get();
    }

    @Before
    public void fresh() throws Exception {
        // Resets the server data, logs the same electrician in and grants location permissions, so
        // each test starts from the same order states without a permission prompt.
        TestServer.fresh();
        TestServer.login("13800000001");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Drops the LocationReporter singleton so a reporter started by an earlier test, with its
        // pending order ids, does not carry into this one.
        LocationReporter.instance = null;
    }

    static void forgetLastTap() {
        // Sets ClickUtils' static lastClickTime to -1 by reflection, so the next click is not
        // measured against a tap made just before it.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", -1L);
    }

    /** Grabs the order and moves it on through the stand-in's API up to the given state (2, 3 or 5). */
    static void serve(String id, int state) throws Exception {
        // States build on each other: 2 only grabs, 3 also books a visit, and 5 also departs and
        // arrives; any other value stops at the highest threshold it reaches.
        MyOrdersTest.grab(id);
        // The appointment is set 86,400,000 ms (one day) after now, so it always lies in the
        // future.
        if (state >= 3) MyOrdersTest.api(ORDER + "appoint", "{\"id\":\"" + id + "\",\"appointTime\":" + (System.currentTimeMillis() + 86400000L) + "}");
        if (state >= 5) {
            MyOrdersTest.api(ORDER + "going", "{\"id\":\"" + id + "\"}");
            MyOrdersTest.api(ORDER + "arrive", "{\"id\":\"" + id + "\"}");
        }
    }

    static MyOrderCallEleDetailAct open(String id) {
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("orderId", id);
        NavigationUtil.startPage(App.getInstance(), MyOrderCallEleDetailAct.class, params);
        // NavigationUtil starts the page from the application. The intent is taken back from the
        // app's shadow and the activity is built by hand, since Robolectric does not launch
        // started activities itself.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first load has begun.
        return Robolectric.buildActivity(MyOrderCallEleDetailAct.class, intent).setup().get();
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static String status(String id) {
        // Reads the status the server holds for the order, independent of what the screen shows.
        return TestServer.get().order(id).get("status").getAsString();
    }

    /** Waits until the screen shows the state text with its two buttons (null = that button hidden). */
    private static void shows(MyOrderCallEleDetailAct act, String state, String opera, String finish) {
        // Only the state text is waited for and the buttons are read right after, so they must be
        // set no later than the state text.
        TestServer.waitFor(() -> state.equals(text(act, R.id.tv_order_state)));
        assertEquals(opera, text(act, R.id.tv_order_electrician_opera));
        View second = act.findViewById(R.id.tv_order_opart_finish);
        // A hidden second button counts as null, so callers pass null to assert that it is not
        // visible.
        assertEquals(finish, second.getVisibility() == View.VISIBLE ? text(act, R.id.tv_order_opart_finish) : null);
    }

    static void click(View v) {
        forgetLastTap();
        v.performClick();
        // Idling the main looper runs the work the click posted, such as dialog fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog(FragmentActivity act, String tag) {
        // Dialog fragments are added asynchronously, so the tag is waited for before the cast.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment d = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns the decor view of the dialog's window, so findViewById searches the dialog's own
        // layout rather than the activity's.
        return d.getDialog().getWindow().getDecorView();
    }

    /** Picks day (0 = today) at hh:mm in the date picker dialog and presses OK. */
    static void pick(FragmentActivity act, int day, int hour, int minute) {
        View d = dialog(act, "choose_date");
        // The picker's first three children are taken as the day, hour and minute wheels, in that
        // order.
        ViewGroup picker = d.findViewById(R.id.datepicker);
        ((NumberPicker) picker.getChildAt(0)).setValue(day);
        ((NumberPicker) picker.getChildAt(1)).setValue(hour);
        ((NumberPicker) picker.getChildAt(2)).setValue(minute);
        // OK is pressed directly, not through click, so the click throttle is not reset here.
        d.findViewById(R.id.dialog_yes_or_no_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(FragmentActivity act) {
        // dialog_button2 is the confirm button of the operation dialog that every state change
        // asks for.
        click(dialog(act, "opera_dialog").findViewById(R.id.dialog_button2));
    }

    @Test
    public void orderWalksFromAppointmentToPaid() throws Exception {
        // A freshly grabbed order starts in state 待预约.
        MyOrdersTest.grab("O1001");
        MyOrderCallEleDetailAct act = open("O1001");
        shows(act, "待预约", "流转", "立即预约");

        click(act.findViewById(R.id.tv_order_opart_finish));
        // Day 0 at 00:00 is already past, so the screen refuses it with a toast; a second pick of
        // tomorrow at 09:30 is then accepted.
        pick(act, 0, 0, 0);
        assertEquals("选择的时间已过，请重新选择", ShadowToast.getTextOfLatestToast());
        pick(act, 1, 9, 30);
        shows(act, "待上门", "修改预约时间", "确认出发");
        assertTrue(text(act, R.id.tv_order_service_time).endsWith("09:30"));

        // In state 待上门 the first button edits the appointment: the new time shows on screen while
        // the server status stays the same.
        click(act.findViewById(R.id.tv_order_electrician_opera));
        pick(act, 2, 14, 0);
        TestServer.waitFor(() -> text(act, R.id.tv_order_service_time).endsWith("14:00"));
        assertEquals("待上门", status("O1001"));

        // Departing and arriving each go through the confirm dialog; after arriving the second
        // button is hidden.
        click(act.findViewById(R.id.tv_order_opart_finish));
        confirm(act);
        shows(act, "已出发", "确认到达", null);

        click(act.findViewById(R.id.tv_order_electrician_opera));
        confirm(act);
        shows(act, "选择费用", "选择费用", null);

        click(act.findViewById(R.id.tv_order_electrician_opera));
        // The costs panel starts at ¥30.00 before anything is chosen, and submitting it unchanged
        // stores 3000 fen.
        TestServer.waitFor(() -> act.findViewById(R.id.ll_choose_goods).getVisibility() == View.VISIBLE);
        assertEquals("¥30.00", text(act, R.id.tv_choose_goods_price));
        click(act.findViewById(R.id.tv_order_choose_goods_submit));
        shows(act, "服务中", "修改费用", "确认完成");
        assertEquals("3000", TestServer.get().order("O1001").get("totalAmount").getAsString());

        click(act.findViewById(R.id.tv_order_opart_finish));
        confirm(act);
        shows(act, "待支付", "扫码付款", "电工代付");

        click(act.findViewById(R.id.tv_order_electrician_opera));
        // Scan-to-pay shows a QR image in the pay_code dialog. The dialog is dismissed before the
        // second button opens a dialog under the same tag.
        ImageView code = dialog(act, "pay_code").findViewById(R.id.iv_pay_code);
        assertNotNull(code.getDrawable());
        ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("pay_code")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        click(act.findViewById(R.id.tv_order_opart_finish));
        // Older started intents are cleared so the next one read is the one the pay button starts.
        shadowOf(act).clearNextStartedActivities();
        click(dialog(act, "pay_code").findViewById(R.id.tv_order_go_pay));
        TestServer.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent pay = shadowOf(act).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // PayActivity is built from the captured intent and is expected to finish during setup,
        // while the order stays unpaid on the server.
        assertTrue(Robolectric.buildActivity(PayActivity.class, pay).setup().get().isFinishing());
        assertEquals("待支付", status("O1001"));

        // Payment is marked on the server. After the next tap the screen hides the bottom buttons
        // and puts the new state into the activity result under orderState.
        TestServer.get().markOrderPaid("O1001");
        click(act.findViewById(R.id.tv_order_electrician_opera));
        TestServer.waitFor(() -> "待评价".equals(text(act, R.id.tv_order_state)));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals("待评价", shadowOf(act).getResultIntent().getStringExtra("orderState"));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 x 4000 specs give the list a fixed size. A RecyclerView creates and binds its
        // child rows only during measure and layout, so getChildAt would find nothing without this
        // pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The first row of the list that has an add button. */
    private static int firstGoods(RecyclerView list) {
        // laidOut runs again on every loop check, and only laid-out children are searched. Returns
        // -1 when no row has a visible add button, e.g. while the list is still loading.
        for (int i = 0; i < laidOut(list).getChildCount(); i++) {
            View add = list.getChildAt(i).findViewById(R.id.iv_add);
            if (add != null && add.getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    /** Opens the picker page the button starts, adds the first goods `times` times, presses OK and hands the result back; returns its unit price (fen). */
    private static int choose(MyOrderCallEleDetailAct act, int button, int times) {
        click(act.findViewById(button));
        // The picker page is started for result; its intent is kept so the result can later be
        // routed back against it.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        FragmentContainerAct page = Robolectric.buildActivity(FragmentContainerAct.class, started).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_goods_list);
        TestServer.waitFor(() -> firstGoods(list) >= 0);
        int row = firstGoods(list);
        for (int i = 0; i < times; i++) {
            laidOut(list).getChildAt(row).findViewById(R.id.iv_add).performClick();
            // Each add tap is drained on the main looper so the total updates before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The bound item behind the row gives the unit price in fen; the service and material
        // lists hold different bean types.
        Object goods = ((BaseQuickAdapter) list.getAdapter()).getItem(row);
        int price = goods instanceof ServiceGoodsBean ? ((ServiceGoodsBean) goods).price : ((MaterialGoodsBean) goods).price;
        // The page total is price x times in yuan, e.g. 1500 fen x 2 gives 30.0, formatted with a
        // ¥ sign.
        assertEquals("¥" + NumberUtils.formatMoney(price * times / 100.0 + ""), ((TextView) page.findViewById(R.id.tv_all_price)).getText().toString());
        page.findViewById(R.id.tv_choose_goods_ok).performClick();
        // The page's result code and intent are delivered to the detail activity by hand, since
        // the two activities were built separately.
        shadowOf(act).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return price;
    }

    /** The arrived order's screen with its costs panel open. */
    private static MyOrderCallEleDetailAct costsPanel(String id) throws Exception {
        // Needs the order at state 5 (arrived) so the first button opens the costs panel.
        serve(id, 5);
        MyOrderCallEleDetailAct act = open(id);
        shows(act, "选择费用", "选择费用", null);
        click(act.findViewById(R.id.tv_order_electrician_opera));
        TestServer.waitFor(() -> act.findViewById(R.id.ll_choose_goods).getVisibility() == View.VISIBLE);
        return act;
    }

    @Test
    public void costsOfVisitGoodsAndMaterialsAddUpAndCanBeEdited() throws Exception {
        MyOrderCallEleDetailAct act = costsPanel("O1001");
        int goods = choose(act, R.id.tv_order_choose_goods, 2);
        int material = choose(act, R.id.tv_order_choose_material, 1);
        // The total in fen is the 3000 starting amount plus two of the goods and one material;
        // e.g. prices of 1500 and 800 give 6800, shown as ¥68.00.
        int total = 3000 + 2 * goods + material;
        assertEquals("¥" + NumberUtils.formatMoney(total / 100.0 + ""), text(act, R.id.tv_choose_goods_price));

        laidOut(act.findViewById(R.id.rv_choose_service_goods));
        ViewGroup custom = act.findViewById(R.id.ll_add_custom_goods_content);
        // The last custom row is empty. Naming it without its other fields makes submit refuse
        // with a toast and leaves the server status at 已到达, and clearing the name again lets
        // submit go through.
        TextView emptyRowName = custom.getChildAt(custom.getChildCount() - 1).findViewById(R.id.et_custom_goods_title);
        emptyRowName.setText("辅材");
        click(act.findViewById(R.id.tv_order_choose_goods_submit));
        assertEquals("请完善自定义费用信息", ShadowToast.getTextOfLatestToast());
        assertEquals("已到达", status("O1001"));
        emptyRowName.setText("");

        click(act.findViewById(R.id.tv_order_choose_goods_submit));
        shows(act, "服务中", "修改费用", "确认完成");
        assertEquals(String.valueOf(total), TestServer.get().order("O1001").get("totalAmount").getAsString());
        // Three cost entries end up stored for this order.
        assertEquals(3, TestServer.get().order("O1001").getAsJsonArray("costList").size());

        // Reopening the panel shows the stored total; resubmitting it unchanged closes the panel
        // and keeps the same total.
        click(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("¥" + NumberUtils.formatMoney(total / 100.0 + ""), text(act, R.id.tv_choose_goods_price));
        click(act.findViewById(R.id.tv_order_choose_goods_submit));
        TestServer.waitFor(() -> act.findViewById(R.id.ll_choose_goods).getVisibility() == View.GONE);
        shows(act, "服务中", "修改费用", "确认完成");
        assertEquals(String.valueOf(total), TestServer.get().order("O1001").get("totalAmount").getAsString());
    }

    @Test
    public void customFeeKeepsItsCentsAndSurvivesAnEdit() throws Exception {
        MyOrderCallEleDetailAct act = costsPanel("O1001");
        ViewGroup custom = act.findViewById(R.id.ll_add_custom_goods_content);
        View row = custom.getChildAt(custom.getChildCount() - 1);
        ((TextView) row.findViewById(R.id.et_custom_goods_title)).setText("辅材");
        // The fee type comes from a separate dialog, where option c is picked.
        click(row.findViewById(R.id.et_custom_goods_type));
        click(dialog(act, "goods_type_dialog").findViewById(R.id.tv_good_type_c));
        ((TextView) row.findViewById(R.id.et_custom_goods_money)).setText("0.29");
        // 0.29 is added to the ¥30.00 start exactly, giving ¥30.29.
        assertEquals("¥30.29", text(act, R.id.tv_choose_goods_price));

        // a fee over 1,000 comes back into the edit box as a number it can read again
        ((TextView) row.findViewById(R.id.et_custom_goods_money)).setText("1200");
        click(act.findViewById(R.id.tv_order_choose_goods_submit));
        shows(act, "服务中", "修改费用", "确认完成");
        // 1200 yuan plus the 30 start gives 123000 fen, shown on reopening as ¥1,230.00 with a
        // group separator.
        assertEquals("123000", TestServer.get().order("O1001").get("totalAmount").getAsString());
        click(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("¥1,230.00", text(act, R.id.tv_choose_goods_price));
    }

    private static double reportedLat() {
        JsonObject location = TestServer.get().electrician("13800000001").getAsJsonObject("location");
        // 0 stands for no location reported yet, which the departure test checks before departing.
        return location == null ? 0 : location.get("latitude").getAsDouble();
    }

    @Test
    public void departedOrderReportsLocationEveryFiveSecondsUntilArrival() throws Exception {
        serve("O1001", 3);
        MyOrderCallEleDetailAct act = open("O1001");
        shows(act, "待上门", "修改预约时间", "确认出发");
        assertEquals(0, reportedLat(), 0);
        click(act.findViewById(R.id.tv_order_opart_finish));
        confirm(act);
        shows(act, "已出发", "确认到达", null);
        // The first report follows departure. Then the amap.location.lat property sets the next
        // location, and five seconds of main-looper time bring a report with it.
        TestServer.waitFor(() -> reportedLat() == 39.908692);
        try {
            System.setProperty("amap.location.lat", "39.95");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            TestServer.waitFor(() -> reportedLat() == 39.95);

            click(act.findViewById(R.id.tv_order_electrician_opera));
            confirm(act);
            shows(act, "选择费用", "选择费用", null);
            // After arrival no order ids are pending. Ten more seconds plus a short real wait for
            // background work bring no new report, so the latitude stays at 39.95.
            assertTrue(LocationReporter.getInstance().pendingIds.isEmpty());
            System.setProperty("amap.location.lat", "40.0");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(39.95, reportedLat(), 0);
        } finally {
            // The property is cleared even on failure, so later tests see the default location.
            System.clearProperty("amap.location.lat");
        }
    }

    @Test
    public void recordingPlaysCustomerIsCalledAndMapShowsTheRoute() throws Exception {
        MyOrdersTest.grab("O1002");
        // The recording's data source is taken from the order's content JSON.
        String voice = TestServer.get().order("O1002").getAsJsonObject("contentJson").getAsJsonObject("callEleContent").get("faultDescSoundRecording").getAsString();
        // ShadowMediaPlayer only prepares sources it has info for; this one lasts 3000 ms with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MyOrderCallEleDetailAct act = open("O1002");
        shows(act, "待预约", "流转", "立即预约");

        AMap map = ((MapView) act.findViewById(R.id.mapview)).getMap();
        // Markers appear once the route is drawn; the second one is the end point, at the order's
        // latitude.
        TestServer.waitFor(() -> map.getMapScreenMarkers().size() >= 2);
        Marker end = map.getMapScreenMarkers().get(1);
        assertEquals("终点", end.getTitle());
        assertEquals(32.061, end.getPosition().latitude, 1e-6);

        click(act.findViewById(R.id.iv_audio_icon));
        // AudioPlayer's private player field is read by reflection. Any failure, such as no player
        // yet, counts as not playing, and the wait goes on.
        Field player = AudioPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        TestServer.waitFor(() -> {
            try {
                return ((MediaPlayer) player.get(AudioPlayer.getInstance())).isPlaying();
            } catch (Exception e) {
                return false;
            }
        });

        // Calling the customer starts a dial intent for the customer's number, not a direct call.
        click(act.findViewById(R.id.tv_call_customer_mobile));
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000012", dial.getDataString());
    }
}
