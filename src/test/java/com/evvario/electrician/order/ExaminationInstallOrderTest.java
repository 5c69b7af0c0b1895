/*
 * Drives examination (type 2) and installation (type 3) orders from grabbing through appointment,
 * survey, costing, payment and photo-backed service, checking each step on the app's screens and
 * on the TestServer backend. Every test starts from a reset server with location granted and a
 * logged-in electrician, grabs a pool order with the app's own HTTP client, then opens the detail
 * activity from the intent that NavigationUtil fires. The static helpers are package-visible and
 * chain in a fixed order: open, then appointAndInvestigate, then costing through page and
 * returnResult, then pay, then serviceWithPhoto twice. Each helper waits on a condition, because
 * requests and dialogs finish only after the main looper runs.
 */
package com.evvario.electrician.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.model.NaviLatLng;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.bean.GrabOrderReq;
import com.evvario.electrician.common.bean.GrabOrderRes;
import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.util.NavigationUtil;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Serving an examination order (type 2) and an installation order (type 3) through their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ExaminationInstallOrderTest {

    /**
     * Phone number that fresh() logs in with before every test.
     */
    static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        // Touching the shared server once per class starts it before any test resets it.
        TestServer.get();
    }

    @Before
    public void fresh() {
        // Resetting first means orders such as O2001 and O3001 are back in the pool, so grab and
        // the state checks see the same data in every test.
        TestServer.fresh();
        // Location is granted here so that opening a detail screen goes straight to loading the
        // order; the permission test denies it again itself.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestServer.login(PHONE);
    }

    // ---- helpers shared with BaoDianOrderTest ----

    /** Takes the pool order through the app's own grab request. */
    static void grab(String id) {
        GrabOrderReq req = new GrabOrderReq();
        req.id = id;
        req.targetUrl = ApiUrls.grabPoolReceiveUrl;
        // A one-element array because the anonymous callback can only capture effectively final
        // locals but must still flip the flag.
        boolean[] done = {false};
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<GrabOrderRes>() {
            public void onSuccess(GrabOrderRes res) { done[0] = true; }
            // A refused grab fails with the server's message instead of leaving waitFor to spin on
            // a flag that never turns true.
            public void onFailure(int code, Object msg) { throw new AssertionError("grab failed: " + msg); }
        });
        TestServer.waitFor(() -> done[0]);
    }

    /** Opens the order's detail screen as the messages and the order list do, and waits for the order. */
    static <T extends FragmentActivity> T open(Class<T> page, String orderId) {
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("orderId", orderId);
        NavigationUtil.startPage(App.getInstance(), page, params);
        // Consuming the intent that NavigationUtil started from the application context builds the
        // activity with exactly the extras the app would pass.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        T act = Robolectric.buildActivity(page, intent).setup().get();
        // The state label stays empty until the order arrives, so a non-empty label shows that
        // loading has finished.
        TestServer.waitFor(() -> !text(act, R.id.tv_order_state).isEmpty());
        return act;
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static String state(String orderId) {
        return TestServer.get().order(orderId).get("status").getAsString();
    }

    /** A tap after the screen's fast-click guard has passed. */
    static void tap(View v) {
        // Idling first also runs any work that earlier taps left queued; idling again after the
        // click runs the handlers the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View dialogView(FragmentActivity act, String tag) {
        // Both checks are needed: the fragment is findable by tag before its view is created, and
        // callers look up buttons in that view.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null
                && act.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return act.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Waits until the order reaches the state label on the server and on the screen. */
    static void waitState(Activity act, String orderId, String label) {
        // Checking both sides catches a screen that keeps showing the old label after the server
        // has moved on, and the reverse.
        TestServer.waitFor(() -> label.equals(state(orderId)) && label.equals(text(act, R.id.tv_order_state)));
    }

    /** Appoints from state 2 through the date picker, then starts the survey from state 3. */
    static void appointAndInvestigate(FragmentActivity act, String orderId) {
        assertEquals("立即预约", text(act, R.id.tv_order_opart_finish));
        tap(act.findViewById(R.id.tv_order_opart_finish));
        // Confirming the date dialog with its preselected value is enough to move the order from
        // 待预约 to 待上门.
        tap(dialogView(act, "choose_date").findViewById(R.id.dialog_yes_or_no_ok));
        waitState(act, orderId, "待上门");
        assertEquals("已预约", text(act, R.id.tv_order_service_time_state));
        assertEquals("开始勘察", text(act, R.id.tv_order_opart_finish));
        tap(act.findViewById(R.id.tv_order_opart_finish));
        // The survey must be confirmed in the generic opera_dialog; without this second button the
        // state stays 待上门.
        tap(dialogView(act, "opera_dialog").findViewById(R.id.dialog_button2));
        waitState(act, orderId, "勘察中");
    }

    /** Runs the page the screen started for a result and hands its result back as the app routes it. */
    static FragmentContainerAct page(Activity caller) {
        // Peeking leaves the intent in the queue, so returnResult can still take it with getNext
        // and pair the result with the request.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
    }

    static void returnResult(Activity caller, FragmentContainerAct page) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The chooser must already have finished itself; if it has not, its result code and intent
        // would be unset.
        assertTrue(page.isFinishing());
        // Hands the page's result code and data to the caller's onActivityResult, as the framework
        // would after the page closes.
        shadowOf(caller).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View item(RecyclerView list, int position) {
        // A view holder exists only after the list has laid out its items, so this polls until
        // position is bound.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Payment in state 10: the QR code, then WeChat (which never completes here), then the customer pays. */
    static void pay(FragmentActivity act, String orderId) {
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        View code = dialogView(act, "pay_code");
        // The QR image loads asynchronously; an ImageView with no drawable means the code has not
        // arrived yet.
        TestServer.waitFor(() -> ((ImageView) code.findViewById(R.id.iv_pay_code)).getDrawable() != null);
        // The same tag is reused by the next dialog, so the first one must be gone before
        // dialogView looks it up again.
        dismiss(act, "pay_code");

        tap(act.findViewById(R.id.tv_order_opart_finish));
        tap(dialogView(act, "pay_code").findViewById(R.id.tv_order_go_pay));
        TestServer.waitFor(() -> {
            Intent next = shadowOf(act).peekNextStartedActivity();
            return next != null && PayActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The PayActivity intent is taken out of the queue so that later peeks in the test do not
        // see it again; the payment itself never completes.
        shadowOf(act).getNextStartedActivity();
        // Opening the payment screen must not change the order, so the server still shows 待支付.
        assertEquals("待支付", state(orderId));

        // Payment is marked on the server directly; the next tap then has the screen reload and
        // show 待服务.
        TestServer.get().markOrderPaid(orderId);
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        waitState(act, orderId, "待服务");
    }

    static void dismiss(FragmentActivity act, String tag) {
        ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        // Idling runs the fragment transaction that dismiss only schedules.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small picture in the app's cache, as the photo picker would return it. */
    static String photo(String name) throws Exception {
        File f = new File(App.getInstance().getCacheDir(), name);
        // An 8×8 bitmap is the smallest real image that the upload path can decode; PNG ignores
        // the quality argument of 100.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Starts (state 11) or finishes (state 7) the service in OrderServiceStateDialog: no photo is refused, one photo goes. */
    static void serviceWithPhoto(FragmentActivity act, String orderId, String next) throws Exception {
        // Kept so the test can show that the refused commit did not change the order.
        String before = state(orderId);
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        View dialog = dialogView(act, "service");
        ShadowToast.reset();
        // Committing with no photo must only raise a toast and must not send anything.
        tap(dialog.findViewById(R.id.tv_commit));
        assertEquals("请上传现场照片", ShadowToast.getTextOfLatestToast());
        assertEquals(before, state(orderId));

        RecyclerView photos = dialog.findViewById(R.id.rv_live_photo);
        // Position 0 is the cell that opens the picker, which is started for a result.
        tap(item(photos, 0).findViewById(R.id.iv_live_photo));
        Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(PhotoVideoSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<PhotoData> picked = new ArrayList<>();
        // Using next in the file name gives the start and finish photos different files, so the
        // second call does not overwrite the first.
        picked.add(new PhotoData(photo("live_" + next + ".png")));
        // An ArrayList goes through the Serializable overload of putExtra under the key map, which
        // is how the picker's result is read back.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("map", picked));
        shadowOf(Looper.getMainLooper()).idle();
        tap(dialog.findViewById(R.id.tv_commit));
        // With one photo attached the same commit goes through, and both server and screen reach
        // the next state.
        waitState(act, orderId, next);
    }

    // ---- tests ----

    @Test
    public void examinationOrderWalksThroughItsStates() throws Exception {
        // Kept for reading the order's stored amount and photo blocks after the screen actions.
        BackendServer server = TestServer.get();
        grab("O2001");
        MyOrderEleExaminationDetailAct act = open(MyOrderEleExaminationDetailAct.class, "O2001");
        assertEquals("待预约", text(act, R.id.tv_order_state));
        appointAndInvestigate(act, "O2001");

        // costs: the goods chooser of type 2, one 配电箱体检
        assertEquals("选择费用", text(act, R.id.tv_order_opart_finish));
        tap(act.findViewById(R.id.tv_order_opart_finish));
        FragmentContainerAct chooser = page(act);
        // Adding one unit of the first goods item gives the single item whose price appears as
        // ¥200.00.
        tap(item(findDetail(chooser).getView().findViewById(R.id.rv_goods_list), 0).findViewById(R.id.iv_add));
        tap(chooser.findViewById(R.id.tv_choose_goods_ok));
        returnResult(act, chooser);
        // The costs panel becomes visible only once the chooser has returned a selection.
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_choose_goods).getVisibility());
        assertEquals("¥200.00", text(act, R.id.tv_choose_goods_price));
        tap(act.findViewById(R.id.tv_order_choose_goods_submit));
        waitState(act, "O2001", "待支付");
        // The server stores the amount in cents: ¥200.00 × 100 = 20000.
        assertEquals("20000", server.order("O2001").get("totalAmount").getAsString());

        pay(act, "O2001");
        serviceWithPhoto(act, "O2001", "服务中");
        serviceWithPhoto(act, "O2001", "待评价");
        // Type 2 orders keep their service photos under electricalMedicalContentJson; the install
        // test reads a differently named block.
        JsonObject block = server.order("O2001").getAsJsonObject("contentJson").getAsJsonObject("electricalMedicalContentJson");
        String url = block.getAsJsonArray("startServicePhoto").get(0).getAsString();
        // The stored value is a URL that the server can resolve to the uploaded file, not just a
        // placeholder entry.
        assertNotNull(server.file(url));
        assertEquals(1, block.getAsJsonArray("finishServicePhoto").size());
        // Once the order reaches 待评价 the electrician has no actions left, so the whole bottom bar
        // is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    @Test
    public void installOrderShowsItsPilesAndWalksThroughItsStates() throws Exception {
        BackendServer server = TestServer.get();
        grab("O3001");
        MyOrderEleInstallDetailAct act = open(MyOrderEleInstallDetailAct.class, "O3001");
        // The install detail shows the pile type and count from the order before any action is
        // taken.
        assertEquals("7kW交流桩x1", text(act, R.id.tv_order_install_type));
        assertEquals("否", text(act, R.id.tv_order_self_charging_pile));
        appointAndInvestigate(act, "O3001");

        // costs: the panel opens with a blank custom row; one installation service and a custom visiting fee
        tap(act.findViewById(R.id.tv_order_opart_finish));
        // Unlike type 2, the first tap opens the costs panel on the screen itself, and the goods
        // chooser is opened from inside it.
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_choose_goods).getVisibility());
        tap(act.findViewById(R.id.tv_order_choose_goods));
        FragmentContainerAct chooser = page(act);
        tap(item(findDetail(chooser).getView().findViewById(R.id.rv_goods_list), 0).findViewById(R.id.iv_add));
        tap(chooser.findViewById(R.id.tv_choose_goods_ok));
        returnResult(act, chooser);
        ViewGroup custom = act.findViewById(R.id.ll_add_custom_goods_content);
        // The panel starts with one blank custom row, so child 0 exists without tapping an add
        // button.
        View row = custom.getChildAt(0);
        ((TextView) row.findViewById(R.id.et_custom_goods_title)).setText("远程上门");
        ((TextView) row.findViewById(R.id.et_custom_goods_money)).setText("50");
        tap(row.findViewById(R.id.et_custom_goods_type));
        // A custom row needs a type picked in goods_type_dialog; tv_good_type_f is the option
        // shown as 上门服务费.
        tap(dialogView(act, "goods_type_dialog").findViewById(R.id.tv_good_type_f));
        assertEquals("上门服务费", ((TextView) row.findViewById(R.id.et_custom_goods_type)).getText().toString());
        // The total sums the chosen goods and the custom row: 550.00 − 50.00 means the first goods
        // item costs ¥500.00.
        assertEquals("¥550.00", text(act, R.id.tv_choose_goods_price));
        tap(act.findViewById(R.id.tv_order_choose_goods_submit));
        waitState(act, "O3001", "待支付");
        // ¥550.00 stored in cents is 55000.
        assertEquals("55000", server.order("O3001").get("totalAmount").getAsString());

        pay(act, "O3001");
        serviceWithPhoto(act, "O3001", "服务中");
        serviceWithPhoto(act, "O3001", "待评价");
        // Type 3 orders keep their photos under chargingPileInstallContentJson.
        JsonObject block = server.order("O3001").getAsJsonObject("contentJson").getAsJsonObject("chargingPileInstallContentJson");
        assertEquals(1, block.getAsJsonArray("startServicePhoto").size());
        assertEquals(1, block.getAsJsonArray("finishServicePhoto").size());
    }

    @Test
    public void installCustomCostKeepsItsCents() {
        grab("O3001");
        MyOrderEleInstallDetailAct act = open(MyOrderEleInstallDetailAct.class, "O3001");
        appointAndInvestigate(act, "O3001");
        // No goods are chosen here, so the total comes only from the custom row.
        tap(act.findViewById(R.id.tv_order_opart_finish));
        View row = ((ViewGroup) act.findViewById(R.id.ll_add_custom_goods_content)).getChildAt(0);
        ((TextView) row.findViewById(R.id.et_custom_goods_title)).setText("远程上门");
        ((TextView) row.findViewById(R.id.et_custom_goods_money)).setText("1.15");
        tap(row.findViewById(R.id.et_custom_goods_type));
        tap(dialogView(act, "goods_type_dialog").findViewById(R.id.tv_good_type_f));
        // 1.15 must survive as written; in double arithmetic 1.15 × 100 is 114.99999999999999,
        // which would truncate to 114 cents.
        assertEquals("¥1.15", text(act, R.id.tv_choose_goods_price));
        tap(act.findViewById(R.id.tv_order_choose_goods_submit));
        waitState(act, "O3001", "待支付");
        // The stored amount is exactly 115 cents, matching the ¥1.15 shown.
        assertEquals("115", TestServer.get().order("O3001").get("totalAmount").getAsString());
    }

    @Test
    public void cancelIsOfferedOnlyInTheSurveyAndNeedsAReason() {
        grab("O3001");
        MyOrderEleInstallDetailAct act = open(MyOrderEleInstallDetailAct.class, "O3001");
        // The steps of appointAndInvestigate are written out here so the secondary button can be
        // checked while the order is 待上门.
        tap(act.findViewById(R.id.tv_order_opart_finish));
        tap(dialogView(act, "choose_date").findViewById(R.id.dialog_yes_or_no_ok));
        waitState(act, "O3001", "待上门");
        // Before the survey the secondary button offers rescheduling, not cancelling.
        assertEquals("修改预约时间", text(act, R.id.tv_order_electrician_opera));
        tap(act.findViewById(R.id.tv_order_opart_finish));
        tap(dialogView(act, "opera_dialog").findViewById(R.id.dialog_button2));
        waitState(act, "O3001", "勘察中");

        assertEquals("取消服务", text(act, R.id.tv_order_electrician_opera));
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        View dialog = dialogView(act, "cancel_service");
        ShadowToast.reset();
        tap(dialog.findViewById(R.id.tv_commit));
        // A commit with neither a tag nor text is refused by toast, and the order stays in the
        // survey.
        assertEquals("请输入取消服务原因", ShadowToast.getTextOfLatestToast());
        assertEquals("勘察中", state("O3001"));
        // Selecting the first reason tag adds its text to the reason.
        tap(item(dialog.findViewById(R.id.rv_cancel_reason_tag), 0).findViewById(R.id.ll_reason));
        ((TextView) dialog.findViewById(R.id.et_reason)).setText("车位未确定");
        tap(dialog.findViewById(R.id.tv_commit));
        waitState(act, "O3001", "已取消");
        // The stored reason is the tag's text, a comma, then the typed text.
        assertEquals("客户不要了,车位未确定", TestServer.get().order("O3001").get("cancelReason").getAsString());
        // A cancelled order shows no actions, so the bottom bar is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    @Test
    public void openingDrawsTheRouteAndTheAddressOpensRideNavigation() {
        grab("O2001");
        MyOrderEleExaminationDetailAct act = open(MyOrderEleExaminationDetailAct.class, "O2001");
        AMap map = ((MapView) act.findViewById(R.id.mapview)).getMap();
        // The map keeps drawn routes in a private polylines list, read by reflection; exactly one
        // entry means one route from the current fix to the customer.
        TestServer.waitFor(() -> ((List<?>) ReflectionHelpers.getField(map, "polylines")).size() == 1);
        // Clearing earlier starts means the next started activity can only come from the address
        // tap.
        shadowOf(act).clearNextStartedActivities();
        tap(act.findViewById(R.id.tv_customer_addr));
        TestServer.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent navi = shadowOf(act).getNextStartedActivity();
        assertEquals(RideRouteCalculateActivity.class.getName(), navi.getComponent().getClassName());
        // The navigation end point carries the order's latitude, 32.04, as a NaviLatLng extra.
        assertEquals(32.04, ((NaviLatLng) navi.getParcelableExtra("end_navilatlng")).getLatitude(), 1e-9);
    }

    @Test
    public void locationPermissionIsAskedAndTheOrderLoadsEvenWhenDenied() {
        grab("O2001");
        // Denying overrides the grant from fresh(), so the screen has to ask for the permission.
        shadowOf(App.getInstance()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("orderId", "O2001");
        NavigationUtil.startPage(App.getInstance(), MyOrderEleExaminationDetailAct.class, params);
        MyOrderEleExaminationDetailAct act = Robolectric.buildActivity(MyOrderEleExaminationDetailAct.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        // The first requested permission is the fine one; the result below answers both that
        // request's permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // An empty label proves the order is not loaded before the permission answer arrives.
        assertEquals("", text(act, R.id.tv_order_state));
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Even with both permissions denied, the order still loads and shows its first state.
        TestServer.waitFor(() -> "待预约".equals(text(act, R.id.tv_order_state)));
    }

    /** The goods list inside OrderChooseGoodsFrg, once it shows. */
    static Fragment findDetail(FragmentContainerAct chooser) {
        // A one-element holder lets the polling lambda report the fragment it found.
        Fragment[] found = {null};
        TestServer.waitFor(() -> {
            for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
                // The goods list is a child of a top-level fragment in the container, so a search
                // of the activity's own fragments alone would miss it.
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    // Only a fragment whose view exists is taken, since callers look up the goods
                    // list in that view at once.
                    if (c instanceof OrderChooseGoodsDetailFrg && c.getView() != null) found[0] = c;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
