/*
 * Checks how the app reacts to the push service and how it keeps its background services running,
 * against the shared BackendServer. Before each test the server and session are reset, location is
 * granted and the app's services are initialised. The tests use PushConfig's registration id and
 * listener directly. They check that the id reaches the server once the electrician logs in, and
 * that an opened notification leads to login or to the order's detail page. They also check that a
 * new-order message reloads the grab pool, and that the heartbeat and holder services report while
 * logged in and stop after logout.
 */
package com.evvario.electrician.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.App;
import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.common.service.HeartBeatService;
import com.evvario.electrician.common.service.HolderService;
import com.evvario.electrician.grab.GrabOrderHomePageFrg;
import com.evvario.electrician.login.LoginAct;
import com.evvario.electrician.order.MyOrderCallEleDetailAct;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.NavigationUtil;
import com.lc.pushlib.PushConfig;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        // the electrician allowed location when the system asked
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // as the splash does once the privacy agreement is accepted: registers with the push service
        App.getInstance().initServices();
        // Runs the main-looper work queued by initialisation before a test reads the registration
        // id.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationIdReachesTheServerOnLogin() {
        String id = PushConfig.getInstance().getRegistrationId(App.getInstance());
        // registered while nobody is logged in: nothing to send it for
        assertNull(TestServer.get().registrationId(PHONE));
        TestServer.login(PHONE);
        // The id is sent after login completes, so the server is polled for it rather than checked
        // at once.
        TestServer.waitFor(() -> id.equals(TestServer.get().registrationId(PHONE)));
    }

    @Test
    public void openedNotificationOpensItsOrder() throws Exception {
        String extras = "{\"act\":\"呼叫电工\",\"order_id\":\"O1001\"}";
        // With nobody logged in, opening the notification leads to the login page, not to the
        // order.
        PushConfig.getInstance().getListener().onNotificationOpened(App.getInstance(), extras);
        assertEquals(LoginAct.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());

        TestServer.login(PHONE);
        // The order is grabbed by calling the server directly with the session token, so O1001
        // belongs to this electrician before the notification is opened again.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + "ssdf-els-order/elsOrder/app/grabbing_pool/receive").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", UserSession.getToken());
        c.getOutputStream().write("{\"id\":\"O1001\"}".getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request; the body must contain the server's success
        // message.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("抢单成功"));

        // Now logged in and holding the order, the same notification opens the detail page for the
        // order id in its extras.
        PushConfig.getInstance().getListener().onNotificationOpened(App.getInstance(), extras);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MyOrderCallEleDetailAct.class.getName(), intent.getComponent().getClassName());
        MyOrderCallEleDetailAct act = Robolectric.buildActivity(MyOrderCallEleDetailAct.class, intent).setup().get();
        // The detail page loads its data after setup, so the test waits for the state field to
        // show the expected state.
        TestServer.waitFor(() -> "待预约".equals(((TextView) act.findViewById(R.id.tv_order_state)).getText().toString()));
    }

    @Test
    public void newOrderNoticeRefreshesThePool() {
        TestServer.login(PHONE);
        // startPage hosts the grab-pool fragment in a FragmentContainerAct, and the recorded
        // intent is used to build that activity.
        NavigationUtil.startPage(App.getInstance(), GrabOrderHomePageFrg.class);
        FragmentContainerAct act = Robolectric.buildActivity(FragmentContainerAct.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        BaseQuickAdapter<?, ?> pool = (BaseQuickAdapter<?, ?>) ((RecyclerView) act.findViewById(R.id.rv_grab_order)).getAdapter();
        // The pool first loads the seven orders the reset server offers.
        TestServer.waitFor(() -> pool.getData().size() == 7);

        // a customer places a new order
        JsonObject order = TestServer.get().order("O1002").deepCopy();
        order.addProperty("id", "O1003");
        order.addProperty("number", "DG202612150099");
        order.addProperty("createTime", System.currentTimeMillis());
        // Adding the order to the server's state doesn't reach the app by itself: after idling,
        // the pool still holds seven orders.
        TestServer.get().state().getAsJsonArray("orders").add(order);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, pool.getData().size());

        // A new-order push message makes the pool reload, after which it holds eight orders.
        PushConfig.getInstance().getListener().onMessage(App.getInstance(), "{\"act\":\"呼叫电工\",\"order_id\":\"O1003\"}");
        TestServer.waitFor(() -> pool.getData().size() == 8);
    }

    @Test
    public void heartBeatReportsOnlineWhileLoggedIn() {
        BackendServer server = TestServer.get();
        TestServer.login(PHONE);
        Robolectric.buildActivity(MainAct.class).setup();
        // Both intents are taken from the services MainAct asked to start, so each service is
        // built with the intent the app sent.
        Intent heartBeat = null, holder = null;
        for (Intent i; (i = shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(HeartBeatService.class.getName())) heartBeat = i;
            if (i.getComponent().getClassName().equals(HolderService.class.getName())) holder = i;
        }
        // startCommand runs onStartCommand on the built service; beat is kept so the test can
        // check later that it stopped itself.
        Service beat = Robolectric.buildService(HeartBeatService.class, heartBeat).create().startCommand(0, 1).get();
        // While someone is logged in, the holder service asks the system to restart it.
        assertEquals(Service.START_STICKY, Robolectric.buildService(HolderService.class, holder).create().get().onStartCommand(holder, 0, 1));
        TestServer.waitFor(() -> server.lastHeartbeat(PHONE) > 0);
        long first = server.lastHeartbeat(PHONE);
        // A further 60 s of looper time brings the next beat, which must be later than the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestServer.waitFor(() -> server.lastHeartbeat(PHONE) > first);

        // Clearing the session logs out; one more minute lets the heartbeat service notice and
        // stop itself.
        UserSession.getInstance().clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(shadowOf(beat).isStoppedBySelf());
        // A holder service started after logout declines a restart and stops itself.
        Service keeper = Robolectric.buildService(HolderService.class, holder).create().get();
        assertEquals(Service.START_NOT_STICKY, keeper.onStartCommand(holder, 0, 1));
        assertTrue(shadowOf(keeper).isStoppedBySelf());
        assertFalse(UserSession.isLoggedIn());
    }
}
