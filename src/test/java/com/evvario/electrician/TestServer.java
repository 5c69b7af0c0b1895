/*
 * Shares one BackendServer across all tests in the JVM and gives each test a known starting state.
 * get starts the server lazily and sets the base-URL properties. fresh clears the HTTP client,
 * server data, session and two static caches. login obtains a code through the app's own helper
 * and signs in with it. waitFor pumps the main looper while polling; the other methods and the
 * tests rely on it because app callbacks arrive on that looper.
 */
package com.evvario.electrician;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvario.electrician.common.bean.UserInfo;
import com.evvario.electrician.common.dictionary.SmsLoginHelper;
import com.evvario.electrician.common.dictionary.UserSession;

import androidx.core.content.FileProvider;

import com.lc.baselib.net.HttpClient;
import com.lc.baselib.util.ClickUtils;

import backend.BackendServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in once per test JVM on 127.0.0.1 and points the app's settings at it. */
public final class TestServer {

    /**
     * Set on the first get and kept for the rest of the JVM; the synchronized get keeps two
     * threads from both starting it.
     */
    private static BackendServer server;

    /** Call before the application starts (e.g. from @BeforeClass): ApiUrls copies the base URL once. */
    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port, so the URL is known only after start
                // and is read from baseUrl.
                server = BackendServer.start("stubs/server/data.json", 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The API and object-storage base URLs both point at this same server.
            System.setProperty("server.base.url", server.baseUrl());
            System.setProperty("oss.base.url", server.baseUrl());
        }
        return server;
    }

    /** The server back at its data file's state and no one logged in: for a test's @Before. */
    public static BackendServer fresh() {
        // Calls still in flight from the test before would come back with a token the reset voids,
        // and the 1006 handling would cancel this test's calls.
        HttpClient.getInstance().reset();
        // A failed reset is rethrown unchecked, so the test fails during setup.
        try {
            get().reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        UserSession.getInstance().clear();
        // The tap guard's last time outlives a test while Robolectric's clock starts again.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", -1L);
        // FileProvider keeps each authority's roots, and every test has its own files folder.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return server;
    }

    /** Logs the electrician in through the app's own UserSession with the code the server issued. */
    public static void login(String phone) {
        // The code held before the request is kept so the wait can tell a newly issued code from
        // one left by an earlier request.
        String before = get().smsCode(phone);
        SmsLoginHelper.requestSmsCode(App.getInstance(), phone, null);
        waitFor(() -> server.smsCode(phone) != null && !server.smsCode(phone).equals(before));
        // A one-element array lets the anonymous callback set a flag that the lambda below reads.
        boolean[] done = {false};
        UserSession.getInstance().login(phone, server.smsCode(phone), new UserSession.LoginCallback() {
            public void onSuccess(UserInfo user) { done[0] = true; }
            public void onPending() { }
            // A failed login throws from the callback instead of leaving waitFor to run out its 30
            // s.
            public void onFailure() { throw new AssertionError("login failed"); }
            public void onError(int code, Object result) { }
        });
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is measured in wall-clock time, not Robolectric's clock, so idling the looper
        // doesn't use it up.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round first runs the callbacks that background responses posted to the main
            // looper, then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
