/*
 * Abstract contract a push SDK adapter implements; PushConfig holds one and delegates the
 * registration id to it.
 */
package com.lc.pushlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A push service: its registration id, and alias ("alias") and tag ("target") binding.
 */
public abstract class BasePushHelper {

    public abstract String getRegistrationId(Context context);

    /**
     * isAdd false removes every alias and tag.
     */
    public abstract void setAliasAndTags(Context context, HashMap<String, ArrayList<String>> map, boolean isAdd);
}
