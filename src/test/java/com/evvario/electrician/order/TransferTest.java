/*
 * Exercises transferring order O1001 between two electricians, logged in by phone as SENDER and
 * RECEIVER, on the real screens against TestServer. Helpers set up server state through the app's
 * own HttpClient (call, senderOwnsOrder, pendingTransfer) and open the order detail as the app
 * does. Others wait for text, dialogs and finishing, while tap and confirm get past click guards
 * and dialog timing. Tests switch users with TestServer.login between steps, so the login in force
 * when a screen is built decides whether it shows the sender's or the receiver's buttons.
 * lastMessage reads the server's messages to check each side was notified.
 */
package com.evvario.electrician.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.App;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.bean.AppBaseFromRequest;
import com.evvario.electrician.common.dialog.TransferActionFailDialog;
import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.net.HttpCallback;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.net.bean.BaseSxResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 12: transfer an order (type 1, O1001) from 张师傅 to 李师傅; accept, refuse, cancel. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    static final String SENDER = "13800000001", RECEIVER = "13800000002", ORDER = "O1001";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Sends a form request through the app's HttpClient as the logged-in user; returns the envelope message. */
    public static String call(String url, String... params) {
        AppBaseFromRequest req = new AppBaseFromRequest();
        req.targetUrl = url;
        // Params are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < params.length; i += 2) req.addParam(params[i], params[i + 1]);
        // A one-element array lets the anonymous callback hand back its result; waitFor then polls
        // until either callback has filled it.
        String[] done = {null};
        HttpClient.getInstance().request(App.getInstance(), req, new HttpCallback<BaseSxResult>() {
            public void onSuccess(BaseSxResult r) { done[0] = r.message; }
            // Failures come back as "fail:" plus the message rather than throwing, so callers that
            // ignore the return value never see them.
            public void onFailure(int code, Object msg) { done[0] = "fail:" + msg; }
        });
        TestServer.waitFor(() -> done[0] != null);
        return done[0];
    }

    /** The sender owns O1001 in state 2 (待预约). */
    public static void senderOwnsOrder() {
        TestServer.login(SENDER);
        // The grab must answer "抢单成功", which confirms the sender now owns O1001.
        assertEquals("抢单成功", call(ApiUrls.grabPoolReceiveUrl, "id", ORDER));
    }

    /** The sender (logged in) has transferred O1001 to the receiver. */
    static void pendingTransfer() {
        senderOwnsOrder();
        // The transfer targets the receiver by server id, looked up from TestServer's electrician
        // data; the reply is not checked here.
        String to = TestServer.get().electrician(RECEIVER).get("id").getAsString();
        call(ApiUrls.transferUrl, "acceptId", to, "orderId", ORDER);
    }

    /** Opens the order detail screen as the app does (the message passes transfer=true). */
    public static MyOrderCallEleDetailAct detail(boolean transfer) {
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("orderId", ORDER);
        // transfer is added only when true; with false the intent carries just orderId.
        if (transfer) params.addParam("transfer", true);
        NavigationUtil.startPage(App.getInstance(), MyOrderCallEleDetailAct.class, params);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        // The app context's shadow records the started intent, which setup then builds into a
        // running activity.
        return Robolectric.buildActivity(MyOrderCallEleDetailAct.class, intent).setup().get();
    }

    public static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    public static void waitText(Activity act, int id, String expected) {
        try {
            TestServer.waitFor(() -> expected.equals(text(act, id)));
        } catch (AssertionError e) {
            // On timeout the error names the expected text, the text actually shown and the latest
            // toast.
            throw new AssertionError("expected " + expected + ", shown " + text(act, id) + " / " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A tap past the screens' fast-click guard. */
    public static void tap(View v) {
        // Idling two seconds of main-looper time lets the click guard accept this click. The idle
        // after the click runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the confirm button of the TowButtonDialog shown under the tag. */
    static void confirm(FragmentActivity act, String tag) {
        // Two waits are needed because a DialogFragment is registered under its tag before its
        // Dialog exists and is showing; dialog_button2 is the confirm button.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment d = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        TestServer.waitFor(() -> d.getDialog() != null && d.getDialog().isShowing());
        d.getDialog().findViewById(R.id.dialog_button2).performClick();
    }

    static JsonObject lastMessage(String phone) {
        int id = TestServer.get().electrician(phone).get("id").getAsInt();
        JsonObject last = null;
        // Keeps the last message whose userId matches, so the result is this electrician's most
        // recent notification, or null when there is none.
        for (com.google.gson.JsonElement m : TestServer.get().state().getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("userId").getAsInt() == id) last = m.getAsJsonObject();
        }
        return last;
    }

    @Test
    public void transferThroughSearchThenReceiverAccepts() {
        senderOwnsOrder();
        MyOrderCallEleDetailAct act = detail(false);
        waitText(act, R.id.tv_order_electrician_opera, "流转");
        // The "流转" button opens the electrician search for a result.
        tap(act.findViewById(R.id.tv_order_electrician_opera));

        ShadowActivity.IntentForResult search = shadowOf(act).getNextStartedActivityForResult();
        FragmentContainerAct page = Robolectric.buildActivity(FragmentContainerAct.class, search.intent).setup().get();
        EditText keyword = page.findViewById(R.id.et_search_keywords);
        keyword.setText("李师傅");
        // The IME search action runs the search without any button press.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = page.findViewById(R.id.rv_user_list);
        // Waiting on both the adapter count and the child count ensures the single match has bound
        // before its text is read.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(text(page, R.id.tv_user_name).startsWith("李师傅 138"));
        tap(list.getChildAt(0).findViewById(R.id.tv_choose));
        // Confirming the "transfer" dialog sends the transfer; the page then finishes with
        // RESULT_OK and shows the toast checked below.
        confirm(page, "transfer");
        TestServer.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("已流转，等待对方接受", ShadowToast.getTextOfLatestToast());

        // Handing RESULT_OK back makes the detail refresh: the sender then sees "取消流转" and state
        // "流转中", and the receiver has a new "流转订单提醒" message.
        shadowOf(act).receiveResult(search.intent, Activity.RESULT_OK, null);
        waitText(act, R.id.tv_order_electrician_opera, "取消流转");
        assertEquals("流转中", text(act, R.id.tv_order_state));
        assertEquals("流转订单提醒", lastMessage(RECEIVER).get("title").getAsString());

        TestServer.login(RECEIVER);
        // Opened with transfer=true by the receiver, the screen offers "接受流转" and "拒绝流转" instead
        // of the owner's actions.
        MyOrderCallEleDetailAct received = detail(true);
        waitText(received, R.id.tv_order_opart_finish, "接受流转");
        assertEquals("拒绝流转", text(received, R.id.tv_order_electrician_opera));
        tap(received.findViewById(R.id.tv_order_opart_finish));
        confirm(received, "transfer_accept");
        waitText(received, R.id.tv_order_opart_finish, "立即预约");
        assertEquals("流转", text(received, R.id.tv_order_electrician_opera));
        // After accepting, the order's workerId is the receiver's id and the sender is told
        // "流转订单被接受".
        assertEquals(TestServer.get().electrician(RECEIVER).get("id"), TestServer.get().order(ORDER).get("workerId"));
        assertEquals("流转订单被接受", lastMessage(SENDER).get("title").getAsString());
    }

    @Test
    public void receiverRefusesAndScreenCloses() {
        pendingTransfer();
        TestServer.login(RECEIVER);
        MyOrderCallEleDetailAct act = detail(true);
        waitText(act, R.id.tv_order_electrician_opera, "拒绝流转");
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        confirm(act, "transfer_refuse");
        // Refusing closes the screen; the order stays with the sender and its transfer flag is
        // cleared.
        TestServer.waitFor(act::isFinishing);
        assertEquals("已拒绝流转", ShadowToast.getTextOfLatestToast());
        assertEquals(TestServer.get().electrician(SENDER).get("id"), TestServer.get().order(ORDER).get("workerId"));
        assertFalse(TestServer.get().order(ORDER).get("transfer").getAsBoolean());
        assertEquals("流转订单被拒绝", lastMessage(SENDER).get("title").getAsString());
    }

    @Test
    public void senderCancelsThenReceiverGetsFailDialog() {
        pendingTransfer();
        MyOrderCallEleDetailAct act = detail(false);
        waitText(act, R.id.tv_order_electrician_opera, "取消流转");
        // While a transfer is pending the sender's finish button is hidden, leaving only "取消流转".
        assertEquals(View.GONE, act.findViewById(R.id.tv_order_opart_finish).getVisibility());
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        confirm(act, "transfer_cancel");
        waitText(act, R.id.tv_order_electrician_opera, "流转");
        assertEquals("流转订单取消提醒", lastMessage(RECEIVER).get("title").getAsString());

        TestServer.login(RECEIVER);
        MyOrderCallEleDetailAct late = detail(true);
        // Opening a transfer the sender already cancelled shows TransferActionFailDialog under
        // "order_get_tip", and its dismiss button finishes the screen.
        TestServer.waitFor(() -> late.getSupportFragmentManager().findFragmentByTag("order_get_tip") != null);
        TransferActionFailDialog dialog = (TransferActionFailDialog) late.getSupportFragmentManager().findFragmentByTag("order_get_tip");
        TestServer.waitFor(() -> dialog.getDialog() != null);
        assertEquals("流转订单已取消", ((TextView) dialog.getDialog().findViewById(R.id.dialog_content)).getText().toString());
        dialog.getDialog().findViewById(R.id.dialog_i_know).performClick();
        assertTrue(late.isFinishing());
    }

    @Test
    public void acceptedTransferOpensAsOrderAndStays() {
        pendingTransfer();
        TestServer.login(RECEIVER);
        call(ApiUrls.transferAcceptUrl, "orderId", ORDER);
        MyOrderCallEleDetailAct act = detail(true);
        // A transfer already accepted also shows the "order_get_tip" dialog, but the screen loads
        // as the receiver's own order and dismissing the dialog keeps it open.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag("order_get_tip") != null);
        waitText(act, R.id.tv_order_opart_finish, "立即预约");
        TransferActionFailDialog dialog = (TransferActionFailDialog) act.getSupportFragmentManager().findFragmentByTag("order_get_tip");
        TestServer.waitFor(() -> dialog.getDialog() != null);
        dialog.getDialog().findViewById(R.id.dialog_i_know).performClick();
        assertFalse(act.isFinishing());
    }

    @Test
    public void emptyKeywordShowsEmptyTip() {
        senderOwnsOrder();
        BundleParamsBean params = new BundleParamsBean();
        // An empty OrderDetailRes is enough to open the search page; searching with no keyword
        // gives a single tip row reading "暂无内容".
        params.addParam("orderInfo", new com.evvario.electrician.common.bean.OrderDetailRes());
        NavigationUtil.startPage(App.getInstance(), OrderTransferSearchELEUserFrg.class, params);
        FragmentContainerAct page = Robolectric.buildActivity(FragmentContainerAct.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        EditText keyword = page.findViewById(R.id.et_search_keywords);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = page.findViewById(R.id.rv_user_list);
        TestServer.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_tip) != null);
        assertEquals("暂无内容", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tip)).getText().toString());
    }
}
