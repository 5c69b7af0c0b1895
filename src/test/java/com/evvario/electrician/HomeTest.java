/*
 * Drives the home activity MainAct under Robolectric against the shared BackendServer, with an
 * electrician logged in before each test. One test clicks through the four bottom tabs, checking
 * the shown fragment, tab tag, checked state and text colour each time. It then uses the home
 * broadcast to return to the first tab, and checks that the broadcast is ignored once the activity
 * is destroyed. The other test drains the services the app asked to start and expects both the
 * holder and heartbeat services among them.
 */
package com.evvario.electrician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvario.electrician.common.service.HeartBeatService;
import com.evvario.electrician.common.service.HolderService;
import com.evvario.electrician.grab.GrabOrderHomePageFrg;
import com.evvario.electrician.im.SessionFrg;
import com.evvario.electrician.mine.MineHomePageFrg;
import com.evvario.electrician.order.MyOrderHomePageFrg;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * TABS, LABELS and PAGES are parallel arrays indexed by tab position, so one index lets
     * assertTab check a button, its label and its fragment class together.
     */
    private static final int[] TABS = {R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4};
    private static final String[] LABELS = {"抢单", "订单", "消息", "我的"};
    private static final Class<?>[] PAGES = {GrabOrderHomePageFrg.class, MyOrderHomePageFrg.class, SessionFrg.class, MineHomePageFrg.class};

    /**
     * The server is started before any activity exists, because get sets the base-URL system
     * properties the app reads.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Resets server data and session, then logs in, so MainAct opens as it would for a signed-in
     * user.
     */
    @Before
    public void fresh() {
        TestServer.fresh();
        TestServer.login("13800000001");
    }

    /**
     * Checks that tab i is the selected one everywhere it shows: the current index and tag, the
     * fragment in the content container, and, for all four buttons, the label, checked state and
     * text colour, with the selected colour on button i only.
     */
    private static void assertTab(MainAct act, int i) {
        // The fragment can be attached after a posted transaction, so the looper runs until the
        // container holds one before it is read.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        Fragment page = act.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertEquals(i, act.tabHost.getCurrentTab());
        assertEquals(PAGES[i], page.getClass());
        assertEquals(LABELS[i], act.tabHost.getCurrentTabTag());
        for (int j = 0; j < 4; j++) {
            RadioButton tab = act.findViewById(TABS[j]);
            assertEquals(LABELS[j], tab.getText().toString());
            assertEquals(i == j, tab.isChecked());
            assertEquals(act.getResources().getColor(i == j ? R.color.color_0dba54 : R.color.color_a8b1b9), tab.getCurrentTextColor());
        }
    }

    @Test
    public void tabsSwitchPagesAndHomeBroadcastReturnsToGrab() {
        ActivityController<MainAct> home = Robolectric.buildActivity(MainAct.class).setup();
        MainAct act = home.get();
        assertTab(act, 0);
        // Clicks tabs 3, 2 and 1 in that order, so tab 0 is reached only through the broadcast
        // that follows.
        for (int i = 3; i >= 1; i--) {
            act.findViewById(TABS[i]).performClick();
            assertTab(act, i);
        }
        // From tab 1, the home broadcast is expected to bring the selection back to the first tab.
        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(MainAct.HOME_ACTION));
        assertTab(act, 0);
        // a destroyed home no longer takes the broadcast
        act.findViewById(TABS[3]).performClick();
        home.pause().stop().destroy();
        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(MainAct.HOME_ACTION));
        // Runs the queued broadcast delivery, so a receiver still registered would already have
        // acted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) act.findViewById(TABS[3])).isChecked());
    }

    @Test
    public void homeStartsHolderAndHeartBeatServices() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        Set<String> started = new HashSet<>();
        // getNextStartedService removes one recorded start intent per call and returns null when
        // none remain, so the loop collects every service started during setup, in any order.
        for (Intent i; (i = shadowOf(act.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(HolderService.class.getName()));
        assertTrue(started.contains(HeartBeatService.class.getName()));
    }
}
