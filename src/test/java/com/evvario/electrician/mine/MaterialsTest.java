/*
 * Drives the material apply, return and write-off flows of the app under Robolectric against the
 * TestServer backend, checking both what the screens show and the records the server keeps. Each
 * test opens a manager page and clicks through the pages it starts. It then hands each finished
 * page's result back with back so the manager's lists reload. next fills a static map of request
 * codes and back drains it, so next must have run for a page before back is called for it. Lists,
 * dialogs and toasts appear asynchronously, so every check that depends on them polls through
 * TestServer.waitFor.
 */
package com.evvario.electrician.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvario.electrician.App;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.common.dictionary.UserSession;
import com.evvario.electrician.mine.apply.MaterialApplyManagerFrg;
import com.evvario.electrician.mine.mreturn.MaterialReturnManagerFrg;
import com.evvario.electrician.mine.mreturn.ReturnMaterialGoodsFrg;
import com.evvario.electrician.mine.writeoff.MaterialWriteOffApplyFrg;
import com.evvario.electrician.mine.writeoff.MaterialWriteOffManagerFrg;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.NavigationUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    /**
     * Runs once per class, so the shared server exists before the first page asks it for anything.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() throws Exception {
        // The login comes after fresh, so the session belongs to the state each test starts from.
        TestServer.fresh();
        TestServer.login("13800000001");
    }

    /** Request codes of the pages started for a result. */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** The page the context starts next, opened in FragmentContainerAct as the app opens it. */
    private static FragmentActivity next(ContextWrapper from) {
        // A click may start its page only after a server reply, so this polls until a start is
        // pending instead of reading it at once.
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The container gets the started intent unchanged, so its extras pick the fragment and its
        // parameters just as on a device.
        FragmentActivity page = Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
        if (from instanceof Activity) {
            // Only an Activity shadow records startActivityForResult, so pages started from the
            // application context never get a request code.
            ShadowActivity.IntentForResult forResult = shadowOf((Activity) from).getNextStartedActivityForResult();
            if (forResult != null) requestCodes.put(page, forResult.requestCode);
        }
        // Clearing every pending start keeps this start and any older ones from being returned by
        // the next call for the same context.
        shadowOf(from).clearNextStartedActivities();
        return page;
    }

    private static FragmentActivity open(Class<?> page) {
        // The page is started from the application context, so no request code is stored for it
        // and it can't later be passed to back as the finished page.
        NavigationUtil.startPage(App.getInstance(), page);
        return next(App.getInstance());
    }

    /** A click after the fast-click guard's interval. */
    private static void click(View v) {
        // Idling 600 ms advances the main looper's clock as well as running posted work, so
        // back-to-back clicks in a loop are spaced out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        // Runs whatever the click posted, such as adapter updates, before the caller inspects the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // Robolectric gives views no size on its own, and a RecyclerView with no size binds no
        // holders. An exact 1080 by 4000 pass leaves room for every row the tests reach. It is
        // redone on each call so rows added since the last call get holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** The view with the id in the list's row, once the row is there. */
    private static View row(View root, int listId, int position, int viewId) {
        // list is called inside the poll, so each attempt lays out again and picks up rows loaded
        // since the previous attempt.
        TestServer.waitFor(() -> list(root, listId).findViewHolderForAdapterPosition(position) != null);
        View item = list(root, listId).findViewHolderForAdapterPosition(position).itemView;
        // A viewId of 0 means the whole row, which is what row clicks use.
        return viewId == 0 ? item : item.findViewById(viewId);
    }

    /** The rows of a page's record list. */
    private static int rows(View page) {
        // getData counts only the data entries, whereas a BaseQuickAdapter's getItemCount can also
        // count header, footer or empty views.
        return ((BaseQuickAdapter<?, ?>) list(page, R.id.rv_order_list).getAdapter()).getData().size();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The view of the manager's pager page made with the parameter (e.g. "state":"2"), once it is there. */
    private static View page(FragmentActivity act, String param) {
        // The container's first fragment is the manager, and its pager pages live in that
        // manager's child fragment manager.
        Fragment manager = act.getSupportFragmentManager().getFragments().get(0);
        // A one-element array lets the lambda hand back what it found.
        Fragment[] found = {null};
        TestServer.waitFor(() -> {
            for (Fragment f : manager.getChildFragmentManager().getFragments()) {
                if (f.getArguments() != null && f.getView() != null
                        && String.valueOf(f.getArguments().getString("json_params")).contains(param)) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /** The dialog shown under the tag. */
    private static View dialog(FragmentActivity act, String tag) {
        // Waits for the dialog's view as well, because the fragment is registered under its tag
        // before its view is created.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Hands the finished page's result back to the page that started it. */
    private static void back(FragmentActivity from, FragmentActivity page) {
        // Requires a page started for a result from from through next. Otherwise remove returns
        // null and unboxing it into the int request code throws.
        TestServer.waitFor(page::isFinishing);
        shadowOf(from).callOnActivityResult(requestCodes.remove(page), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Runs the result handling the caller started, typically a list reload, before the caller
        // checks the lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void says(String toast) {
        // Only the latest toast is compared. If the same text is already the latest, this returns
        // at once, which is why the last test resets the toasts before repeating a check.
        TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void applyIsSubmittedListedAndRejected() {
        FragmentActivity manager = open(MaterialApplyManagerFrg.class);
        click(manager.findViewById(R.id.tv_apply_goods));
        FragmentActivity goods = next(manager);
        View root = goods.findViewById(android.R.id.content);

        // Committing before anything is chosen has to be refused with the no-goods toast.
        click(goods.findViewById(R.id.tv_apply_commit));
        says(goods.getString(R.string.material_apply_null_goods));
        // the Suzhou warehouse holds 开关 M101 and 电线 M103 only
        click(goods.findViewById(R.id.ll_apply_business));
        // Picks warehouse row 1 first and then row 0, so the type list has to reload from 2 types
        // to 3 when the warehouse changes.
        click(row(dialog(goods, "server_dialog"), R.id.rv_choose_values, 1, 0));
        TestServer.waitFor(() -> list(root, R.id.rv_good_types).getAdapter().getItemCount() == 2);
        click(goods.findViewById(R.id.ll_apply_business));
        click(row(dialog(goods, "server_dialog"), R.id.rv_choose_values, 0, 0));
        TestServer.waitFor(() -> list(root, R.id.rv_good_types).getAdapter().getItemCount() == 3);
        assertEquals("江苏省内仓（南京）", text(goods.findViewById(R.id.tv_apply_business)));
        // type 开关: brand 正泰 header, M101, brand 德力西 header, M104; 插座: 公牛 header, M102
        assertEquals(4, list(root, R.id.rv_goods_list).getAdapter().getItemCount());
        // Type row 1 narrows the goods list to 2 items, a brand header and M102. Type row 0 brings
        // back all 4.
        click(row(root, R.id.rv_good_types, 1, 0));
        assertEquals(2, list(root, R.id.rv_goods_list).getAdapter().getItemCount());
        click(row(root, R.id.rv_good_types, 0, 0));
        assertEquals(4, list(root, R.id.rv_goods_list).getAdapter().getItemCount());
        // Goods row 1 is M101, just below the first brand header. Two adds make the quantity 2,
        // which the server record has to show below.
        click(row(root, R.id.rv_goods_list, 1, R.id.iv_add));
        click(row(root, R.id.rv_goods_list, 1, R.id.iv_add));
        ((TextView) goods.findViewById(R.id.et_note)).setText("补货");
        click(goods.findViewById(R.id.tv_apply_commit));
        says("提交成功，请等待审核");
        back(manager, goods);

        // The test begins with no records, so record 0 is the one just submitted.
        JsonObject rec = TestServer.get().state().getAsJsonArray("materialRecords").get(0).getAsJsonObject();
        assertEquals("2", rec.get("num").getAsString());
        // The "all" pager page is the one whose parameters carry an empty state.
        View all = page(manager, "\"state\":\"\"");
        TestServer.waitFor(() -> rows(all) == 1);
        assertEquals("待审核", text(row(all, R.id.rv_order_list, 0, R.id.tv_apply_state)));

        click(row(all, R.id.rv_order_list, 0, 0));
        FragmentActivity detail = next(manager);
        assertEquals(rec.get("code").getAsString(), text(detail.findViewById(R.id.tv_apply_code)));
        assertEquals("补货", text(detail.findViewById(R.id.tv_apply_common)));
        View d = detail.findViewById(android.R.id.content);
        TestServer.waitFor(() -> list(d, R.id.rv_goods_list).getAdapter().getItemCount() == 2);

        // Rejects the record directly on the server with a reason. The state tabs are then
        // switched so that page loads the record fresh.
        TestServer.get().approveMaterialRecord(rec.get("id").getAsString(), false, "库存不足");
        // The list's own id is used both as the root and as the list id. findViewById on a view
        // returns that view when the id matches, so row works on it. Tab row 3 opens the page with
        // state 2.
        click(row(manager.findViewById(R.id.rv_apply_state), R.id.rv_apply_state, 3, 0));
        View rejected = page(manager, "\"state\":\"2\"");
        TestServer.waitFor(() -> rows(rejected) == 1);
        assertEquals("已驳回", text(row(rejected, R.id.rv_order_list, 0, R.id.tv_apply_state)));
        click(row(rejected, R.id.rv_order_list, 0, 0));
        FragmentActivity detail2 = next(manager);
        assertTrue(text(detail2.findViewById(R.id.tv_reason)).contains("库存不足"));
    }

    /** The return page opened from the manager, the first warehouse chosen, n of M101 added and sent. */
    private static FragmentActivity returnM101(FragmentActivity manager, int n) {
        // Returns without waiting for a toast, so each caller can check whether the return was
        // accepted or refused.
        click(manager.findViewById(R.id.tv_return_goods));
        FragmentActivity goods = next(manager);
        View root = goods.findViewById(android.R.id.content);
        click(goods.findViewById(R.id.ll_apply_business));
        click(row(dialog(goods, "server_dialog"), R.id.rv_choose_values, 0, 0));
        // only what 张师傅 holds: M101 (开关), M102 (插座), M103 (电线); 开关: brand header, M101
        TestServer.waitFor(() -> list(root, R.id.rv_goods_list).getAdapter().getItemCount() == 2);
        assertEquals(3, list(root, R.id.rv_good_types).getAdapter().getItemCount());
        // Each add raises M101's count by one, so n clicks ask to return n of it.
        for (int i = 0; i < n; i++) click(row(root, R.id.rv_goods_list, 1, R.id.iv_add));
        click(goods.findViewById(R.id.tv_apply_commit));
        return goods;
    }

    @Test
    public void returnIsSubmittedListedAndApproved() {
        FragmentActivity manager = open(MaterialReturnManagerFrg.class);
        // Two of M101 are returned, so the record's detail has to show a quantity of 2.
        FragmentActivity goods = returnM101(manager, 2);
        says("提交成功，请等待审核");
        back(manager, goods);

        View all = page(manager, "\"state\":\"\"");
        TestServer.waitFor(() -> rows(all) == 1);
        assertEquals("待审核", text(row(all, R.id.rv_order_list, 0, R.id.tv_apply_state)));
        click(row(all, R.id.rv_order_list, 0, 0));
        FragmentActivity detail = next(manager);
        View d = detail.findViewById(android.R.id.content);
        TestServer.waitFor(() -> list(d, R.id.rv_goods_list).getAdapter().getItemCount() == 2);
        // The quantity text comes from the same format string the app uses, filled with "2".
        assertEquals(detail.getString(R.string.meterial_apply_goods_num, "2"), text(row(d, R.id.rv_goods_list, 1, R.id.tv_apply_good_num)));

        // 5 held, 2 awaiting review: a second return of all 5 is refused
        returnM101(manager, 5);
        // The refused return page is never finished or passed to back, so its request code stays
        // in the map.
        says("退回数量超过持有数量");

        JsonObject rec = TestServer.get().state().getAsJsonArray("materialRecords").get(0).getAsJsonObject();
        // Approving the return of 2 leaves 5 − 2 = 3 of M101 held, which the next line checks on
        // the server's copy of the electrician.
        TestServer.get().approveMaterialRecord(rec.get("id").getAsString(), true, null);
        assertEquals(3, TestServer.get().electrician("13800000001").getAsJsonObject("materialsHeld").get("M101").getAsInt());
        // Tab row 2 opens the page with state 1, the approved list.
        click(row(manager.findViewById(R.id.rv_apply_state), R.id.rv_apply_state, 2, 0));
        View approved = page(manager, "\"state\":\"1\"");
        TestServer.waitFor(() -> rows(approved) == 1);
        assertEquals("已通过", text(row(approved, R.id.rv_order_list, 0, R.id.tv_apply_state)));
    }

    private static void api(String path, String json) throws Exception {
        // Calls the server's HTTP API directly with the session token, creating data the way the
        // app's own requests would.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", UserSession.getToken());
        // The body has to be written before getInputStream, which completes the request. An error
        // status makes getInputStream throw, which fails the test.
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The body is the assertion message, so a failure shows what the server answered.
            assertTrue(body, body.contains("\"code\":200"));
        }
    }

    /** A call-electrician order served through the stand-in's API as the app serves it, with the costs given, and paid. */
    private static void finishedOrder(String id, String costs) throws Exception {
        // o is the order API prefix and ref the body carrying only the order id.
        String o = "ssdf-els-order/elsOrder/app/", ref = "{\"id\":\"" + id + "\"}";
        // The steps run in the app's order: receive, appoint, go, arrive, add costs, finish. Each
        // call must answer code 200, so a step the server rejects fails the test here.
        api(o + "grabbing_pool/receive", ref);
        // The appointment is set 86,400,000 ms, one day, after now.
        api(o + "appoint", "{\"id\":\"" + id + "\",\"appointTime\":" + (System.currentTimeMillis() + 86400000L) + "}");
        api(o + "going", ref);
        api(o + "arrive", ref);
        api("ssdf-els-order/elsOrder/cost/add", "{\"orderId\":\"" + id + "\"," + costs + "}");
        api(o + "finish", ref);
        // Payment is marked on the server directly, because no API call in this flow pays the
        // order.
        TestServer.get().markOrderPaid(id);
    }

    /** The manager's one finished order chosen for a write-off: the choose page and the confirm page. */
    private static FragmentActivity[] chooseOrder(FragmentActivity manager) {
        click(manager.findViewById(R.id.tv_write_off_goods));
        FragmentActivity choose = next(manager);
        // The choose page's order list is the pager page with an empty orderState.
        View orders = page(choose, "\"orderState\":\"\"");
        TestServer.waitFor(() -> rows(orders) == 1);
        assertEquals("未核销", text(row(orders, R.id.rv_order_list, 0, R.id.tv_order_state)));
        // Ticks the one order. The button on the next line then opens the confirm page from the
        // choose page, so that page's request code is recorded.
        click(row(orders, R.id.rv_order_list, 0, R.id.iv_choose_write_off));
        click(choose.findViewById(R.id.tv_meterial_write_off_choose));
        return new FragmentActivity[]{choose, next(choose)};
    }

    /** Sends the write-off from the confirm page, then opens its detail from the manager's list. */
    private static FragmentActivity sendAndOpen(FragmentActivity manager, FragmentActivity[] pages) {
        click(pages[1].findViewById(R.id.tv_write_off_apply));
        says("核销已提交，请等待审核");
        // Results travel innermost first, confirm to choose and then choose to manager, in the
        // reverse order of how the pages were opened.
        back(pages[0], pages[1]);
        back(manager, pages[0]);
        // All three pages have handed back their results, so the manager's "all" list should now
        // hold the new write-off.
        View all = page(manager, "\"state\":\"\"");
        TestServer.waitFor(() -> rows(all) == 1);
        assertEquals("待审核", text(row(all, R.id.rv_order_list, 0, R.id.tv_apply_state)));
        click(row(all, R.id.rv_order_list, 0, 0));
        return next(manager);
    }

    @Test
    public void writeOffIsSubmittedListedAndApproved() throws Exception {
        // 2 of M101 used
        finishedOrder("O1001", "\"materialCostList\":[{\"materialId\":\"M101\",\"amount\":2}]");
        FragmentActivity manager = open(MaterialWriteOffManagerFrg.class);
        FragmentActivity[] pages = chooseOrder(manager);
        FragmentActivity confirm = pages[1];
        View c = confirm.findViewById(android.R.id.content);
        // Two goods items are expected, a brand header and M101 with the 2 used on the order.
        TestServer.waitFor(() -> list(c, R.id.rv_goods_list).getAdapter().getItemCount() == 2);
        assertEquals(confirm.getString(R.string.meterial_apply_goods_num, "2"), text(row(c, R.id.rv_goods_list, 1, R.id.tv_apply_good_num)));
        // rows reads the confirm page's order list, which must hold just the one chosen order.
        assertEquals(1, rows(c));

        FragmentActivity detail = sendAndOpen(manager, pages);
        View d = detail.findViewById(android.R.id.content);
        // The detail has to show both the used goods and the order they came from.
        TestServer.waitFor(() -> list(d, R.id.rv_goods_list).getAdapter().getItemCount() == 2 && rows(d) == 1);

        JsonObject rec = TestServer.get().state().getAsJsonArray("materialRecords").get(0).getAsJsonObject();
        TestServer.get().approveMaterialRecord(rec.get("id").getAsString(), true, null);
        // Tab row 2 again opens the state 1 page, which must now list the approved write-off.
        click(row(manager.findViewById(R.id.rv_apply_state), R.id.rv_apply_state, 2, 0));
        View approved = page(manager, "\"state\":\"1\"");
        TestServer.waitFor(() -> rows(approved) == 1);
        assertEquals("已通过", text(row(approved, R.id.rv_order_list, 0, R.id.tv_apply_state)));
    }

    /** Waits until the page has closed its loading dialog. */
    private static void loaded(FragmentActivity page) {
        // The container's first fragment owns the loading dialog in its child fragment manager,
        // under the tag "loading".
        Fragment f = page.getSupportFragmentManager().getFragments().get(0);
        TestServer.waitFor(() -> f.getChildFragmentManager().findFragmentByTag("loading") == null);
    }

    @Test
    public void recordsWithoutGoodsOpenTheirDetails() throws Exception {
        // The order has only a custom cost and no material cost, so the write-off carries no goods
        // lines.
        finishedOrder("O1001", "\"customCostList\":[{\"name\":\"上门费\",\"price\":50,\"type\":\"服务费\"}]");
        FragmentActivity manager = open(MaterialWriteOffManagerFrg.class);
        FragmentActivity[] pages = chooseOrder(manager);
        // The confirm page has to finish loading with no goods before the write-off is sent.
        loaded(pages[1]);
        View d = sendAndOpen(manager, pages).findViewById(android.R.id.content);
        TestServer.waitFor(() -> rows(d) == 1);

        // an apply and a return whose goods lines the back office has dropped
        api("ssdf-els-goods/pmsEls/user/material/apply/userMaterialApply", "{\"materials\":[{\"id\":\"M101\",\"num\":1}]}");
        api("ssdf-els-goods/pmsEls/user/material/revert/userMaterialRevert", "{\"materials\":[{\"id\":\"M101\",\"num\":1}]}");
        // Empties the lines of every record, the write-off included, to test that each detail
        // still loads with no goods.
        for (JsonElement r : TestServer.get().state().getAsJsonArray("materialRecords")) r.getAsJsonObject().add("lines", new JsonArray());
        for (Class<?> kind : new Class<?>[]{MaterialApplyManagerFrg.class, MaterialReturnManagerFrg.class}) {
            FragmentActivity records = open(kind);
            View mine = page(records, "\"state\":\"\"");
            // Three records exist, yet each manager's "all" page must list exactly one, its own
            // kind.
            TestServer.waitFor(() -> rows(mine) == 1);
            click(row(mine, R.id.rv_order_list, 0, 0));
            // The check is that the detail's loading dialog closes, meaning the page loaded
            // without goods lines.
            loaded(next(records));
        }
    }

    @Test
    public void returnIsCappedAtTheHeldQuantityAndEmptyChoicesAreRefused() {
        // Opened from the application context, so it is never passed to back.
        NavigationUtil.startPage(App.getInstance(), ReturnMaterialGoodsFrg.class);
        FragmentActivity goods = next(App.getInstance());
        View root = goods.findViewById(android.R.id.content);
        click(goods.findViewById(R.id.tv_apply_commit));
        // An empty return has to be refused before any warehouse is chosen.
        says(goods.getString(R.string.material_return_null_goods));
        click(goods.findViewById(R.id.ll_apply_business));
        click(row(dialog(goods, "server_dialog"), R.id.rv_choose_values, 0, 0));
        TestServer.waitFor(() -> list(root, R.id.rv_goods_list).getAdapter().getItemCount() == 2);
        // 张师傅 holds 5 of M101: a sixth add is dropped, and a reduce at 0 too
        for (int i = 0; i < 6; i++) click(row(root, R.id.rv_goods_list, 1, R.id.iv_add));
        // Six adds leave the count at the held 5.
        assertEquals("5", text(row(root, R.id.rv_goods_list, 1, R.id.tv_good_num)));
        for (int i = 0; i < 6; i++) click(row(root, R.id.rv_goods_list, 1, R.id.iv_reduce));
        // Six reduces from 5 stop at 0 rather than going negative.
        assertEquals("0", text(row(root, R.id.rv_goods_list, 1, R.id.tv_good_num)));
        // The same refusal text is already the latest toast, so without a reset says would pass
        // before the new commit had any effect.
        ShadowToast.reset();
        click(goods.findViewById(R.id.tv_apply_commit));
        says(goods.getString(R.string.material_return_null_goods));

        NavigationUtil.startPage(App.getInstance(), MaterialWriteOffApplyFrg.class);
        FragmentActivity choose = next(App.getInstance());
        // With no order ticked, the choose button has to be refused.
        click(choose.findViewById(R.id.tv_meterial_write_off_choose));
        says(choose.getString(R.string.meterial_write_off_choose_null));
        // None of the refused attempts may have created a record, so the state still has no
        // materialRecords at all.
        assertEquals(null, TestServer.get().state().get("materialRecords"));
    }
}
