package com.evvario.electrician;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in once per test JVM on 127.0.0.1 and points the app's settings at it. */
public final class TestServer {

    private static BackendServer server;

    /** Call before the application starts (e.g. from @BeforeClass): ApiUrls copies the base URL once. */
    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start("stubs/server/data.json", 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("server.base.url", server.baseUrl());
            System.setProperty("oss.base.url", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
