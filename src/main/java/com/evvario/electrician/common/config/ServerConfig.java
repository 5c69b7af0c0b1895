/*
 * Keeps the server base URL in a static field, which stays null until setBaseUrl reads the
 * server.base.url system property or falls back to a built-in default.
 */
package com.evvario.electrician.common.config;

import android.content.Context;

public class ServerConfig {

    public static String placeholder = "";

    public static String baseUrl;

    public static void setBaseUrl(Context context) {
        baseUrl = System.getProperty("server.base.url", "https://server.example/");
    }
}
