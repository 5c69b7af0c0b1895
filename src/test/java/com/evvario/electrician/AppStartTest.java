/*
 * Robolectric tests of the launch screen's flow: the consent dialog, its agreement links, the
 * stored consent flag, the splash delay and the notification prompt. Each test builds
 * AppLoadingAct, drives dialogs found by fragment tag, advances the main looper past the splash
 * and checks the next started activity. TestServer.get runs once for the class and
 * TestServer.fresh before every test.
 */
package com.evvario.electrician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvario.electrician.common.dictionary.AgreementSpan;
import com.evvario.electrician.common.dictionary.ShareManager;
import com.evvario.electrician.common.service.HeartBeatService;
import com.evvario.electrician.login.AppLoadingAct;
import com.evvario.electrician.login.LoginAct;
import com.evvario.electrician.login.PrivacyStatementWebViewAct;
import com.lc.baselib.net.bean.BundleParamsBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
    }

    private static Fragment dialog(AppLoadingAct act, String tag) {
        // Dialogs may appear after setup returns, so the lookup waits until a fragment with the
        // tag exists.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return act.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean agreed() {
        // Reads the consent flag from ShareManager; a missing value counts as not agreed.
        return ShareManager.getInstance().getBoolean(App.getInstance(), "st_agress", false);
    }

    private static void splash() {
        // Advancing the main looper by five seconds runs whatever the splash scheduled within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void firstLaunchAgreeThenSplashOpensLogin() {
        AppLoadingAct act = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        // Agreeing must store the flag at once, before the splash runs.
        dialog(act, "agree_dialog").getView().findViewById(R.id.dialog_agree).performClick();
        assertTrue(agreed());
        splash();
        assertTrue(act.isFinishing());
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginAct.class, next).setup();
        // App.initServices ran: its activity callbacks start the heartbeat as the login screen starts
        assertEquals(HeartBeatService.class.getName(), shadowOf(App.getInstance()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void declineClosesWithoutStoringTheFlag() {
        AppLoadingAct act = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        // Declining finishes the screen right away, and even after the splash delay no next
        // activity starts.
        dialog(act, "agree_dialog").getView().findViewById(R.id.dialog_no_agree).performClick();
        assertTrue(act.isFinishing());
        assertFalse(agreed());
        splash();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void dialogLinksOpenTheAgreementPages() {
        AppLoadingAct act = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        TextView content = dialog(act, "agree_dialog").getView().findViewById(R.id.dialog_content);
        AgreementSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), AgreementSpan.class);
        // Exactly two agreement links are expected in the dialog text, in reading order.
        assertEquals(2, links.length);
        // Title and URL suffix expected for the first and second link.
        String[][] pages = {{"服务协议", "/use.html"}, {"隐私政策", "/private.html"}};
        for (int i = 0; i < 2; i++) {
            // Calling the span's onClick directly skips touch handling.
            links[i].onClick(content);
            Intent page = shadowOf(act).getNextStartedActivity();
            assertEquals(PrivacyStatementWebViewAct.class.getName(), page.getComponent().getClassName());
            BundleParamsBean params = BundleParamsBean.getParamsBean(page.getExtras());
            assertEquals(pages[i][0], params.getStrParam("web_title"));
            assertTrue(params.getStrParam("web_url").contains(pages[i][1]));
            // Setting up the agreement page checks that it starts with these extras.
            assertNotNull(Robolectric.buildActivity(PrivacyStatementWebViewAct.class, page).setup().get());
        }
        // Opening the agreements must not count as agreeing.
        assertFalse(agreed());
    }

    @Test
    public void laterLaunchSkipsTheDialog() {
        // A stored flag stands for a later launch.
        ShareManager.getInstance().putBoolean(App.getInstance(), "st_agress", true);
        AppLoadingAct act = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        splash();
        assertNull(act.getSupportFragmentManager().findFragmentByTag("agree_dialog"));
        assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationsOffAskFirstThenMoveOn() {
        ShareManager.getInstance().putBoolean(App.getInstance(), "st_agress", true);
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the launch asks about them before moving on.
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<AppLoadingAct> controller = Robolectric.buildActivity(AppLoadingAct.class).setup();
        AppLoadingAct act = controller.get();
        splash();
        // After the splash the notification dialog appears; its second button opens the app's
        // notification settings.
        dialog(act, "notificaiton").getView().findViewById(R.id.dialog_button2).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        // The screen stays open while the user is in settings.
        assertFalse(act.isFinishing());
        controller.pause().resume();
        // Coming back, a pause then a resume, is what finishes the screen and opens login.
        assertTrue(act.isFinishing());
        assertEquals(LoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
