/*
 * Builds or reads page parameters as one JSON object. getParamsBean parses the string stored under
 * KEY, addParam adds values as Gson trees, and toString gives the string to store back. Missing
 * keys give defaults rather than exceptions.
 */
package com.lc.baselib.net.bean;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Page parameters, carried as one JSON string under "json_params" in an Intent or arguments.
 */
public class BundleParamsBean {

    public static final String KEY = "json_params";

    private static final Gson GSON = new Gson();

    private JsonObject params = new JsonObject();

    public static BundleParamsBean getParamsBean(Bundle bundle) {
        BundleParamsBean bean = new BundleParamsBean();
        // A null bundle or an empty string gives an empty object; a string that is not a JSON
        // object throws while parsing.
        String json = bundle == null ? null : bundle.getString(KEY);
        if (json != null && !json.isEmpty()) {
            bean.params = JsonParser.parseString(json).getAsJsonObject();
        }
        return bean;
    }

    public void addParam(String key, Object value) {
        // Gson turns a null value into JSON null, so the key exists, but getStrParam then returns
        // "" and getObjectParam returns null.
        params.add(key, GSON.toJsonTree(value));
    }

    public String getStrParam(String key) {
        JsonElement element = params.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        // Objects and arrays come back as their JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public int getIntParam(String key) {
        JsonElement element = params.get(key);
        // A missing, null or non-primitive value gives 0; a primitive that is not a number throws.
        return element == null || !element.isJsonPrimitive() ? 0 : element.getAsInt();
    }

    public long getLongParam(String key) {
        JsonElement element = params.get(key);
        return element == null || !element.isJsonPrimitive() ? 0 : element.getAsLong();
    }

    public boolean getBooleanParam(String key, boolean def) {
        JsonElement element = params.get(key);
        // Only a missing, null or non-primitive value falls back to def.
        return element == null || !element.isJsonPrimitive() ? def : element.getAsBoolean();
    }

    /**
     * A Class or a Type (for lists); null when the key is absent.
     */
    public <T> T getObjectParam(String key, Type type) {
        JsonElement element = params.get(key);
        // JSON null is treated the same as an absent key.
        return element == null || element.isJsonNull() ? null : GSON.fromJson(element, type);
    }

    @Override
    public String toString() {
        return GSON.toJson(params);
    }
}
