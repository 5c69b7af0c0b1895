package com.evvario.electrician;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.login.LoginAct;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    private LoginAct fill(String code) {
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((CheckBox) act.findViewById(R.id.cb_privacy)).setChecked(true);
        ((EditText) act.findViewById(R.id.ev_login_name)).setText(PHONE);
        act.findViewById(R.id.btn_get_code).performClick();
        TestServer.waitFor(() -> TestServer.get().smsCode(PHONE) != null && !act.findViewById(R.id.btn_get_code).isEnabled());
        ((EditText) act.findViewById(R.id.ev_login_code)).setText(code == null ? TestServer.get().smsCode(PHONE) : code);
        act.findViewById(R.id.btn_login).performClick();
        return act;
    }

    @Test
    public void rightCodeLogsInAndOpensHome() {
        BackendServer server = TestServer.get();
        LoginAct act = fill(null);
        TestServer.waitFor(act::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertEquals(server.token(PHONE), UserSession.getToken());
    }

    @Test
    public void wrongCodeStaysWithServerMessage() {
        LoginAct act = fill("000000x");
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null && !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, UserSession.isLoggedIn());
        assertEquals(false, act.isFinishing());
    }
}
