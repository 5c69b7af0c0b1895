/*
 * Robolectric tests for the message tab (SessionFrg), which lists messages from the TestServer
 * state newest first. Tests create messages by calling the order APIs through TransferTest.call as
 * logged-in electricians, then open the page and check each row's title, alert, button text and
 * icon. They also check where a tap on a row leads: a detail page, the pool detail, or a home
 * broadcast with no page. The helpers are static and take the FragmentContainerAct that hosts the
 * page. Paging (twenty per request), load-more and pull-to-refresh are covered as well.
 */
package com.evvario.electrician.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvario.electrician.App;
import com.evvario.electrician.ApiUrls;
import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.bean.SessionBean;
import com.evvario.electrician.grab.GrabOrderDetailAct;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.evvario.electrician.order.MyOrderEleExaminationDetailAct;
import com.google.gson.JsonArray;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.NavigationUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.evvario.electrician.order.TransferTest.call;

/** Job 15: the message tab (SessionFrg) against the stand-in's messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The two electricians' phones: transfers go from ZHANG to LI, so each ends up with its own
     * messages.
     */
    static final String ZHANG = "13800000001", LI = "13800000002";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
    }

    /** Logs in again: TestServer.login waits for any code shown to the phone, so the last login's code is dropped first. */
    static void relogin(String phone) {
        // Deletes the phone's entry in the server's smsSent record; otherwise login could take the
        // code from the previous login and fail.
        TestServer.get().state().getAsJsonObject("smsSent").remove(phone);
        TestServer.login(phone);
    }

    /** Opens the message page as the app's fragment page; the first load is done when it returns. */
    static FragmentContainerAct sessions() {
        NavigationUtil.startPage(App.getInstance(), SessionFrg.class, null);
        FragmentContainerAct act = Robolectric.buildActivity(FragmentContainerAct.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        // The host holds exactly one fragment, and that fragment's "loading" child dialog is gone
        // once its first request has finished.
        TestServer.waitFor(() -> act.getSupportFragmentManager().getFragments().size() == 1
                && act.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("loading") == null);
        return act;
    }

    static BaseQuickAdapter<SessionBean, ?> adapter(FragmentContainerAct act) {
        return (BaseQuickAdapter<SessionBean, ?>) ((RecyclerView) act.findViewById(R.id.rv_im_list)).getAdapter();
    }

    static View row(FragmentContainerAct act, int i) {
        RecyclerView list = act.findViewById(R.id.rv_im_list);
        // Scrolls first so that row i gets a view holder; row(act, 20) is also what triggers
        // load-more, because it reaches past the first page.
        list.scrollToPosition(i);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps row i and returns the page it started (null if none). */
    static Intent open(FragmentContainerAct act, int i) {
        row(act, i).performClick();
        // Null when the tap starts no page, for example on messages that go to the home tab
        // through a broadcast.
        return shadowOf(App.getInstance()).getNextStartedActivity();
    }

    @Test
    public void orderEventListedNewestFirstAndOpensDetailByType() {
        TestServer.login(ZHANG);
        // Grabbing O2001 adds an order progress message, which becomes the newest of the eight.
        call(ApiUrls.grabPoolReceiveUrl, "id", "O2001");
        FragmentContainerAct act = sessions();
        assertEquals(8, adapter(act).getData().size());

        View progress = row(act, 0);
        assertEquals("订单进度提醒", text(progress, R.id.tv_title));
        assertEquals("工单DG202612150003：待预约", text(progress, R.id.tv_alert));
        assertEquals("查看订单", text(progress, R.id.tv_message_go_detail));
        assertEquals(R.mipmap.icon_message_order_progress,
                shadowOf(((ImageView) progress.findViewById(R.id.iv_im_type)).getDrawable()).getCreatedFromResId());
        View pool = row(act, 1);
        assertEquals("可抢订单提醒", text(pool, R.id.tv_title));
        assertEquals("去抢单", text(pool, R.id.tv_message_go_detail));
        assertEquals(R.mipmap.icon_message_grab_order,
                shadowOf(((ImageView) pool.findViewById(R.id.iv_im_type)).getDrawable()).getCreatedFromResId());

        Intent detail = open(act, 0);
        // The progress message opens the detail page that matches the order's type, here the
        // examination detail, with orderId set to the grabbed order.
        assertEquals(MyOrderEleExaminationDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("O2001", BundleParamsBean.getParamsBean(detail.getExtras()).getStrParam("orderId"));
        Intent grab = open(act, 1);
        assertEquals(GrabOrderDetailAct.class.getName(), grab.getComponent().getClassName());
        // The pool reminder opens the pool detail for its own order, O6001, and not for the
        // grabbed order.
        assertEquals("O6001", BundleParamsBean.getParamsBean(grab.getExtras()).getStrParam("orderId"));
    }

    @Test
    public void twentyAPageWithLoadMoreAndRefresh() {
        TestServer.login(ZHANG);
        call(ApiUrls.grabPoolReceiveUrl, "id", "O1001");
        String li = TestServer.get().electrician(LI).get("id").getAsString();
        // Each round sends LI one transfer message and one cancel message, sixteen in all, enough
        // to go past one page of twenty.
        for (int i = 0; i < 8; i++) {
            call(ApiUrls.transferUrl, "acceptId", li, "orderId", "O1001");
            call(ApiUrls.transferCancelUrl, "orderId", "O1001");
        }
        TestServer.login(LI);
        FragmentContainerAct act = sessions();
        // The first page stops at twenty; the newest is the last cancel, whose button leads to the
        // home page.
        assertEquals(20, adapter(act).getData().size());
        assertEquals("流转订单取消提醒", text(row(act, 0), R.id.tv_title));
        assertEquals("去首页", text(row(act, 0), R.id.tv_message_go_detail));

        row(act, 20);
        // Load-more fetches the single remaining message, giving 21; the oldest is a pool
        // reminder.
        TestServer.waitFor(() -> adapter(act).getData().size() == 21);
        assertEquals("可抢订单提醒", adapter(act).getData().get(20).title);

        // Called while LI is logged in, so LI grabs O1002 and gets a new progress message; the
        // refresh then goes back to one page of twenty with that message on top.
        call(ApiUrls.grabPoolReceiveUrl, "id", "O1002");
        ((SmartRefreshLayout) act.findViewById(R.id.smart_refresh_layout)).autoRefresh();
        TestServer.waitFor(() -> adapter(act).getData().size() == 20);
        assertEquals("订单进度提醒", adapter(act).getData().get(0).title);
    }

    @Test
    public void transferMessagesOpenTheTransferOrGoHome() {
        TestServer.login(ZHANG);
        String li = TestServer.get().electrician(LI).get("id").getAsString();
        call(ApiUrls.grabPoolReceiveUrl, "id", "O1001");
        call(ApiUrls.transferUrl, "acceptId", li, "orderId", "O1001");
        call(ApiUrls.transferCancelUrl, "orderId", "O1001");
        call(ApiUrls.transferUrl, "acceptId", li, "orderId", "O1001");
        relogin(LI);
        call(ApiUrls.transferRefuseUrl, "orderId", "O1001");
        relogin(ZHANG);
        call(ApiUrls.transferUrl, "acceptId", li, "orderId", "O1001");
        // One-element array so the receiver can count broadcasts; a captured local could not be
        // incremented.
        int[] home = {0};
        // Counts home-tab broadcasts, which is how the cancel and accepted messages navigate
        // instead of starting a page.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                home[0]++;
            }
        }, new IntentFilter(MainAct.HOME_ACTION));

        relogin(LI);
        FragmentContainerAct li1 = sessions();
        // LI's list, newest first: ZHANG's latest transfer, the transfer that was refused, then
        // the cancel at row 2; LI's refusal goes to ZHANG.
        assertEquals("流转订单提醒", text(row(li1, 0), R.id.tv_title));
        Intent transfer = open(li1, 0);
        assertEquals(MyOrderCallEleDetailAct.class.getName(), transfer.getComponent().getClassName());
        // A pending transfer opens the call order detail with transfer set, so it can be accepted
        // or refused.
        assertTrue(BundleParamsBean.getParamsBean(transfer.getExtras()).getBooleanParam("transfer", false));
        assertEquals("流转订单取消提醒", text(row(li1, 2), R.id.tv_title));
        assertNull(open(li1, 2));
        // The cancel message starts no page and sends exactly one home broadcast.
        TestServer.waitFor(() -> home[0] == 1);
        // LI accepts the latest transfer, which sends ZHANG an accepted message.
        call(ApiUrls.transferAcceptUrl, "orderId", "O1001");

        relogin(ZHANG);
        FragmentContainerAct zhang = sessions();
        assertEquals("流转订单被接受", text(row(zhang, 0), R.id.tv_title));
        assertNull(open(zhang, 0));
        // The accepted message also starts no page and goes home; the counter reaches two.
        TestServer.waitFor(() -> home[0] == 2);
        View refused = row(zhang, 1);
        assertEquals("流转订单被拒绝", text(refused, R.id.tv_title));
        assertEquals(R.mipmap.icon_message_transfer_refuse,
                shadowOf(((ImageView) refused.findViewById(R.id.iv_im_type)).getDrawable()).getCreatedFromResId());
        Intent back = open(zhang, 1);
        assertEquals(MyOrderCallEleDetailAct.class.getName(), back.getComponent().getClassName());
        // The refused message opens the order as ZHANG's own, without the transfer flag.
        assertFalse(BundleParamsBean.getParamsBean(back.getExtras()).getBooleanParam("transfer", false));
    }

    @Test
    public void noMessagesShowsEmptyTip() {
        TestServer.login(ZHANG);
        int me = TestServer.get().electrician(ZHANG).get("id").getAsInt();
        JsonArray messages = TestServer.get().state().getAsJsonArray("messages");
        // Walks backwards so that removing an entry never shifts an index that has not been
        // checked yet.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getAsJsonObject().get("userId").getAsInt() == me) messages.remove(i);
        }
        FragmentContainerAct act = sessions();
        // With no messages, the list still shows one tip row at position 0.
        View empty = row(act, 0);
        assertEquals("暂无消息", text(empty, R.id.tv_tip));
    }
}
