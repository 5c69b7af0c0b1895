/*
 * Covers the update flow handled by AppUpdater, with the version offer and package file served by
 * BackendServer. offer edits the offered and minimum versions in the server's state.
 * AppUpdater.latestResult is cleared before each test so a wait can tell when a new check has
 * finished. An update is found either at startup, where AppLoadingAct passes on to LoginAct
 * showing the dialog tagged normal_version, or from the settings row. The package fails the
 * signature or MD5 check unless the expected MD5 is computed from its own bytes; closing a forced
 * update logs out and restarts through AppLoadingAct.
 */
package com.evvario.electrician.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.bean.SettingBean;
import com.evvario.electrician.common.dictionary.ShareManager;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.login.AppLoadingAct;
import com.evvario.electrician.login.LoginAct;
import com.evvario.electrician.mine.MineSettingFrg;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.HashUtils;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.StorageUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final String PHONE = "13800000001";
    /** Not an APK: it can't carry this app's package name and signature. */
    private static final byte[] PACKAGE = new byte[100 * 1024];

    @BeforeClass
    public static void server() {
        TestServer.get();
        // The package is filled once per class and is the same bytes in every test, so its MD5
        // never changes.
        Arrays.fill(PACKAGE, (byte) 7);
    }

    @Before
    public void fresh() {
        TestServer.fresh();
        // latestResult is static and would keep a previous test's result; setting it to null lets
        // the waits detect a new check.
        AppUpdater.latestResult = null;
    }

    /** The stand-in offers versionName; below minVersionName the update is forced. */
    private static void offer(String versionName, String minVersionName) {
        // The server's live state object is edited, so the next version check sees the change
        // without a reset.
        TestServer.get().state().getAsJsonObject("version").addProperty("versionName", versionName);
        TestServer.get().state().getAsJsonObject("version").addProperty("minVersionName", minVersionName);
    }

    private static String apk() {
        return TestServer.get().state().getAsJsonObject("version").get("apk").getAsString();
    }

    /**
     * Waits until the update dialog fragment has been added, then returns its view.
     */
    private static View dialog(FragmentActivity act) {
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag("normal_version") != null);
        return act.getSupportFragmentManager().findFragmentByTag("normal_version").getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The settings page, its row "版本更新" clicked. */
    private static FragmentContainerAct checkFromSettings() {
        // The settings page is opened through the app's own navigation, and the recorded intent
        // builds its container activity.
        NavigationUtil.startPage(App.getInstance(), MineSettingFrg.class);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        FragmentContainerAct act = Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
        LinearLayout groups = act.findViewById(R.id.ll_setting_content);
        // Settings rows are split into groups, each with its own RecyclerView; the row is found by
        // its bean title, not by position.
        for (int g = 0; g < groups.getChildCount(); g++) {
            RecyclerView rows = groups.getChildAt(g).findViewById(R.id.rv_setting);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
            for (int i = 0; i < adapter.getData().size(); i++) {
                if ("版本更新".equals(((SettingBean) adapter.getData().get(i)).title)) {
                    int row = i;
                    // The row's view holder exists only after layout, so the test waits for it
                    // before the click.
                    TestServer.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
                    rows.findViewHolderForAdapterPosition(row).itemView.performClick();
                    return act;
                }
            }
        }
        // Reached only when no group has the row.
        throw new AssertionError("no row 版本更新");
    }

    @Test
    public void optionalUpdateOfferedAtStartDownloadsAndRefusesAForeignPackage() {
        offer("1.1.0", "1.0.0");
        TestServer.get().putFile(apk(), PACKAGE);
        // Marks the privacy agreement as accepted, so the loading page goes on without asking.
        ShareManager.getInstance().putBoolean(App.getInstance(), "st_agress", true);
        Robolectric.buildActivity(AppLoadingAct.class).setup();
        TestServer.waitFor(() -> AppUpdater.latestResult != null);
        // After the check result arrives, five seconds of looper time let the loading page pass on
        // to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        LoginAct login = Robolectric.buildActivity(LoginAct.class, next).setup().get();

        View dialog = dialog(login);
        assertEquals(TestServer.get().state().getAsJsonObject("version").get("message").getAsString(), text(dialog, R.id.tv_up_info));
        assertEquals("立即升级", text(dialog, R.id.tv_up_ok));
        dialog.findViewById(R.id.tv_up_ok).performClick();
        // an optional update downloads in the background; the package fails the signature check
        waitToast("安装包校验失败");
        // After the refusal the dialog is gone, no install activity is started and the login page
        // stays open.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("normal_version"));
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forcedUpdateShowsDownloadAndClosingLogsOutAndRestarts() {
        // Offered and minimum version are both 2.0.0, and the test expects the installed version
        // to be below that minimum, so the update is forced.
        offer("2.0.0", "2.0.0");
        TestServer.login(PHONE);
        FragmentContainerAct act = checkFromSettings();
        View dialog = dialog(act);
        dialog.findViewById(R.id.tv_up_ok).performClick();
        // nothing served yet: the download fails and the dialog offers it again
        waitToast("下载失败，请查看网络情况");
        assertEquals("下载失败", text(dialog, R.id.tv_up_progress));
        assertEquals("重新下载", text(dialog, R.id.tv_up_ok));

        // Serving the file now lets the retry download it in full: progress reaches 100 before the
        // check refuses the package.
        TestServer.get().putFile(apk(), PACKAGE);
        dialog.findViewById(R.id.tv_up_ok).performClick();
        waitToast("安装包校验失败");
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_up_progress)).getProgress());
        assertEquals("立即升级", text(dialog, R.id.tv_up_ok));
        // A forced dialog stays up after the refusal and offers the upgrade again.
        assertTrue(dialog.isShown());

        // Closing a forced update logs out and finishes the page; the next started activity must
        // be the launcher.
        dialog.findViewById(R.id.tv_up_close).performClick();
        assertFalse(UserSession.isLoggedIn());
        assertTrue(act.isFinishing());
        LoginAct login = restartsThroughLauncher(shadowOf(act).getNextStartedActivity());
        // the login page asks again; closing restarts again, so home can't be reached
        login.getSupportFragmentManager().findFragmentByTag("normal_version").getView().findViewById(R.id.tv_up_close).performClick();
        // Closing on the login page finishes it as well, and it too restarts through the launcher.
        assertTrue(login.isFinishing());
        restartsThroughLauncher(shadowOf(login).getNextStartedActivity());
    }

    /** The launcher asks for the version again and the login page shows the forced dialog. */
    private static LoginAct restartsThroughLauncher(Intent next) {
        assertEquals(AppLoadingAct.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes the restart drop the activities left behind in the task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The agreement flag is set again before the new loading page reads it.
        ShareManager.getInstance().putBoolean(App.getInstance(), "st_agress", true);
        Robolectric.buildActivity(AppLoadingAct.class, next).setup();
        TestServer.waitFor(() -> AppUpdater.latestResult != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent login = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        LoginAct act = Robolectric.buildActivity(LoginAct.class, login).setup().get();
        // The restarted login page offers the upgrade again, showing that the forced check ran on
        // restart.
        assertEquals("立即升级", text(dialog(act), R.id.tv_up_ok));
        return act;
    }

    @Test
    public void noUpdateFromSettingsSaysNewest() {
        // With no offer, the reset version data is expected to hold nothing newer than the
        // installed app.
        TestServer.login(PHONE);
        FragmentContainerAct act = checkFromSettings();
        waitToast("当前已是最新版本");
        assertNull(act.getSupportFragmentManager().findFragmentByTag("normal_version"));
    }

    @Test
    public void packageFailingTheMd5IsRefusedAndOneMatchingIsInstalled() throws Exception {
        String url = TestServer.get().putFile(apk(), PACKAGE);
        // The test expects the given hash not to match the package, so the download completes but
        // no install starts.
        AppUpdater.create(App.getInstance(), url, "0123456789abcdef0123456789abcdef").show();
        waitToast("安装包校验失败");
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        // the refused package is not kept to be found again
        assertFalse(new File(StorageUtils.getDir(App.getInstance(), Environment.DIRECTORY_DOWNLOADS), HashUtils.hash(url) + ".apk").exists());

        // A temporary file with the same bytes yields the MD5 that the download will have, so the
        // second attempt passes the check.
        File sample = File.createTempFile("apk", ".apk");
        Files.write(sample.toPath(), PACKAGE);
        AppUpdater.create(App.getInstance(), url, AppUpdater.computeMd5(sample)).show();
        waitToast("下载完成");
        // A package that passes leads to an ACTION_VIEW intent with the APK MIME type, which is
        // the platform's install request.
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
