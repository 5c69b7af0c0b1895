/*
 * Drives the points screens end to end under Robolectric against a backend that TestServer resets
 * for each test. Pages are opened as the app opens them, and taps and waits act as the user. The
 * assertions compare what the screens show with the server's stored JSON state. The helpers chain
 * together: open and next build a FragmentContainerAct from the intent the previous screen
 * started, row finds a list row by its text and scrolls until that row is bound, and forResult
 * carries a child page's result back by hand. Each test logs in before any page opens, and helpers
 * that wait for a fixed balance assume the fixture balances.
 */
package com.evvario.electrician.mine.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.util.NavigationUtil;
import com.lc.baselib.util.StorageUtils;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 19: points summary, goods exchange, points orders, addresses, rank lists, records, promotion. */
@RunWith(RobolectricTestRunner.class)
public class IntegralTest {

    /**
     * Replaced by TestServer.fresh() before every test, so the state read by points, pointsOrder
     * and pointsOrderCount never carries over from another test.
     */
    private BackendServer server;

    @BeforeClass
    public static void startServer() {
        // Starts the shared backend once for the class; fresh() below then resets its state before
        // each test.
        TestServer.get();
    }

    @Before
    public void fresh() throws Exception {
        server = TestServer.fresh();
    }

    // ---- helpers: pages as the app opens them ----

    private static FragmentActivity start(Intent intent) {
        assertNotNull("no page started", intent);
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // and has begun loading before the test looks at any view.
        return Robolectric.buildActivity(FragmentContainerAct.class, intent).setup().get();
    }

    /** The page opened through NavigationUtil, as the mine tab opens it. */
    private static FragmentActivity open(Class<?> page) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so that the intent read below is the one this call started, not one left
        // queued by an earlier step.
        shadowOf(app).clearNextStartedActivities();
        NavigationUtil.startPage(app, page, null);
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static FragmentActivity next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    private interface PageSteps {
        void run(FragmentActivity page);
    }

    /** Runs the page that {@code from} started for a result and hands its result back to {@code from}. */
    private static void forResult(Activity from, PageSteps steps) {
        // Robolectric only records the request, so nothing builds the child page or delivers its
        // result unless this helper does it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no page started for a result", started);
        FragmentActivity page = start(started.intent);
        steps.run(page);
        // Waits for the child page to call finish, because only then are its result code and
        // result intent settled.
        TestServer.waitFor(page::isFinishing);
        // Hands the child's result to from's onActivityResult; without this step the calling page
        // never sees the saved data.
        shadowOf(from).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        TestServer.waitFor(() -> true);
    }

