/*
 * Tests the mine tab of the home screen and the settings page under Robolectric against
 * TestServer. It checks the profile, points and rank shown, that each entry opens the right
 * fragment page, the member centre web page, the update check, the service provider choice and
 * logout. Visible entries are checked against the logged-in account and flags set in the server
 * state. The helpers are public static so other tests can use them. next here discards starts that
 * carry no "fragment" extra.
 */
package com.evvario.electrician.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.login.LoginAct;
import com.evvario.electrician.login.PrivacyStatementWebViewAct;
import com.evvario.electrician.mine.apply.MaterialApplyManagerFrg;
import com.evvario.electrician.mine.integral.ElectricaionStarRankPageFrg;
import com.evvario.electrician.mine.integral.MyExtendPageFrg;
import com.evvario.electrician.mine.integral.MyIntegralPageFrg;
import com.evvario.electrician.mine.mreturn.MaterialReturnManagerFrg;
import com.evvario.electrician.mine.wallet.MyWalletFrg;
import com.evvario.electrician.mine.writeoff.MaterialWriteOffManagerFrg;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.NavigationUtil;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        // No login here, so a test either logs in itself or runs with no user, as
        // settingsOpenWithoutUserInfo does.
        TestServer.fresh();
    }

    /** The home screen with the mine tab picked, once its points have loaded. */
    public static ActivityController<MainAct> mineTab() {
        ActivityController<MainAct> home = Robolectric.buildActivity(MainAct.class).setup();
        // The tab view may not exist yet, and its text fills in only once the points reply
        // arrives. So the wait checks for null before reading the length.
        home.get().findViewById(R.id.rb_tab4).performClick();
        TestServer.waitFor(() -> home.get().findViewById(R.id.tv_my_integral) != null
                && ((TextView) home.get().findViewById(R.id.tv_my_integral)).length() > 0);
        return home;
    }

    /** The fragment page the activity starts next, opened as the app opens it. */
    public static FragmentActivity next(ContextWrapper from) {
        // A one-element array lets the polling lambda keep the intent it read.
        Intent[] page = {null};
        // Skips other starts, such as the location request of the grab tab underneath.
        TestServer.waitFor(() -> (page[0] = shadowOf(from).getNextStartedActivity()) != null
                && page[0].hasExtra("fragment"));
        Intent intent = page[0];
        // What is left is older than this page (e.g. pages started for a result).
        shadowOf(from).clearNextStartedActivities();
        // The container gets the intent unchanged, so its "fragment" extra chooses the page.
        return (FragmentActivity) Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
    }

    /** Clicks a row of a list once it is laid out. */
    public static void clickRow(RecyclerView list, int position) {
        // The row needs a holder before it can be clicked, which happens only once the list is
        // laid out with its data.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestServer.waitFor(() -> true);
    }

    /** The view of the dialog shown under the tag. */
    public static View dialogView(FragmentActivity act, String tag) {
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Clicks the view and waits for the toast. */
    public static void clickSays(View view, String toast) {
        view.performClick();
        // Only the latest toast is compared, so the same text left over from before would match at
        // once.
        TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mineTabShowsProfilePointsAndMemberCentre() {
        BackendServer server = TestServer.get();
        TestServer.login("13800000001");
        MainAct act = mineTab().get();
        assertEquals("张师傅", ((TextView) act.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("电工", ((TextView) act.findViewById(R.id.tv_user_type)).getText().toString());
        assertEquals("1200", ((TextView) act.findViewById(R.id.tv_my_integral)).getText().toString());
        // The electrician apply entry is hidden for an account that already shows as an
        // electrician.
        assertEquals(View.GONE, act.findViewById(R.id.rl_electrician_apply).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_my_wallet).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_material).getVisibility());
        assertEquals("南京市排名第1名", ((TextView) act.findViewById(R.id.tv_my_rank)).getText().toString());
        // The activity entry turns visible only after its own reply arrives, later than the
        // points.
        TestServer.waitFor(() -> act.findViewById(R.id.rl_electrician_activity).getVisibility() == View.VISIBLE);
        // The points page receives the points in its json_params, so 1200 must appear there.
        assertTrue(opens(act, R.id.ll_my_integral, MyIntegralPageFrg.class).contains("1200"));
        opens(act, R.id.ll_my_integral_tg, MyExtendPageFrg.class);
        opens(act, R.id.rl_electrician_activity, ElectricaionStarRankPageFrg.class);
        opens(act, R.id.ll_my_wallet, MyWalletFrg.class);
        opens(act, R.id.ll_material_apply, MaterialApplyManagerFrg.class);
        opens(act, R.id.ll_material_return, MaterialReturnManagerFrg.class);
        opens(act, R.id.ll_material_write_off, MaterialWriteOffManagerFrg.class);
        opens(act, R.id.ll_setting, MineSettingFrg.class);

        // putFile returns the URL the server serves the page at. The property points the member
        // centre at that URL and is set before the click that opens it.
        String page = server.putFile("member.html", "<html><body>会员之家</body></html>".getBytes(StandardCharsets.UTF_8));
        System.setProperty("member.center.url", page);
        act.findViewById(R.id.ll_member_center_icon).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(MemberCenterAct.class.getName(), intent.getComponent().getClassName());
        MemberCenterAct member = Robolectric.buildActivity(MemberCenterAct.class, intent).setup().get();
        WebView web = findWeb(member.getWindow().getDecorView());
        // The WebView has to load exactly the URL from the property.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Clearing the property keeps it from leaking into later tests.
        System.clearProperty("member.center.url");
    }

    /** The settings group of that many rows. */
    private static RecyclerView settingsGroup(FragmentActivity act, int rows) {
        // The groups are told apart by row count, 4 for the account group and 3 for the about
        // group. null means no group has that many rows, and with equal counts the first group
        // wins.
        ViewGroup content = act.findViewById(R.id.ll_setting_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            RecyclerView list = content.getChildAt(i).findViewById(R.id.rv_setting);
            if (list.getAdapter().getItemCount() == rows) return list;
        }
        return null;
    }

    /** Clicks the entry, checks the page it opens and returns the page's parameters. */
    private static String opens(Activity act, int entry, Class<?> page) {
        // Reads the started intent right after the click without waiting, so the entry must start
        // its page synchronously.
        act.findViewById(entry).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(page.getName(), intent.getStringExtra("fragment"));
        // String.valueOf returns "null" when the page was given no parameters.
        return String.valueOf(intent.getStringExtra("json_params"));
    }

    private static WebView findWeb(View v) {
        // Searches depth first and returns the first WebView found, or null if none exists.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void settingsCheckUpdateChooseProviderAndLogOut() {
        BackendServer server = TestServer.get();
        // The second account is used here, and the provider choice below is checked on that
        // account's server record.
        TestServer.login("13800000002");
        MainAct home = mineTab().get();
        home.findViewById(R.id.ll_setting).performClick();
        FragmentActivity act = next(home);
        RecyclerView account = settingsGroup(act, 4), about = settingsGroup(act, 3);
        // About row 2 runs the update check. With no newer version on the server, it toasts that
        // the app is current.
        clickRow(about, 2);
        TestServer.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // About row 0 opens the privacy statement as its own activity, not as a fragment page.
        clickRow(about, 0);
        assertEquals(PrivacyStatementWebViewAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        clickRow(account, 2);
        RecyclerView providers = dialogView(act, "server_dialog").findViewById(R.id.rv_choose_values);
        clickRow(providers, 0);
        // The choice is saved asynchronously, so the test polls the server until the electrician's
        // serverProviderId becomes SP1.
        TestServer.waitFor(() -> "SP1".equals(server.electrician("13800000002").get("serverProviderId").getAsString()));

        act.findViewById(R.id.tv_logout).performClick();
        // dialog_button2 confirms the logout, which has to clear the session and start the login
        // screen.
        dialogView(act, "logout").findViewById(R.id.dialog_button2).performClick();
        assertFalse(UserSession.isLoggedIn());
        Intent login = shadowOf(act).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void updateCheckShowsTheDialogWhenTheStandInHasANewerVersion() {
        // Raising versionName in the server state before the check makes the server report a newer
        // version, so the update dialog appears.
        TestServer.get().state().getAsJsonObject("version").addProperty("versionName", "1.1.0");
        TestServer.login("13800000001");
        NavigationUtil.startPage(RuntimeEnvironment.getApplication(), MineSettingFrg.class);
        FragmentActivity act = next(RuntimeEnvironment.getApplication());
        // Opened from the application context with no home screen. The 3-row group is still the
        // about group, and its row 2 runs the check.
        clickRow(settingsGroup(act, 3), 2);
        View dialog = dialogView(act, "normal_version");
        assertEquals("1. 修复已知问题\n2. 优化抢单体验", ((TextView) dialog.findViewById(R.id.tv_up_info)).getText().toString());
        dialog.findViewById(R.id.tv_up_close).performClick();
    }

    @Test
    public void settingsOpenWithoutUserInfo() {
        // No one is logged in, yet the page must still build its 4-row account group.
        NavigationUtil.startPage(RuntimeEnvironment.getApplication(), MineSettingFrg.class);
        FragmentActivity act = next(RuntimeEnvironment.getApplication());
        assertNotNull(settingsGroup(act, 4));
    }

    @Test
    public void walletAndStarRankEntriesFollowTheUserAndTheStandIn() {
        // The flag is set in the server state before the home screen loads, so the star-rank
        // activity entry stays gone.
        TestServer.get().state().addProperty("starRankClosed", true);
        TestServer.login("13800000002");
        MainAct act = mineTab().get();
        // For this account the wallet entry is INVISIBLE and keeps its space, unlike the activity
        // entry, which is GONE.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ll_my_wallet).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_material).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.rl_electrician_activity).getVisibility());
    }
}
