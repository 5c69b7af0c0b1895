/*
 * Takes a lease order through investigation, meter installation and dismantling, checking form
 * validation and cancellation. It reuses DaiYunWeiOrderTest's helpers for opening screens,
 * tapping, confirming dialogs, picking list options and answering the photo picker. Before each
 * test the server is reset and the order is grabbed, so every test starts with the same order
 * already in 待安装's predecessor, 勘察中. The main test also reads the server's meter list to check
 * that installing puts a meter into use and dismantling frees it again.
 */
package com.evvario.electrician.order;

import static com.evvario.electrician.order.DaiYunWeiOrderTest.cacheFile;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.column;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.confirm;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.dialog;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.layout;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.markers;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.open;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.pick;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.pickPhoto;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.tap;
import static com.evvario.electrician.order.DaiYunWeiOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.order.lease.MyOrderLeaseDetailAct;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LeaseOrderTest {

    /**
     * Lease order known to the test server's data; every test grabs and drives this one order.
     */
    private static final String ORDER = "O6001";

    @BeforeClass
    public static void server() {
        // Starts the shared server once for the class, before any reset.
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        // Grabbing here, after the reset, means each test opens an order already assigned to this
        // electrician.
        DaiYunWeiOrderTest.grab(ORDER);
    }

    private static MyOrderLeaseDetailAct openInInvestigation() {
        MyOrderLeaseDetailAct act = open(MyOrderLeaseDetailAct.class, ORDER);
        // Waits until the loaded order shows the investigation state, which every test starts
        // from.
        TestServer.waitFor(() -> "勘察中".equals(text(act, R.id.tv_order_state)));
        return act;
    }

    /** Taps the add cell of the form's photo grid and answers with a photo. */
    private static void addPhoto(MyOrderLeaseDetailAct act, File photo) {
        // Laying out the activity first is required, because the grid has no view holders until it
        // has been laid out.
        layout(act);
        // The grid is looked up inside the action form container, since the info section has a
        // grid with the same id.
        RecyclerView grid = act.findViewById(R.id.ll_ele_opera_content).findViewById(R.id.rv_live_pic);
        // Position 0 is the add cell, whose click starts the picker that pickPhoto answers.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_live_photo).performClick();
        pickPhoto(act, photo);
    }

    private static void set(MyOrderLeaseDetailAct act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void leaseFromInvestigationToDismantle() throws Exception {
        BackendServer server = TestServer.get();
        MyOrderLeaseDetailAct act = openInInvestigation();
        // The route from the fix to the order.
        TestServer.waitFor(() -> "终点".equals(markers(act).get(markers(act).size() - 1).getTitle()));
        // The end marker sits at the order's latitude, 32.058.
        assertEquals(32.058, markers(act).get(markers(act).size() - 1).getPosition().latitude, 1e-6);

        // Investigation: use and months.
        set(act, R.id.et_years, "6");
        act.findViewById(R.id.tv_lease_user).performClick();
        // Index 1 of use_dialog picks the option shown as 挂表收费.
        pick(act, "use_dialog", 1);
        assertEquals("挂表收费", text(act, R.id.tv_lease_user));
        tap(act, R.id.tv_order_opart_finish);
        // Submitting opens a confirmation dialog; the state changes only after it is confirmed.
        confirm(act);
        TestServer.waitFor(() -> "待安装".equals(text(act, R.id.tv_order_state)));
        // The lease term entered as 6 shows as 6个月.
        assertEquals("6个月", text(act, R.id.tv_order_lease_duration));

        // Install: a free meter from the stand-in, the start reading, a photo.
        tap(act, R.id.tv_order_electrician_opera);
        act.findViewById(R.id.tv_lease_no).performClick();
        // The same use_dialog tag serves the meter list here; index 1 is DB-0002.
        pick(act, "use_dialog", 1);
        assertEquals("三相电表 DB-0002", text(act, R.id.tv_lease_no));
        set(act, R.id.et_lease_start_kwh, "100.5");
        addPhoto(act, cacheFile("install.jpg", 300));
        tap(act, R.id.tv_ele_opera_commit);
        confirm(act);
        TestServer.waitFor(() -> "租赁中".equals(text(act, R.id.tv_order_state)));
        // Meter index 1 in the server's list is the one installed, and installing marks it 使用中.
        assertEquals("使用中", server.state().getAsJsonArray("ammeters").get(1).getAsJsonObject().get("status").getAsString());

        // Dismantle: the stop reading, a photo.
        tap(act, R.id.tv_order_electrician_opera);
        set(act, R.id.et_lease_end_kwh, "130.5");
        addPhoto(act, cacheFile("dismantle.jpg", 300));
        tap(act, R.id.tv_ele_opera_commit);
        confirm(act);
        TestServer.waitFor(() -> "待支付".equals(text(act, R.id.tv_order_state)));
        JsonObject meter = server.order(ORDER).getAsJsonObject("contentJson").getAsJsonObject("ammeterContentJson");
        assertEquals("130.5", meter.get("stopKwh").getAsString());
        assertEquals(1, meter.getAsJsonArray("dismantleLivePhoto").size());
        // Dismantling returns the same meter to 空闲.
        assertEquals("空闲", server.state().getAsJsonArray("ammeters").get(1).getAsJsonObject().get("status").getAsString());

        // The totals shown: 6 months at 50.00, 30 kWh at 1.00; the meter and its readings.
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        // Price column rows: header, 6 months × 50.00 = 300.00, (130.5 − 100.5) kWh × 1.00 =
        // 30.00, a blank row, then 300.00 + 30.00 = 330.00.
        assertEquals("[费用, ¥300.00, ¥30.00, , ¥330.00]", column(act.findViewById(R.id.rv_service_goods), R.id.tv_good_price).toString());
        assertEquals("三相电表 DB-0002", text(act, R.id.tv_order_lease_device_no));
        assertEquals("100.5", text(act, R.id.tv_order_lease_start_kwh));
        assertEquals("130.5", text(act, R.id.tv_order_lease_end_kwh));
        // The info grid holds both photos: one from installing and one from dismantling.
        assertEquals(2, ((RecyclerView) act.findViewById(R.id.ll_info_content).findViewById(R.id.rv_live_pic)).getAdapter().getItemCount());
    }

    @Test
    public void formChecksItsInputs() throws Exception {
        MyOrderLeaseDetailAct act = openInInvestigation();
        // Investigation: months, then the use.
        tap(act, R.id.tv_order_opart_finish);
        // Validation runs in a fixed order: term first, then use.
        assertEquals("请输入租赁时长", ShadowToast.getTextOfLatestToast());
        set(act, R.id.et_years, "6");
        tap(act, R.id.tv_order_opart_finish);
        assertEquals("请选择用途", ShadowToast.getTextOfLatestToast());
        // A failed check raises only a toast; the confirmation dialog never opens.
        assertNull(act.getSupportFragmentManager().findFragmentByTag("opera_dialog"));
        act.findViewById(R.id.tv_lease_user).performClick();
        pick(act, "use_dialog", 0);
        tap(act, R.id.tv_order_opart_finish);
        confirm(act);
        TestServer.waitFor(() -> "待安装".equals(text(act, R.id.tv_order_state)));

        // Install: the meter, a reading that is not zero and has at most two decimals, a photo.
        tap(act, R.id.tv_order_electrician_opera);
        tap(act, R.id.tv_ele_opera_commit);
        // Install validation order: meter, start reading, then photo.
        assertEquals("请选择电表", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.tv_lease_no).performClick();
        pick(act, "use_dialog", 0);
        tap(act, R.id.tv_ele_opera_commit);
        assertEquals("请输入开始电表读数", ShadowToast.getTextOfLatestToast());
        set(act, R.id.et_lease_start_kwh, "0.00");
        tap(act, R.id.tv_ele_opera_commit);
        // A reading of zero is refused even when it is written with decimals.
        assertEquals("请输入正确的电表读数", ShadowToast.getTextOfLatestToast());
        set(act, R.id.et_lease_start_kwh, "12.3456");
        // The field cuts input to two decimals as it is typed, truncating 12.3456 to 12.34 rather
        // than rounding to 12.35.
        assertEquals("12.34", text(act, R.id.et_lease_start_kwh));
        tap(act, R.id.tv_ele_opera_commit);
        assertEquals("请上传现场照片", ShadowToast.getTextOfLatestToast());
        assertNull(act.getSupportFragmentManager().findFragmentByTag("opera_dialog"));
        // After all the refused commits the server still has the order in 待安装.
        assertEquals("待安装", TestServer.get().order(ORDER).get("status").getAsString());
    }

    @Test
    public void cancelInInvestigationWithTheStandInsReasons() {
        MyOrderLeaseDetailAct act = openInInvestigation();
        tap(act, R.id.tv_order_electrician_opera);
        // The reason list lives in the dialog's own window, not in the activity's view tree.
        Dialog cancel = dialog(act, "cancel_service").getDialog();
        RecyclerView tags = cancel.findViewById(R.id.rv_cancel_reason_tag);
        layout(act);
        // Laying out the activity does not reach the dialog window, so the list is measured and
        // laid out by hand at 1080 px wide to bind its view holders.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        tags.layout(0, 0, 1080, 2000);
        // Selecting the reason at position 1 with no typed text is enough to commit.
        tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_reason).performClick();
        cancel.findViewById(R.id.tv_commit).performClick();
        TestServer.waitFor(() -> "已取消".equals(text(act, R.id.tv_order_state)));
        // With no typed text the stored reason is the tag's text alone, with no comma.
        assertEquals("现场不具备安装条件", TestServer.get().order(ORDER).get("cancelReason").getAsString());
    }
}