    /** A user's tap, a moment after the last one (the app drops taps closer than 500 ms). */
    private static void tap(View v) {
        // Moving the main looper clock a full second ahead keeps every tap more than 500 ms after
        // the previous one, so the app's repeat filter never drops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns false when the view has no click listener, so this assertion fails
        // on a tap that reaches nothing.
        assertTrue(v.performClick());
        TestServer.waitFor(() -> true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitText(View root, int id, String expected) {
        // Checks for the view first, because the id may sit in a list header or dialog that is not
        // inflated yet.
        TestServer.waitFor(() -> root.findViewById(id) != null && expected.equals(text(root, id)));
    }

    /** All views with the id under root (e.g. the list of each tab page). */
    private static List<View> all(View root, int id, List<View> out) {
        // Walks the tree depth-first in child order, so when both pages of a pager are attached,
        // the first list found belongs to the first tab.
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), id, out);
        }
        return out;
    }

    private static boolean shows(View root, String text) {
        // Matches the whole text exactly, never a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The row of the list that shows the text, scrolled into view. */
    private static View row(RecyclerView list, String text) {
        // Single-element arrays let the polling lambda hand its result out and keep its scroll
        // position from one poll to the next.
        View[] found = {null};
        int[] next = {0};
        TestServer.waitFor(() -> {
            // Only bound children are checked, so a row that is off screen stays unseen until
            // scrolling brings it in.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            int n = list.getAdapter().getItemCount();
            // Scrolls to positions 0, 1, 2 and so on, wrapping at the item count, so every row
            // gets bound in turn; with 5 items the sixth poll goes back to 0. While the list is
            // still empty, the poll only waits.
            if (n > 0) list.scrollToPosition(next[0]++ % n);
            return false;
        });
        return found[0];
    }

    private static void clickRow(RecyclerView list, String text) {
        tap(row(list, text));
    }

    private static View dialogView(FragmentActivity act, String tag) {
        // Waits for both the fragment and its view, because the tag can be found before the
        // dialog's view exists.
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void toast(String expected) {
        // Compares only the latest toast, so an earlier toast with the same text would also pass;
        // tests reset ShadowToast where this matters.
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int points(String phone) {
        // Reads the balance from the server's electrician record, not from the screen.
        return server.electrician(phone).get("integral").getAsInt();
    }

    private JsonObject pointsOrder(String id) {
        // Searches the stored points orders one by one for the id and falls through to null when
        // none matches.
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("pointsOrders")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The points page with its header and goods loaded. */
    private static FragmentActivity pointsPage(String points) {
        FragmentActivity act = open(MyIntegralPageFrg.class);
        // The wait proves that the header has loaded and also checks the expected balance.
        waitText(act.getWindow().getDecorView(), R.id.tv_my_integral, points);
        RecyclerView goods = act.findViewById(R.id.rv_exchange_goods_list);
        // Waiting for a known goods row makes sure the goods list has loaded before callers tap
        // into it.
        row(goods, "电工工具套装");
        // Finding the row may have scrolled the header away.
        goods.scrollToPosition(0);
        // The order link lives in the header, so it is found again only after position 0 has been
        // bound again.
        TestServer.waitFor(() -> act.findViewById(R.id.tv_exchange_order) != null);
        return act;
    }

    /** Taps the exchange button of the goods row and returns the exchange page. */
    private static FragmentActivity exchangePage(FragmentActivity pointsPage, String goods) {
        // The exchange button sits inside the goods row; a tap on the row itself would not reach
        // it.
        tap(row(pointsPage.findViewById(R.id.rv_exchange_goods_list), goods).findViewById(R.id.tv_exchange));
        return next(pointsPage);
    }

    /** Exchanges the goods with the default address through the app and returns the success page. */
    private FragmentActivity exchange(String goods) {
        // The first account starts at 1200 points and already has an address, which the exchange
        // page shows filled in.
        FragmentActivity page = exchangePage(pointsPage("1200"), goods);
        waitText(page.getWindow().getDecorView(), R.id.tv_consignee_name, "张师傅");
        // Cleared so the wait below ends only on the page that the exchange tap starts.
        shadowOf(page).clearNextStartedActivities();
        tap(page.findViewById(R.id.tv_exchange_goods));
        TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // A placed order both closes the exchange page and starts the success page, and both are
        // checked here.
        assertTrue(page.isFinishing());
        return next(page);
    }

    /** Opens the points orders from the points page header, then the order of the tab "全部" in the state. */
    private static FragmentActivity orderFromList(String state) {
        // Expects a balance of 700, so this only works after one 500-point exchange from 1200.
        FragmentActivity points = pointsPage("700");
        tap(points.findViewById(R.id.tv_exchange_order));
        FragmentActivity orders = next(points);
        // The row is matched by its state label, so that label has to be unique among the listed
        // orders.
        clickRow(orders.findViewById(R.id.rv_order_list), state);
        return next(orders);
    }

    private int pointsOrderCount() {
        com.google.gson.JsonArray orders = server.state().getAsJsonArray("pointsOrders");
        // Before any order exists the state may hold no pointsOrders array at all, which counts as
        // 0.
        return orders == null ? 0 : orders.size();
    }

    // ---- jobs ----

    @Test
    public void exchangeGoodsWithDefaultAddressOpensItsOrder() {
        // Worked numbers: 1200 - 500 leaves 700 points, and the stock of the first pointsGoods
        // entry, the goods just exchanged, drops from 10 to 9.
        TestServer.login("13800000001");
        FragmentActivity suc = exchange("电工工具套装");
        assertEquals(700, points("13800000001"));
        tap(suc.findViewById(R.id.tv_go_integral_order));
        FragmentActivity detail = next(suc);
        View v = detail.getWindow().getDecorView();
        waitText(v, R.id.tv_order_state, "待发货");
        assertEquals("电工工具套装", text(v, R.id.tv_goods_name));
        assertEquals("北京市东城区东长安街1号", text(v, R.id.tv_consignee_addr));
        assertEquals("500积分", text(v, R.id.tv_order_pay_price));
        assertEquals("取消订单", text(v, R.id.tv_action_2));
        JsonObject goods = server.state().getAsJsonArray("pointsGoods").get(0).getAsJsonObject();
        assertEquals(9, goods.get("stock").getAsInt());
    }

    /**
     * Cancelling undoes both sides of the exchange: the balance goes from 700 back to 1200, the
     * stock goes from 9 back to 10, and the cancel action is hidden.
     */
    @Test
    public void cancelPointsOrderRefundsPoints() {
        TestServer.login("13800000001");
        exchange("电工工具套装");
        FragmentActivity detail = orderFromList("待发货");
        View v = detail.getWindow().getDecorView();
        waitText(v, R.id.tv_action_2, "取消订单");
        tap(v.findViewById(R.id.tv_action_2));
        // The confirmation dialog is found by its fragment tag, and its second button carries on
        // with the cancel.
        tap(dialogView(detail, "cancel").findViewById(R.id.dialog_button2));
        toast("订单已取消，积分已退回");
        waitText(v, R.id.tv_order_state, "已取消");
        assertEquals(View.GONE, v.findViewById(R.id.tv_action_2).getVisibility());
        assertEquals(1200, points("13800000001"));
        assertEquals(10, server.state().getAsJsonArray("pointsGoods").get(0).getAsJsonObject().get("stock").getAsInt());
    }

    /**
     * Receipt can be confirmed only after the server marks the order shipped. Confirming sets the
     * status to FINISH and leaves the balance at 700, because the points were spent at exchange
     * time.
     */
    @Test
    public void confirmReceiptAfterTheBackOfficeShips() {
        TestServer.login("13800000001");
        exchange("电工工具套装");
        // Index 0 is the order just placed, since the store has no points orders after fresh().
        String id = server.state().getAsJsonArray("pointsOrders").get(0).getAsJsonObject().get("id").getAsString();
        server.shipPointsOrder(id);
        FragmentActivity detail = orderFromList("已发货");
        View v = detail.getWindow().getDecorView();
        waitText(v, R.id.tv_action_2, "确认收货");
        tap(v.findViewById(R.id.tv_action_2));
        tap(dialogView(detail, "receipt").findViewById(R.id.dialog_button2));
        toast("已确认收货");
        waitText(v, R.id.tv_order_state, "已收货");
        assertEquals("FINISH", pointsOrder(id).get("status").getAsString());
        assertEquals(700, points("13800000001"));
    }

    /**
     * The second account has 800 points and no address, so the exchange page shows the empty
     * address block. The test adds an address and then edits it, each through a page started for a
     * result.
     */
    @Test
    public void addAddressWithAreaThenEditIt() {
        TestServer.login("13800000002");
        FragmentActivity page = exchangePage(pointsPage("800"), "电工工具套装");
        View v = page.getWindow().getDecorView();
        TestServer.waitFor(() -> v.findViewById(R.id.ll_consignee_info_null).getVisibility() == View.VISIBLE);
        tap(v.findViewById(R.id.ll_consignee_info_null));
        forResult(page, add -> {
            ((EditText) add.findViewById(R.id.et_consignee_name)).setText("李师傅");
            ((EditText) add.findViewById(R.id.et_consignee_mobile)).setText("13800000002");
            ((EditText) add.findViewById(R.id.et_consignee_adder)).setText("西大街3号");
            tap(add.findViewById(R.id.ll_consignee_addr_area));
            // The area dialog lists one level at a time, and three taps pick the three levels that
            // are joined into the area text.
            RecyclerView areas = dialogView(add, "choose_area").findViewById(R.id.rv_area_list);
            clickRow(areas, "北京");
            clickRow(areas, "北京市");
            clickRow(areas, "西城区");
            waitText(add.getWindow().getDecorView(), R.id.tv_consignee_addr_area, "北京市西城区");
            tap(add.findViewById(R.id.tv_commit));
            toast("保存成功");
        });
        // The exchange page shows the area and the street joined with no separator between them.
        waitText(v, R.id.tv_consignee_addr, "北京市西城区西大街3号");
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_consignee_info).getVisibility());

        tap(v.findViewById(R.id.rl_consignee_info));
        RecyclerView list = dialogView(page, "choose_address").findViewById(R.id.rv_address_list);
        // The edit button sits inside the address row of the choose-address dialog.
        tap(row(list, "李师傅").findViewById(R.id.tv_edit_address));
        forResult(page, edit -> {
            waitText(edit.getWindow().getDecorView(), R.id.et_consignee_name, "李师傅");
            ((EditText) edit.findViewById(R.id.et_consignee_name)).setText("李四");
            tap(edit.findViewById(R.id.tv_commit));
        });
        // The dialog's list has to show the new name as well as the page, so it is refreshed after
        // the edit result comes back.
        row(list, "李四");
        waitText(v, R.id.tv_consignee_name, "李四");
        // The new address is stored at index 2, after the two entries that are already in the
        // state.
        JsonObject saved = server.state().getAsJsonArray("addresses").get(2).getAsJsonObject();
        assertEquals("李四", saved.get("name").getAsString());
        assertEquals("北京市西城区", saved.get("area").getAsString());
    }

    /**
     * The rank page has two tabs, the city list and the county list. Both lists stay attached in
     * the pager, so all() finds two lists and returns them in tab order.
     */
    @Test
    public void rankListsByCityAndCounty() {
        TestServer.login("13800000001");
        FragmentActivity points = pointsPage("1200");
        View head = points.getWindow().getDecorView();
        waitText(head, R.id.tv_rank, "本月排名：第1名");
        tap(head.findViewById(R.id.ll_rank_area));
        FragmentActivity rank = next(points);
        ViewPager pager = rank.findViewById(R.id.rank_field_view_pager);
        // Waits until both pages exist before reading the second page's title.
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("玄武区排行", pager.getAdapter().getPageTitle(1).toString());
        TestServer.waitFor(() -> all(rank.getWindow().getDecorView(), R.id.rv_rank_list, new ArrayList<>()).size() == 2);
        List<View> lists = all(rank.getWindow().getDecorView(), R.id.rv_rank_list, new ArrayList<>());
        RecyclerView city = (RecyclerView) lists.get(0), county = (RecyclerView) lists.get(1);
        assertEquals("800", ((TextView) row(city, "李师傅").findViewById(R.id.tv_integral)).getText().toString());
        // Rank and points are separate text views in each rank row.
        assertEquals("2", ((TextView) row(county, "王师傅").findViewById(R.id.tv_integral_rank)).getText().toString());
        assertEquals(2, ((BaseQuickAdapter) county.getAdapter()).getData().size());
        waitText(rank.getWindow().getDecorView(), R.id.tv_my_integral_rank, "1");
    }

    /**
     * The star rank page also holds two lists. For the third account, the first list shows no rank
     * and the second shows rank 2.
     */
    @Test
    public void starRankListsByOrdersAndPromotion() {
        TestServer.login("13800000003");
        FragmentActivity rank = open(ElectricaionStarRankPageFrg.class);
        TestServer.waitFor(() -> all(rank.getWindow().getDecorView(), R.id.rv_rank_list, new ArrayList<>()).size() == 2);
        // The views are collected once, and the wait below reads the text of those same two views
        // again until both match.
        List<View> ranks = all(rank.getWindow().getDecorView(), R.id.tv_my_integral_rank, new ArrayList<>());
        TestServer.waitFor(() -> "暂无".equals(((TextView) ranks.get(0)).getText().toString())
                && "2".equals(((TextView) ranks.get(1)).getText().toString()));
        RecyclerView promotion = (RecyclerView) all(rank.getWindow().getDecorView(), R.id.rv_rank_list, new ArrayList<>()).get(1);
        assertEquals("2", ((TextView) row(promotion, "张师傅").findViewById(R.id.tv_integral)).getText().toString());
        assertEquals("南京市玄武区", ((TextView) row(promotion, "王师傅").findViewById(R.id.tv_rank_area)).getText().toString());
    }

    /**
     * After one exchange the records page splits its records into an income list and a spent list.
     * Picking a record type then narrows the income list to 2 entries.
     */
    @Test
    public void pointsDetailRecordsByType() {
        TestServer.login("13800000001");
        exchange("电工工具套装");
        FragmentActivity points = pointsPage("700");
        tap(points.findViewById(R.id.ll_my_integral));
        FragmentActivity detail = next(points);
        waitText(detail.getWindow().getDecorView(), R.id.tv_my_integral, "700");
        TestServer.waitFor(() -> all(detail.getWindow().getDecorView(), R.id.rv_records_list, new ArrayList<>()).size() == 2);
        List<View> lists = all(detail.getWindow().getDecorView(), R.id.rv_records_list, new ArrayList<>());
        RecyclerView income = (RecyclerView) lists.get(0), spent = (RecyclerView) lists.get(1);
        row(income, "孙先生工单完成奖励");
        // The spent record shows the 500 points of the exchange as -500.
        assertEquals("-500", ((TextView) row(spent, "兑换电工工具套装").findViewById(R.id.tv_record_integral)).getText().toString());
        // The type filter is a list of its own, and the tap has to land on the name view inside
        // its row.
        tap(row(detail.findViewById(R.id.rv_records_type), "注册获取").findViewById(R.id.tv_record_type_name));
        TestServer.waitFor(() -> ((BaseQuickAdapter) income.getAdapter()).getData().size() == 2);
        assertEquals("+200", ((TextView) row(income, "钱女士邀请注册").findViewById(R.id.tv_record_integral)).getText().toString());
    }

    /**
     * WeChat is not installed here, so both share buttons only show a toast. The poster image in
     * the cache folder is checked afterwards, and it must be 184 pixels wide.
     */
    @Test
    public void promotionRecordsShareAndPoster() {
        TestServer.login("13800000001");
        FragmentActivity points = pointsPage("1200");
        tap(points.findViewById(R.id.ll_my_integral_tg));
        FragmentActivity extend = next(points);
        View v = extend.getWindow().getDecorView();
        waitText(v, R.id.tv_my_integral, "1200");
        row((RecyclerView) all(v, R.id.rv_records_list, new ArrayList<>()).get(0), "赵先生邀请注册");

        tap(v.findViewById(R.id.tv_share_to_wx));
        toast("请先安装微信");
        // Reset so that the second check cannot pass on the toast left by the first button.
        ShadowToast.reset();
        tap(v.findViewById(R.id.tv_share_to_friends));
        toast("请先安装微信");
        File poster = new File(StorageUtils.getDir(extend, "cache"), "share_1001_code.jpg");
        assertTrue(poster.exists());
        assertEquals(184, BitmapFactory.decodeFile(poster.getPath()).getWidth());
    }

    // ---- rules ----

    @Test
    public void tooFewPointsIsRefused() {
        // The third account has 300 points, below the 500 these goods cost. The exchange is
        // refused without starting a page, spending points or creating an order.
        TestServer.login("13800000003");
        FragmentActivity page = exchangePage(pointsPage("300"), "电工工具套装");
        waitText(page.getWindow().getDecorView(), R.id.tv_consignee_name, "王师傅");
        tap(page.findViewById(R.id.tv_exchange_goods));
        toast("积分不足");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(300, points("13800000003"));
        assertEquals(0, pointsOrderCount());
    }

    @Test
    public void soldOutGoodsDoNotOpen() {
        // Sold-out goods show a different label on the exchange button.
        TestServer.login("13800000001");
        FragmentActivity points = pointsPage("1200");
        View soldOut = row(points.findViewById(R.id.rv_exchange_goods_list), "绝缘手套").findViewById(R.id.tv_exchange);
        assertEquals("已抢完", ((TextView) soldOut).getText().toString());
        // tap still asserts that a click listener exists; for sold-out goods that listener starts
        // no page.
        tap(soldOut);
        assertNull(shadowOf(points).getNextStartedActivity());
    }
}
