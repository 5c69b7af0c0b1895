/*
 * Wraps the JPush SDK behind BasePushHelper as a lazily created shared instance. register installs
 * the notification style and then requests a token. Its callback logs the result in debug mode and
 * hands the device registration ID to the PushConfig listener. setAliasAndTags turns a map keyed
 * "alias" and "target" into alias and tag calls, or clears both when isAdd is false. Exceptions in
 * register and setAliasAndTags are caught and printed, not passed on.
 */
package com.lc.pushlib.jpush;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;

import com.lc.pushlib.BasePushHelper;
import com.lc.pushlib.PushConfig;
import com.lc.pushlib.PushRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class JPushHelper extends BasePushHelper {

    private static JPushHelper instance;
    public boolean enabled = false;

    /**
     * Created on the first call and reused afterwards.
     */
    public static JPushHelper getInstance() {
        if (instance == null) {
            instance = new JPushHelper();
        }
        return instance;
    }

    /**
     * The notification builder is installed before registering, so pushes that arrive right after
     * registration already use it. The app key is passed to the SDK unchanged.
     */
    public void register(final Context context, String appKey) {
        try {
            setNotificationBuilder(context);
            JPushInterface.setDebugMode(PushConfig.isDebug());
            JPushUPSManager.registerToken(context, appKey, null, null, new UPSRegisterCallBack() {
                @Override
                public void onResult(Object o) {
                    // The SDK hands back an Object, which is cast to TokenResult for logging.
                    TokenResult result = (TokenResult) o;
                    logTokenResult(result);
                    if (PushConfig.getInstance().getListener() != null) {
                        // The reported ID is read from JPushInterface, not taken from the token
                        // result, and nothing is reported when no listener is set.
                        PushConfig.getInstance().getListener().onRegister(context, JPushInterface.getRegistrationID(context));
                    }
                }

                public void logTokenResult(TokenResult result) {
                    if (PushConfig.isDebug()) {
                        Log.i("JPushHelper", "registerToken " + result.toString());
                        Log.i("JPushHelper", "RegistrationID " + JPushInterface.getRegistrationID(context));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRegistrationId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    public void setNotificationBuilder(Context context) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = PushRes.Drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;  //设置为点击后自动消失，并显示指示灯
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动与指示灯都要
        // Registered as builder 1, so notifications that name builder id 1 get this icon, these
        // flags and these defaults.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    @Override
    public void setAliasAndTags(Context context, HashMap<String, ArrayList<String>> map, boolean isAdd) {
        try {
            // Clearing ignores map, so map may be null here; both aliases and tags are removed.
            if (!isAdd) {
                setAliases(context, null, false);
                setTags(context, null, false);
                return;
            }
            if (map == null) {
                return;
            }
            // The two keys are handled independently; a missing key leaves that side untouched.
            if (map.containsKey("alias")) {
                setAliases(context, map.get("alias"), true);
            }
            if (map.containsKey("target")) {
                setTags(context, map.get("target"), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAliases(Context context, ArrayList<String> list, boolean isAdd) {
        if (isAdd) {
            // A null or empty list sets nothing and removes nothing.
            if (list == null) {
                return;
            }
            int count = list.size();
            if (count == 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                // Every alias is sent with sequence 10, so callbacks for different aliases cannot
                // be told apart by sequence.
                JPushInterface.setAlias(context, 10, list.get(i));
            }
        } else {
            // Alias set, alias delete, tag set and tag clear use sequences 10, 11, 100 and 101.
            JPushInterface.deleteAlias(context, 11);
        }
    }

    public void setTags(Context context, ArrayList<String> list, boolean isAdd) {
        if (isAdd) {
            if (list == null) {
                return;
            }
            int count = list.size();
            if (count == 0) {
                return;
            }
            // The set drops duplicates: ["a","a","b"] becomes {a, b}, sent in one call that
            // replaces the device's tag set.
            Set<String> tags = new HashSet<String>();
            for (int i = 0; i < count; i++) {
                tags.add(list.get(i));
            }
            JPushInterface.setTags(context, 100, tags);
        } else {
            JPushInterface.cleanTags(context, 101);
        }
    }

}
