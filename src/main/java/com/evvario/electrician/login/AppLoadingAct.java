/*
 * Splash screen. Once the privacy statement has been accepted, it starts the app's services,
 * clears any stored login, requests an update and shows a background image, then opens LoginAct or
 * MainAct. onCreate shows PrivacyStatementDialog until the st_agress flag is stored: agreeing
 * stores the flag and starts loading, and declining finishes the activity. The splash ends through
 * splashHandler message 0. If notifications are off, a dialog is shown first, and a return from
 * the notification settings is caught in onResume through notificationRequested. goToNextPage
 * finishes this activity after starting the next one.
 */
package com.evvario.electrician.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.imageloaderwrapper.ImageLoadListener;
import com.lc.baselib.imageloaderwrapper.ImageLoader;
import com.lc.baselib.media.adapter.MediaAdapter;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.widget.statusbar.StatusBarUtil;
import com.evvario.electrician.App;
import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.common.AppUpdater;
import com.evvario.electrician.common.dialog.TowButtonDialog;
import com.evvario.electrician.common.dialog.UpVersionListener;
import com.evvario.electrician.common.dictionary.NotificationHelper;
import com.evvario.electrician.common.dictionary.ShareManager;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.common.map.location.LocationHelper;

/**
 * 启动页面
 */
public class AppLoadingAct extends BaseFragAct {
    private ImageView bgImage;

    /**
     * Set when the user is sent to the notification settings, so that the next onResume moves on
     * instead of waiting.
     */
    private boolean notificationRequested;
    /**
     * Message 0 is the splash timeout. It is handled on the main looper so that it can show a
     * dialog or start an activity.
     */
    private Handler splashHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (!NotificationHelper.getInstance().areNotificationsEnabled(context)) {
                    checkNotificationPermission();
                } else {
                    goToNextPage();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.act_app_loading;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean agreed = ShareManager.getInstance().getBoolean(context, "st_agress", false);
        if (!agreed) {
            PrivacyStatementDialog privacyStatementDialog = PrivacyStatementDialog.newInstance(new MediaAdapter.OnActionListener() {
                @Override
                public void onAction(int action) {
                    if (action == 1) {
                        ShareManager.getInstance().putBoolean(context, "st_agress", true);
                        startLoading();
                    } else {
                        finish();
                    }
                }
            });
            privacyStatementDialog.show(getSupportFragmentManager(), "agree_dialog");
        } else {
            startLoading();
        }
    }

    private void startLoading() {
        initAndLoadImage();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on the first launch, but the flag is still false then, so only a
        // return from the notification settings moves on from here.
        if (notificationRequested) {
            goToNextPage();
        }
    }

    private void initAndLoadImage() {
        App.getInstance().initServices();
        // Any stored login is cleared every time the splash starts loading.
        if (UserSession.isLoggedIn()) {
            UserSession.getInstance().clear();
        }
        bgImage = findViewById(R.id.iv_bg);

        // Clears any location listener left registered on the shared helper.
        LocationHelper.getInstance().setLocationListener(null);

        AppUpdater.requestUpdate(App.getInstance(), null, false);

        // The background image source is read from the ld preference, and the placeholder is shown
        // while it loads.
        String img = ShareManager.getInstance().getString(context,"ld");

        ImageLoader.with(context)
                .placeholder(R.mipmap.loading_def)
                .load(img)
                .into(bgImage, new ImageLoadListener() {
                    @Override
                    public void onSuccess(ImageResult imageResult) {
                        // A successful load replaces the 4 s fallback with a 3 s timer started
                        // from that moment. Removing the pending message first keeps only one
                        // message queued. For example, an image that loads at 0.5 s moves on at
                        // 3.5 s, and one that loads at 2 s moves on at 5 s.
                        splashHandler.removeMessages(0);
                        splashHandler.sendEmptyMessageDelayed(0, 3000);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                });

        // Fallback timer. If the image errors or never loads, the splash still moves on after 4 s,
        // because onFailed does nothing.
        splashHandler.sendEmptyMessageDelayed(0, 4000);
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is dropped so that a destroyed splash never opens another page.
        super.onDestroy();
        if (splashHandler != null) {
            splashHandler.removeMessages(0);
        }
    }

    private void checkNotificationPermission() {
        if (!NotificationHelper.getInstance().areNotificationsEnabled(context)) {
            TowButtonDialog dialog = TowButtonDialog.newInstanceWithButtons(
                    getString(R.string.notif_open_title),
                    getString(R.string.notif_no_open_tip),
                    "",
                    getString(R.string.notif_open)
            );
            // Button type 2 opens the system notification settings and leaves moving on to
            // onResume. Any other button moves on at once.
            dialog.setListener(new UpVersionListener() {
                @Override
                public void onButtonClick(DialogFragment fragment, int type) {
                    if (type == 2) {
                        NotificationHelper.getInstance().openNotificationSettings(context);
                        notificationRequested = true;
                    } else {
                        goToNextPage();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "notificaiton");
        }
    }

    private void goToNextPage() {
        // Picks the next page by login state, and finishes the splash so that Back does not return
        // to it.
        if (!UserSession.isLoggedIn()) {
            NavigationUtil.startPage(context, LoginAct.class);
        } else {
            NavigationUtil.startPage(context, MainAct.class);
        }
        finish();
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtil.init(this);
    }
}
