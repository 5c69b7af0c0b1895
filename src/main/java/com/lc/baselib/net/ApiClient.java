/*
 * Holds one process-wide Gson, created eagerly, and fromJson maps a JSON string onto the given
 * class through it.
 */
package com.lc.baselib.net;

import com.google.gson.Gson;

/**
 * The shared Gson.
 */
public class ApiClient {

    private static final ApiClient instance = new ApiClient();

    private final Gson gson = new Gson();

    public static ApiClient getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
