/*
 * Exercises the SMS-code login page LoginAct against the shared BackendServer, starting each test
 * from a reset server with nobody logged in. The fill helper builds the activity, sets the privacy
 * box and the phone, and requests a code. It waits until the server has issued one and the request
 * button is disabled, then types the issued code or a given one and taps login. The tests cover a
 * login that opens MainAct and stores token and user info, refusal without the privacy tick, the
 * validation toasts, the resend countdown, and a wrong code that leaves the user logged out.
 */
package com.evvario.electrician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.login.LoginAct;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        TestServer.fresh();
    }

    /**
     * Fills the form with the privacy box ticked; a null code means the code the server issued for
     * PHONE.
     */
    private LoginAct fill(String code) {
        return fill(code, true);
    }

    /**
     * Holds the controller of the activity built by the most recent fill, so a test can take that
     * page through pause, stop and destroy.
     */
    private ActivityController<LoginAct> controller;

    private LoginAct fill(String code, boolean tick) {
        controller = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct act = controller.get();
        ((CheckBox) act.findViewById(R.id.cb_privacy)).setChecked(tick);
        ((EditText) act.findViewById(R.id.ev_login_name)).setText(PHONE);
        act.findViewById(R.id.btn_get_code).performClick();
        // Waiting for both the issued code and the disabled button means the request has returned
        // and the countdown has begun before the code field is filled.
        TestServer.waitFor(() -> TestServer.get().smsCode(PHONE) != null && !act.findViewById(R.id.btn_get_code).isEnabled());
        ((EditText) act.findViewById(R.id.ev_login_code)).setText(code == null ? TestServer.get().smsCode(PHONE) : code);
        act.findViewById(R.id.btn_login).performClick();
        return act;
    }

    @Test
    public void rightCodeLogsInAndOpensHome() {
        BackendServer server = TestServer.get();
        LoginAct act = fill(null);
        // The login completes on callbacks, and finishing the page marks that it has moved on to
        // the next activity.
        TestServer.waitFor(act::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        // The token kept by UserSession must be the one the server issued for this phone.
        assertEquals(server.token(PHONE), UserSession.getToken());
        // the user info comes from a call the stand-in answers only with the token header
        assertEquals("张师傅", UserSession.getUserInfo().nickName);
        // the countdown ends with the page
        TextView button = act.findViewById(R.id.btn_get_code);
        // The countdown text is captured at destroy time; 61 s of looper time, more than the 60 s
        // countdown, must leave it unchanged, so the timer no longer updates the destroyed page's
        // button.
        String left = button.getText().toString();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(left, button.getText().toString());
        // A new login page is expected to prefill the last phone used and show the request button
        // again.
        LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.ev_login_name)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_get_code).getVisibility());
    }

    @Test
    public void loginRefusedWithoutPrivacyTick() {
        LoginAct act = fill(null, false);
        assertEquals("请勾选同意后再进行登录", ShadowToast.getTextOfLatestToast());
        // Runs any queued work, so a login call that had been sent would have reached the server
        // before the token is checked to be absent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestServer.get().token(PHONE));
        assertFalse(act.isFinishing());
    }

    @Test
    public void emptyOrWrongInputShowsItsMessage() {
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((CheckBox) act.findViewById(R.id.cb_privacy)).setChecked(true);
        // With no phone entered, login is refused with the phone prompt.
        act.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.ev_login_name)).setText(PHONE + "9");
        act.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A phone is present but the code field is empty, so login now asks for the code.
        act.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.get().smsCode(PHONE + "9"));
    }

    @Test
    public void getCodeCountsDownThenComesBack() {
        // An empty code keeps the login tap from going on, which leaves only the countdown to
        // observe.
        LoginAct act = fill("", true);
        TextView button = act.findViewById(R.id.btn_get_code);
        // Either 60 or 59 is accepted, because one tick may already have passed when the text is
        // read; 30 s later the text must read 30 or 29.
        assertTrue(button.getText().toString().matches("(60|59)s后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.getText().toString().matches("(30|29)s后重新获取"));
        assertFalse(button.isEnabled());
        // A further 31 s, 61 s in all, passes the end of the countdown, which re-enables the
        // button and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void wrongCodeStaysWithServerMessage() {
        LoginAct act = fill("000000x");
        // The code-sent toast shows first, so the wait is for a later, different toast carrying
        // the server's refusal.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null && !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, UserSession.isLoggedIn());
        assertEquals(false, act.isFinishing());
    }
}
