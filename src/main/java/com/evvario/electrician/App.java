/*
 * Application subclass that sets up process-wide configuration and services at startup. onCreate
 * stores the singleton, applies server and WeChat configuration, and installs the HTTP error
 * handler and the login launch class. It starts push, location, image loading and activity
 * tracking only when the stored boolean st_agress is true. The activity callbacks count started
 * activities, so the heartbeat service starts when the first one becomes visible.
 */
package com.evvario.electrician;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.lc.baselib.permission.BaseConfigManager;
import com.lc.baselib.util.AppLog;
import com.lc.baselib.util.WeChatShare;
import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.imageloaderwrapper.ImageOptions;
import com.lc.baselib.net.HttpClient;
import com.lc.baselib.pay.WXPayEntryBaseActivity;
import com.lc.pushlib.PushConfig;
import com.evvario.electrician.common.config.ServerConfig;
import com.evvario.electrician.common.push.PushCallback;
import com.evvario.electrician.common.dictionary.ApiErrorHandler;
import com.evvario.electrician.common.dictionary.NotificationChannels;
import com.evvario.electrician.common.dictionary.PermissionManager;
import com.evvario.electrician.common.dictionary.SessionManager;
import com.evvario.electrician.common.dictionary.ShareManager;
import com.evvario.electrician.common.map.location.LocationHelper;
import com.evvario.electrician.common.service.HeartBeatService;
import com.evvario.electrician.login.LoginAct;

public class App extends Application {

    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static App instance;

    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so it is 0 exactly when no
     * activity is started.
     */
    private int activityCount;


    public static App getInstance(){
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes kept in secondary dex files can be loaded
        // once onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initConfig();

        HttpClient.getInstance().setErrorHandler(new ApiErrorHandler());
        SessionManager.getInstance().setLaunchClass(LoginAct.class);
        BaseFragAct.setThemeColor(R.color.color_0dba54);

        // When st_agress is absent or false, onCreate ends here and none of the services in
        // initServices are started.
        if (!ShareManager.getInstance().getBoolean(this, "st_agress", false)) return;

        initServices();
    }

    public void initServices() {
        BaseConfigManager.getInstance().setConfig(PermissionManager.getInstance());
        NotificationChannels.createChannels(instance);


        // Memory cache is 50 * 1024 * 1024 = 52,428,800 bytes (50 MB) and disk cache 250 MB, kept
        // under the directory name given.
        ImageLoader.init(new ImageOptions.ImageOptionsBuilder()
                .setDiskCacheDir("bbtree_image_manager_disk_cache")
                .setMemoryCacheSize(50 * 1024 * 1024)
                .setDiskCacheSize(250 * 1024 * 1024)
                .build());


        // AppLog.debug is already false at this point because initConfig ran earlier in onCreate.
        PushConfig.getInstance().init(instance, getString(R.string.app_push), new PushCallback(), AppLog.debug);
        LocationHelper.getInstance().init(this);
        registerActivityCallbacks();
    }

    public void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the step from 0 to 1 starts the heartbeat, that is, when the app returns to
                // the foreground.
                if (activityCount == 0) {
                    AppLog.e("HeartBeatService", "onActivityStarted");
                    HeartBeatService.start(App.getInstance());
                }
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Reaching 0 means no activity is visible; here that is only logged.
                if (activityCount == 0) {
                    AppLog.e("HeartBeatService", "onActivityStopped");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }

        });
    }

    public void initConfig() {
        // ServerConfig.setBaseUrl runs before any ApiUrls field is read in this class. ApiUrls copies
        // ServerConfig.baseUrl when it is initialised.
        ServerConfig.setBaseUrl(this);
        // The app id comes from a string resource and is shared with WeChatShare on the next line.
        WXPayEntryBaseActivity.appId = getString(R.string.s_w_k);
        WeChatShare.appId = WXPayEntryBaseActivity.appId;

        // Set here so that later readers, such as the push setup in initServices, get false.
        AppLog.debug = false;
    }

}
