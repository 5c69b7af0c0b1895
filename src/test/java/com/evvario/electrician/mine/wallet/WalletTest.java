/*
 * Tests the wallet's deposit and bank card screens under Robolectric, using a freshly reset
 * TestServer and one logged-in electrician. Pages are reached from the mine tab through MineTest's
 * helpers. Pages started for a result are built by hand from the recorded intent, and their
 * results are passed back with receiveResult. Assertions compare the screen text with the server's
 * electrician record, which the first test also changes directly to mark the deposit paid.
 */
package com.evvario.electrician.mine.wallet;

import static com.evvario.electrician.mine.MineTest.clickRow;
import static com.evvario.electrician.mine.MineTest.clickSays;
import static com.evvario.electrician.mine.MineTest.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvario.electrician.MainAct;
import com.evvario.electrician.R;
import com.evvario.electrician.TestServer;
import com.evvario.electrician.mine.MineTest;
import com.lc.baselib.base.FragmentContainerAct;
import com.lc.baselib.pay.PayActivity;
import com.lc.baselib.view.WebViewDefAct;

import backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** 王师傅: a personal electrician whose deposit is unpaid. */
    private static final String PHONE = "13800000003";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void fresh() {
        // Resets the backend before logging in, so every test starts from the fixture state with
        // the same user signed in.
        TestServer.fresh();
        TestServer.login(PHONE);
    }

    /** The wallet page, reached from the mine tab. */
    private static FragmentActivity wallet() {
        MainAct main = MineTest.mineTab().get();
        // The wallet entry is part of the mine tab's layout; clicking it starts the wallet page,
        // which MineTest.next then builds.
        main.findViewById(R.id.ll_my_wallet).performClick();
        return MineTest.next(main);
    }

    /** The page started for a result, opened as the app opens it. */
    private static FragmentActivity forResult(ShadowActivity.IntentForResult started) {
        // Only builds and shows the page; sending its result back to the caller is left to the
        // test.
        return Robolectric.buildActivity(FragmentContainerAct.class, started.intent).setup().get();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void depositStaysUnpaidAfterPayAttemptUntilMarkedPaidThenOffersWithdrawal() {
        BackendServer server = TestServer.get();
        FragmentActivity wallet = wallet();
        wallet.findViewById(R.id.rl_earnest_money).performClick();
        FragmentActivity detail = MineTest.next(wallet);
        // The state text shows that the deposit detail has loaded from the server.
        TestServer.waitFor(() -> "状态：未缴纳".equals(text(detail, R.id.tv_deposit_state)));
        assertEquals("保证金 ¥500.00", text(detail, R.id.tv_deposit_tip));
        assertEquals("去缴纳", text(detail, R.id.tv_withdrawal));

        detail.findViewById(R.id.tv_withdrawal).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        FragmentActivity pay = forResult(started);
        assertEquals("¥500.00", text(pay, R.id.tv_pay_money));
        // Paying before the terms box is ticked only shows the terms prompt.
        clickSays(pay.findViewById(R.id.tv_pay), "请先阅读并同意《保证金充值说明》");

        TextView terms = pay.findViewById(R.id.tv_fwtk);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(WebViewDefAct.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("json_params").contains("file:///android_asset/h5/deposit_desc.html"));

        ((CheckBox) pay.findViewById(R.id.cb_gz)).setChecked(true);
        // Cleared so the wait below reacts only to the page that the pay click starts.
        shadowOf(pay).clearNextStartedActivities();
        pay.findViewById(R.id.tv_pay).performClick();
        TestServer.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent wxPay = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), wxPay.getComponent().getClassName());
        // PayActivity finishes at once here, and no payment result ever reaches the pay page.
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, wxPay).setup().get();
        assertTrue(payActivity.isFinishing());
        TestServer.waitFor(() -> true);
        // No WeChat app here: nothing answers, the page stays and the deposit stays unpaid.
        assertFalse(pay.isFinishing());
        assertEquals("未缴纳", server.electrician(PHONE).get("depositState").getAsString());

        // The server record is set to paid directly. Reopening the detail page then shows the paid
        // state and the refund action.
        server.markDepositPaid(PHONE);
        wallet.findViewById(R.id.rl_earnest_money).performClick();
        FragmentActivity paid = MineTest.next(wallet);
        TestServer.waitFor(() -> "状态：已缴纳".equals(text(paid, R.id.tv_deposit_state)));
        assertEquals("申请退还", text(paid, R.id.tv_withdrawal));
        paid.findViewById(R.id.tv_withdrawal).performClick();
        // The refund action asks before calling, and confirming it starts a dial intent rather
        // than a call.
        dialogView(paid, "call_dialog").findViewById(R.id.dialog_button2).performClick();
        Intent dial = shadowOf(paid).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /**
     * The add-card page rejects the card field until a bank is chosen, and the number dialog
     * rejects an empty number. A saved card is shown in groups of four digits, and deleting it
     * removes bankCard from the server record.
     */
    @Test
    public void bankCardAddedWithNumberCheckThenDeleted() {
        BackendServer server = TestServer.get();
        FragmentActivity wallet = wallet();
        wallet.findViewById(R.id.rl_bank_card).performClick();
        FragmentActivity cards = MineTest.next(wallet);
        TestServer.waitFor(() -> cards.findViewById(R.id.ll_no_card).getVisibility() == View.VISIBLE);

        cards.findViewById(R.id.tv_add_card).performClick();
        ShadowActivity.IntentForResult started = shadowOf(cards).getNextStartedActivityForResult();
        FragmentActivity add = forResult(started);
        clickSays(add.findViewById(R.id.rl_bank_card), "请先选择银行");
        add.findViewById(R.id.rl_bank_type).performClick();
        // Row 1 of the choice dialog is the second entry in its list of banks.
        clickRow(dialogView(add, "server_dialog").findViewById(R.id.rv_choose_values), 1);
        assertEquals("中国建设银行", text(add, R.id.tv_bank_type));

        add.findViewById(R.id.rl_bank_card).performClick();
        View input = dialogView(add, "card_input");
        // Moving the clock a second ahead before each dialog click keeps the clicks apart, because
        // the app drops taps that come closer than 500 ms.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        clickSays(input.findViewById(R.id.dialog_button2), "请输入银行卡号");
        ((EditText) input.findViewById(R.id.et_card_num)).setText("6222021234567890");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        input.findViewById(R.id.dialog_button2).performClick();
        TestServer.waitFor(add::isFinishing);
        // The card reaches the server before the add page closes, so it can be checked before the
        // result goes back.
        assertEquals("6222021234567890", server.electrician(PHONE).getAsJsonObject("bankCard").get("cardNo").getAsString());

        // The card list is checked only after the add page's result has been delivered to it by
        // hand.
        shadowOf(cards).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The sixteen digits are shown as four groups of four, separated by spaces.
        TestServer.waitFor(() -> "6222 0212 3456 7890".equals(text(cards, R.id.tv_card)));
        assertEquals("中国建设银行", text(cards, R.id.tv_card_type));

        cards.findViewById(R.id.tv_delete_card).performClick();
        dialogView(cards, "call_dialog").findViewById(R.id.dialog_button2).performClick();
        TestServer.waitFor(() -> cards.findViewById(R.id.ll_no_card).getVisibility() == View.VISIBLE);
        // After the delete, the server record has no bankCard field at all.
        assertNull(server.electrician(PHONE).get("bankCard"));
    }
}
