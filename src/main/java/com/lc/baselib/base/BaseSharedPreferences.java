/*
 * Base for a named preferences store. Each accessor opens the file named by getName() in private
 * mode and puts getKey() before the key, so one subclass can keep several key spaces in one file.
 * Objects are saved as JSON strings.
 */
package com.lc.baselib.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * A SharedPreferences file named by getName(); every key is stored prefixed with getKey().
 */
public abstract class BaseSharedPreferences {

    public abstract String getName();

    protected String getKey() {
        // An empty prefix keeps keys as they are given; a prefix "u1" would turn key "token" into
        // "u1token".
        return "";
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(getKey() + key, def);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // apply changes memory at once and writes to disk in the background, so a get right after
        // it already sees the new value.
        prefs(context).edit().putBoolean(getKey() + key, value).apply();
    }

    /**
     * "" when absent.
     */
    public String getString(Context context, String key) {
        return prefs(context).getString(getKey() + key, "");
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(getKey() + key, value).apply();
    }

    /**
     * Stores the object as JSON.
     */
    public void save(Context context, String key, Object value) {
        // Read it back with getString and Gson using the same type; a null value is stored as the
        // text "null".
        putString(context, key, new Gson().toJson(value));
    }
}
