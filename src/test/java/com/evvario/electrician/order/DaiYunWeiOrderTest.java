/*
 * Tests the annual operation and maintenance order screen, MyOrderDaiYunWeiDetailAct, under
 * Robolectric against the shared test server. Before each test the server is reset and the pool
 * order is grabbed through the app's own HTTP client. Tests open the screen with open, tap through
 * tap, answer confirm and picker dialogs, and feed photo, file and list results back by hand. They
 * then compare screen texts with the order the server stores. Amounts show on screen in yuan and
 * are stored in fen: capacity times a per-kVA price set by the transformer life picked.
 */
package com.evvario.electrician.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.bean.GrabOrderReq;
import com.evvario.electrician.common.bean.GrabOrderRes;
import com.evvario.electrician.common.dialog.ArrayPickDialog;
import com.evvario.electrician.order.daiyunwei.DaiYunWeiReportDetailFrg;
import com.evvario.electrician.order.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;

import backend.BackendServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaiYunWeiOrderTest {

    /**
     * One electrician phone and one order, used by all tests.
     */
    private static final String PHONE = "13800000001", ORDER = "O5001";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() throws Exception {
        TestServer.fresh();
        // Every test starts with the order already grabbed, so the screen opens in state 勘察中.
        grab(ORDER);
    }

    /** 张师傅 logged in, the location and storage permissions granted, the pool order grabbed as the pool does. */
    static void grab(String orderId) {
        TestServer.login(PHONE);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A one-slot array lets the anonymous callback set the flag; failure leaves it false, so
        // the wait ends only on success.
        boolean[] done = {false};
        GrabOrderReq req = new GrabOrderReq();
        req.id = orderId;
        // targetUrl picks the pool grab endpoint for this request.
        req.targetUrl = ApiUrls.grabPoolReceiveUrl;
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<GrabOrderRes>() {
            public void onSuccess(GrabOrderRes res) { done[0] = true; }
            public void onFailure(int code, Object msg) { }
        });
        TestServer.waitFor(() -> done[0]);
    }

    static <T extends Activity> T open(Class<T> page, String orderId) {
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("orderId", orderId);
        // Clearing first makes getNextStartedActivity return the intent this startPage call
        // queues, not one left over.
        shadowOf(App.getInstance()).clearNextStartedActivities();
        NavigationUtil.startPage(App.getInstance(), page, params);
        return Robolectric.buildActivity(page, shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
    }

    static String text(Activity act, int id) {
        TextView view = act.findViewById(id);
        // Returns null when the screen has no such view, so absent views can be compared directly.
        return view == null ? null : view.getText().toString();
    }

    /** A tap, a second after the last one (the screen drops taps closer than that). */
    static void tap(Activity act, int id) {
        // Two seconds of main-looper clock pass before the click, so it lands outside the throttle
        // window of the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DialogFragment dialog(FragmentActivity act, String tag) {
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The second button of the confirm dialog. */
    static void confirm(FragmentActivity act) {
        // Clicks directly without idling; callers then wait for the screen to change.
        dialog(act, "opera_dialog").getDialog().findViewById(R.id.dialog_button2).performClick();
    }

    /** OK on the picker, after the wheel stopped at the index. */
    static void pick(FragmentActivity act, String tag, int index) {
        ArrayPickDialog<?> picker = (ArrayPickDialog<?>) dialog(act, tag);
        // Index 0 keeps the wheel's starting choice; any other index is reported as selected
        // before OK is pressed.
        if (index > 0) picker.onSelect(index, null);
        picker.getDialog().findViewById(R.id.dialog_yes_or_no_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out so the lists bind their rows. */
    static void layout(Activity act) {
        View root = act.getWindow().getDecorView();
        // 20000 px of height keeps every list on the long screen inside the visible area, so their
        // rows are created and bound.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
    }

    /** A small file in the app's cache dir. */
    static File cacheFile(String name, int size) throws IOException {
        File f = new File(App.getInstance().getCacheDir(), name);
        byte[] bytes = new byte[size];
        // The bytes count from 0 to 255 and wrap around; the content only needs to be non-empty
        // and comparable.
        for (int i = 0; i < size; i++) bytes[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** The photo picker's answer, as PhotoVideoSelectActivity gives it. */
    static void pickPhoto(Activity act, File photo) {
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(PhotoVideoSelectActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<PhotoData> map = new ArrayList<>();
        map.add(new PhotoData(photo.getAbsolutePath()));
        // The result carries the chosen photos as a list of PhotoData under the map extra.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("map", map));
    }

    @Test
    public void annualOrderFromInvestigationToReports() throws Exception {
        BackendServer server = TestServer.get();
        MyOrderDaiYunWeiDetailAct act = open(MyOrderDaiYunWeiDetailAct.class, ORDER);
        TestServer.waitFor(() -> "勘察中".equals(text(act, R.id.tv_order_state)));
        assertEquals("月度巡检、年度预防性试验", text(act, R.id.tv_fwxm));

        // The route from the fix to the order, drawn as the screen opens.
        TestServer.waitFor(() -> markers(act).size() == 2 && "终点".equals(markers(act).get(1).getTitle()));
        assertEquals(32.11, markers(act).get(1).getPosition().latitude, 1e-6);

        // Investigation: the order's 400 kVA and "5-10年" priced at the stand-in's 400 fen per kVA.
        TestServer.waitFor(() -> "1600.0".equals(text(act, R.id.et_amount)));
        assertEquals("5-10年", text(act, R.id.tv_years));
        ((EditText) act.findViewById(R.id.et_dai_yun_wei_khh)).setText("KH-001");
        act.findViewById(R.id.tv_pay_type).performClick();
        pick(act, "pay_dialog", 0);
        tap(act, R.id.tv_order_opart_finish);
        confirm(act);
        TestServer.waitFor(() -> "待支付".equals(text(act, R.id.tv_order_state)));
        JsonObject o = server.order(ORDER);
        // 1600 yuan is stored as 160000 fen, and the typed customer number lands in the annual
        // content JSON.
        assertEquals("160000", o.get("totalAmount").getAsString());
        assertEquals("KH-001", o.getAsJsonObject("contentJson").getAsJsonObject("annualAgentOperationAndMaintenanceJson").get("customMember").getAsString());

        // The bill changed: 500 kVA.
        tap(act, R.id.tv_order_electrician_opera);
        ((EditText) act.findViewById(R.id.et_capacity)).setText("500");
        // Editing capacity recomputes at once: 500 x 400 fen = 200000 fen, shown as 2000.0.
        assertEquals("2000.0", text(act, R.id.et_amount));
        act.findViewById(R.id.tv_pay_type).performClick();
        pick(act, "pay_dialog", 0);
        tap(act, R.id.tv_ele_opera_commit);
        confirm(act);
        // The bill shown: 500 kVA at 4.00 a kVA, the total.
        TestServer.waitFor(() -> act.findViewById(R.id.rv_service_goods) != null && "[费用, ¥2,000.00, , ¥2,000.00]".equals(
                column(act.findViewById(R.id.rv_service_goods), R.id.tv_good_price).toString()));
        assertEquals("200000", server.order(ORDER).get("totalAmount").getAsString());
        // The edit panel is closed once the commit has gone through.
        assertEquals(View.GONE, act.findViewById(R.id.ll_ele_opera).getVisibility());

        // Offline payment with a proof photo.
        tap(act, R.id.tv_order_opart_finish);
        // The layout pass binds the nested lists: the first photo row holds its own grid, and that
        // grid's first cell opens the photo picker.
        layout(act);
        RecyclerView rows = act.findViewById(R.id.rv_pic);
        RecyclerView cells = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_survey_pic);
        cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_live_photo).performClick();
        File photo = cacheFile("proof.jpg", 300);
        pickPhoto(act, photo);
        tap(act, R.id.tv_ele_opera_commit);
        confirm(act);
        TestServer.waitFor(() -> "服务中".equals(text(act, R.id.tv_order_state)));
        // The stored proof path refers to a file the server received with content.
        String proof = server.order(ORDER).getAsJsonArray("payOfflinePhoto").get(0).getAsString();
        assertTrue(server.file(proof).length > 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.rv_pay_certificate).getVisibility());

        // A report (PDF) added, its name holding a dot.
        tap(act, R.id.tv_order_opart_finish);
        act.findViewById(R.id.tv_choose_pdf).performClick();
        Intent get = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The file name holds two dots, and only the last extension is dropped, leaving 2025.06巡检.
        File pdf = cacheFile("2025.06巡检.pdf", 2048);
        // FileProvider gives a content URI, the kind a document picker returns.
        Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", pdf);
        shadowOf(act).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("文件名：2025.06巡检", text(act, R.id.tv_choose_pdf_name));
        tap(act, R.id.tv_ele_opera_commit);
        confirm(act);
        TestServer.waitFor(() -> server.order(ORDER).has("reports"));
        JsonObject report = server.order(ORDER).getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("2025.06巡检", report.get("name").getAsString());
        // The uploaded report bytes match the local file.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), server.file(report.get("path").getAsString()));

        // The reports: listed, opened (downloaded through FileDownloader, then shown by a PDF viewer).
        tap(act, R.id.tv_order_electrician_opera);
        // The reports page is a FragmentContainerAct whose fragment class travels in the fragment
        // extra.
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(DaiYunWeiReportDetailFrg.class.getName(), page.getStringExtra("fragment"));
        FragmentContainerAct reports = Robolectric.buildActivity(FragmentContainerAct.class, page).setup().get();
        RecyclerView list = reports.findViewById(R.id.rv_report_content);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout(reports);
        assertEquals("2025.06巡检", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_report_name)).getText().toString());
        shadowOf(reports).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_see_report).performClick();
        Intent[] view = {null};
        // The viewer intent comes only after the download ends, so it is polled; the assignment
        // keeps the intent found.
        TestServer.waitFor(() -> (view[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // Reading the URI back through the content resolver shows the viewer gets the same PDF
        // bytes.
        try (InputStream in = reports.getContentResolver().openInputStream(view[0].getData())) {
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), in.readAllBytes());
        }

        // The back office closes the year; the screen offers the reports still.
        server.closeAnnualOrder(ORDER);
        MyOrderDaiYunWeiDetailAct closed = open(MyOrderDaiYunWeiDetailAct.class, ORDER);
        TestServer.waitFor(() -> "服务已结束".equals(text(closed, R.id.tv_order_opart_finish)));
        assertEquals("运维记录", text(closed, R.id.tv_order_electrician_opera));
        assertEquals(R.mipmap.icon_order_no_commter, shadowOf(((ImageView) closed.findViewById(R.id.iv_order_state)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void amountIsCapacityTimesThePriceOfTheLife() {
        MyOrderDaiYunWeiDetailAct act = open(MyOrderDaiYunWeiDetailAct.class, ORDER);
        TestServer.waitFor(() -> "1600.0".equals(text(act, R.id.et_amount)));
        // The life on the wheel: 10 years and more, 500 fen a kVA.
        act.findViewById(R.id.tv_years).performClick();
        pick(act, "years_dialog", 2);
        assertEquals("10年以上", text(act, R.id.tv_years));
        assertEquals("2000.0", text(act, R.id.et_amount));
        ((EditText) act.findViewById(R.id.et_capacity)).setText("123");
        // 123 x 500 fen = 61500 fen, shown as 615.0; the server later stores the same 61500.
        assertEquals("615.0", text(act, R.id.et_amount));

        // No capacity: no amount, nothing sent; then the pay way is asked for.
        ((EditText) act.findViewById(R.id.et_capacity)).setText("");
        // An empty capacity clears the amount, and submit then stops with a toast before any
        // dialog.
        assertEquals("", text(act, R.id.et_amount));
        tap(act, R.id.tv_order_opart_finish);
        assertEquals("请输入容量", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.et_capacity)).setText("123");
        tap(act, R.id.tv_order_opart_finish);
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
        // With a capacity but no pay way, the confirm dialog is still not shown.
        assertEquals(null, act.getSupportFragmentManager().findFragmentByTag("opera_dialog"));

        act.findViewById(R.id.tv_pay_type).performClick();
        // Index 1 of the pay wheel is stored as payWay 2, and life index 2 as transformerLifeType
        // "2".
        pick(act, "pay_dialog", 1);
        tap(act, R.id.tv_order_opart_finish);
        confirm(act);
        TestServer.waitFor(() -> "待支付".equals(text(act, R.id.tv_order_state)));
        JsonObject o = TestServer.get().order(ORDER);
        assertEquals("61500", o.get("totalAmount").getAsString());
        assertEquals(2, o.get("payWay").getAsInt());
        assertEquals("2", o.getAsJsonObject("contentJson").getAsJsonObject("annualAgentOperationAndMaintenanceJson").get("transformerLifeType").getAsString());

        // paid online: in service, as after the offline voucher
        TestServer.get().markOrderPaid(ORDER);
        // A new screen is opened so the paid state is read from the server.
        MyOrderDaiYunWeiDetailAct paid = open(MyOrderDaiYunWeiDetailAct.class, ORDER);
        TestServer.waitFor(() -> "服务中".equals(text(paid, R.id.tv_order_state)));
    }

    @Test
    public void cancelInInvestigation() {
        MyOrderDaiYunWeiDetailAct act = open(MyOrderDaiYunWeiDetailAct.class, ORDER);
        TestServer.waitFor(() -> "勘察中".equals(text(act, R.id.tv_order_state)));
        tap(act, R.id.tv_order_electrician_opera);
        // The reason typed into the cancel_service dialog is stored on the order, and the bottom
        // buttons are hidden.
        Dialog cancel = dialog(act, "cancel_service").getDialog();
        ((EditText) cancel.findViewById(R.id.et_reason)).setText("客户改期");
        cancel.findViewById(R.id.tv_commit).performClick();
        TestServer.waitFor(() -> "已取消".equals(text(act, R.id.tv_order_state)));
        assertEquals("客户改期", TestServer.get().order(ORDER).get("cancelReason").getAsString());
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    /** The texts of one view in each row of a list, laid out. */
    static List<String> column(RecyclerView rv, int id) {
        // The list's context is taken as the activity, and the whole screen is laid out before its
        // views are read.
        layout((Activity) rv.getContext());
        List<String> texts = new ArrayList<>();
        collect(rv, id, texts);
        return texts;
    }

    /**
     * Walks the whole subtree depth first: every view with the id adds its text, rows and nested
     * views alike, in layout order. A view with the id that is not a TextView fails the cast.
     */
    private static void collect(View v, int id, List<String> texts) {
        if (v.getId() == id) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, texts);
        }
    }

    static List<Marker> markers(Activity act) {
        // The map's on-screen markers; the tests expect the end point to be the second one.
        return ((MapView) act.findViewById(R.id.mapview)).getMap().getMapScreenMarkers();
    }
}
