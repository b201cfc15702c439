/*
 * Drives the app's credit, gift and payment screens under Robolectric against an in-process
 * backend whose State each test seeds, changes and then inspects. Each test signs a phone number
 * in, opens an activity or dialog, and clicks views by id. It then waits for the server's answer,
 * either by polling with waitFor or by idling the main looper, and asserts on the visible text and
 * on backend balances, reports and transactions. Expected texts come from the Language strings
 * rather than literals, so assertions track whatever the screens actually render. The backend is
 * restarted before every test, so changes to credit, codes or stock made in one test are not seen
 * by the next.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talmetec.teleyare.activities.AccountActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.GiftActivity;
import com.talmetec.teleyare.activities.LastCouponsActivity;
import com.talmetec.teleyare.activities.OnlineAndUssdPayActivity;
import com.talmetec.teleyare.activities.TurnoverActivity;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 13-19: credit, gifts and payments, driven from the screens a signed-in user opens. */
public class CreditJobsTest extends AppTestBase {
    /**
     * Both numbers are looked up in the backend by user(), so tests can read and overwrite the
     * balances of the paying side and the earning side directly.
     */
    static final String CUSTOMER = "09120000001", EXPERT = "09121111111";

    /** A fresh backend for each test: credit, codes and sign-in limits don't carry over. */
    @Before
    public void freshBackend() throws Exception {
        // Stopping before starting means even the first test of the class gets a newly started
        // backend, not one left running by an earlier class.
        stopBackend();
        startBackend();
    }

    static String text(String key) {
        // Reads through the application's Language instance, so a comparison matches the exact
        // string the screen shows, format placeholders included.
        return Language.getInstance(RuntimeEnvironment.getApplication()).getText(key);
    }

    static State.User user(String mobile) {
        // Returns the backend's live record, so a test can assert on fields and also set fields
        // such as credit or referCoupon before driving the UI.
        return backend.state().byPhone(mobile);
    }

    /** Signs in and opens the account screen (drawer → account). */
    static AccountActivity account(String mobile) throws Exception {
        // Signing in first matters because the activity reads the signed-in user while it is
        // created; setup() then takes it through to a resumed, visible state.
        signIn(mobile);
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /** Lets the app's delayed steps (progress dialogs of one second) run. */
    static void settle() {
        // Idling two seconds of looper time covers the one-second delays with a margin, without
        // any real sleep.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The dialog shown last that is still up. */
    static Dialog dialog() {
        // Flushing pending posts first makes sure a dialog that is about to be shown is already
        // registered.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the newest entry backwards, because dismissed dialogs stay in the shown list;
        // null comes back when none is still up.
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).isShowing()) return all.get(i);
        return null;
    }

    static List<String> shown(Dialog d) {
        // Idling lets any text set by a pending callback reach the views before the window's texts
        // are collected.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return texts(d.getWindow().getDecorView());
    }

    static List<String> shown(Activity a) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return texts(a.getWindow().getDecorView());
    }

    /** Types the 16 digits into the four boxes of a card dialog, 4 each. */
    static void enterCard(Dialog d, String digits) {
        int[] ids = {R.id.edtCode, R.id.edtCode1, R.id.edtCode2, R.id.edtCode3};
        for (int i = 0; i < 4; i++)
            ((EditText) d.findViewById(ids[i])).setText(digits.substring(Math.min(digits.length(), 4 * i), Math.min(digits.length(), 4 * i + 4)));
    }

    static Intent started(Activity a) {
        // Each call removes the intent it returns, so consecutive calls see consecutive launches.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Sends the card dialog once the last message has gone, and waits for the server's answer. */
    static void submitCard(Dialog card) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        card.findViewById(R.id.btnSubmit).performClick();
        // The newest dialog right after the click is taken to be the progress dialog; once it
        // closes, the server's answer has been applied to the card dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void chargeCardIsRefusedUntilValidAndOnlinePaymentOpensThePaymentPage() throws Exception {
        signIn(CUSTOMER);
        // The charge item in the drawer opens a chooser dialog whose buttons lead either to online
        // payment or to card entry.
        com.talmetec.teleyare.activities.MainActivity account = AccountJobsTest.main();
        AccountJobsTest.drawer(account, R.id.nav_account_charge);
        dialog().findViewById(R.id.btnCharge).performClick();
        OnlineAndUssdPayActivity pay = next(account, OnlineAndUssdPayActivity.class);
        pay.findViewById(R.id.btnOnlinePay).performClick();
        // With no amount typed, the online button only shows invalid_amount and starts nothing.
        assertTrue(shown(pay).contains(text("invalid_amount")));
        ((EditText) pay.findViewById(R.id.etAmount)).setText("20000");
        pay.findViewById(R.id.btnOnlinePay).performClick();
        // The page URL carries the customer's uuid, the typed amount and coupon_id 0, because no
        // coupon takes part.
        assertEquals("http://core.app.example/mobileBuyCharge?cuuid=cu1fffffffffffffffff&amount=20000&coupon_id=0", started(pay).getDataString());

        AccountJobsTest.drawer(account, R.id.nav_account_charge);
        dialog().findViewById(R.id.btnCard).performClick();
        settle();
        Dialog card = dialog();
        enterCard(card, "12345678");
        // Eight digits are refused at once, with no progress dialog, so the assertion can follow
        // the click directly.
        card.findViewById(R.id.btnSubmit).performClick();
        assertTrue(shown(card).contains(text("charge_code_is_invalid")));
        enterCard(card, "1111222233334444");
        // A full sixteen-digit code unknown to the backend goes to the server and is refused
        // there, and the balance stays 0.
        submitCard(card);
        assertTrue(shown(card).contains(text("charge_code_is_invalid")));
        assertEquals(0, user(CUSTOMER).credit);

        // Registering the same code lets the unchanged, still-open dialog succeed on resubmission;
        // the card's value of 5000 is credited.
        backend.state().chargeCards.put("1111222233334444", 5000L);
        submitCard(card);
        assertFalse(card.isShowing());
        assertTrue(shown(dialog()).contains(String.format(text("format_added_to_your_account"), 5000)));
        assertEquals(5000, user(CUSTOMER).credit);
        AccountJobsTest.drawer(account, R.id.nav_account_charge);
        dialog().findViewById(R.id.btnCard).performClick();
        settle();
        Dialog reused = dialog();
        // Entering the already spent code in a new dialog is refused, so a card can be redeemed
        // once only and the balance stays at 5000.
        enterCard(reused, "1111222233334444");
        submitCard(reused);
        assertTrue(shown(reused).contains(text("charge_code_is_invalid")));
        assertEquals(5000, user(CUSTOMER).credit);
    }

    @Test
    public void giftCodeAddsCreditAndADiscountCouponOpensThePaymentPage() throws Exception {
        AccountActivity account = account(CUSTOMER);
        // The gift screen is started by intent from the account screen; next() builds the activity
        // for the intent that was sent.
        GiftActivity.startGiftFragment(account);
        GiftActivity gift = next(account, GiftActivity.class);
        ((EditText) gift.findViewById(R.id.edtGiftCode)).setText("WELCOME");
        gift.findViewById(R.id.btnSend).performClick();
        // The answer arrives asynchronously, so the test polls the screen until the refusal text
        // appears.
        waitFor(() -> shown(gift).contains(text("charge_code_is_invalid")));
        backend.state().giftCodes.put("WELCOME", 3000L);
        // The same click succeeds once WELCOME is registered with 3000, which is added to the
        // balance.
        gift.findViewById(R.id.btnSend).performClick();
        waitFor(() -> shown(gift).contains(String.format(text("add_gift_success"), 3000)));
        assertEquals(3000, user(CUSTOMER).credit);

        backend.state().discountCoupons.put("OFF20", new long[]{10000, 10000, 20});
        ((EditText) gift.findViewById(R.id.edtGiftCode)).setText("OFF20");
        gift.findViewById(R.id.btnSend).performClick();
        // The expected 8000 equals the 10000 in the coupon entry less 20 percent.
        waitFor(() -> shown(gift).contains(String.format(text("amount_payable"), 8000)));
        gift.findViewById(R.id.btnPayment).performClick();
        Intent page = started(gift);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The test expects the coupon id in the URL to be the code's String hashCode masked to its
        // low 16 bits.
        assertTrue(page.getDataString().contains("mobileBuyCharge?cuuid=cu1fffffffffffffffff&amount=10000&coupon_id=" + ("OFF20".hashCode() & 0xffff)));
        // Opening the payment page leaves the balance unchanged at the 3000 from the gift code.
        assertEquals(3000, user(CUSTOMER).credit);

        Shadows.shadowOf(gift).clickMenuItem(R.id.action_last_coupon);
        LastCouponsActivity last = next(gift, LastCouponsActivity.class);
        // The history list must show the redeemed gift code and its value, which only the earlier
        // WELCOME redemption provides.
        waitFor(() -> shown(last).contains(String.format(text("gift_code"), 3000)) && shown(last).contains("WELCOME"));
    }

    @Test
    public void referralCodeIsFetchedOnceThenCachedAndShared() throws Exception {
        AccountActivity account = account(CUSTOMER);
        GiftActivity.startViewGiftFragment(account);
        GiftActivity view = next(account, GiftActivity.class);
        // The referral code is fetched in the background and cached in Social; a non-empty cached
        // code marks that the fetch is done.
        waitFor(() -> !Social.getInstance(view).getGiftCode().isEmpty());
        // The screen shows the code parsed as an int and printed back, so leading zeros drop:
        // "012345" would show as "12345".
        String code = user(CUSTOMER).referCoupon, shownCode = String.format("%d", Integer.parseInt(code));
        assertEquals(code, Social.getInstance(view).getGiftCode());
        // Changing the backend's code after the first fetch checks the cache: the second screen
        // must still show the first code.
        user(CUSTOMER).referCoupon = "777777";
        GiftActivity.startViewGiftFragment(account);
        GiftActivity again = next(account, GiftActivity.class);
        settle();
        assertTrue(shown(view).contains(shownCode));
        assertTrue(shown(again).contains(shownCode));

        String message = String.format(text("gift_share_message"), Integer.parseInt(code));
        again.findViewById(R.id.imgShare).performClick();
        // Share and email go through a chooser, so the message sits inside the wrapped intent
        // under EXTRA_INTENT.
        assertEquals(message, started(again).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        again.findViewById(R.id.imgSms).performClick();
        Intent sms = started(again);
        // SMS is sent as an sms: URI with the message in the sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));
        again.findViewById(R.id.imgEmail).performClick();
        assertEquals(message, started(again).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        again.findViewById(R.id.imgTelegram).performClick();
        // The fourth target app is not installed in the test environment, so a toast is expected
        // instead of a launch.
        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moneyBackIsRefusedWithoutCreditAndRecordedWithIt() throws Exception {
        AccountActivity account = account(CUSTOMER);
        // Zero credit comes first and is refused, 4000 second and accepted, so the dialog still
        // showing at the end is the accepted answer.
        for (long credit : new long[]{0, 4000}) {
            user(CUSTOMER).credit = credit;
            account.findViewById(R.id.btnAccountCharge).performClick();
            dialog().findViewById(R.id.btnBackMoney).performClick();
            Dialog form = dialog();
            enterCard(form, "6037991234567890");
            ((EditText) form.findViewById(R.id.edtCardOwner)).setText("Ali Rezaei");
            ((EditText) form.findViewById(R.id.edtMessage)).setText("refund please");
            form.findViewById(R.id.btnSend).performClick();
            // The form closes in both passes once the server has answered.
            waitFor(() -> !form.isShowing());
        }
        settle();
        // The refusal dialog is searched among all dialogs ever shown, because by now it is no
        // longer the newest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> shown(d).contains(text("CUSTOMER_CREDIT_IS_LOW"))));
        assertTrue(shown(dialog()).contains(text("submit_money_back_message")));
        State.Report refund = backend.state().reports.get(backend.state().reports.size() - 1);
        assertEquals("refund", refund.kind);
        // The report holds the three typed values, with the card number joined back from its four
        // boxes.
        assertEquals(Map.of("description", "refund please", "card_number", "6037991234567890", "card_owner", "Ali Rezaei"), refund.fields);
    }

    @Test
    public void turnoverShowsCreditAndTransactions() throws Exception {
        // credit() sets the balance and also records a transaction labelled charge_card, which the
        // turnover list renders through that format.
        backend.state().credit(user(CUSTOMER), 7000, "charge_card");
        AccountActivity account = account(CUSTOMER);
        account.findViewById(R.id.btnAccountTurnover).performClick();
        TurnoverActivity turnover = next(account, TurnoverActivity.class);
        waitFor(() -> shown(turnover).contains(String.format(text("charge_card"), 7000)));
        assertTrue(shown(turnover).contains(String.format(text("format_d_dollar"), 7000)));
        // The payout button is hidden for a customer; the expert test shows it in use.
        assertEquals(View.GONE, turnover.findViewById(R.id.btnPonyRequest).getVisibility());
    }

    @Test
    public void expertAsksForAPayoutToABankCard() throws Exception {
        // The expert starts with 9000, which the first payout below must take in full.
        backend.state().credit(user(EXPERT), 9000, "product_sale");
        AccountActivity account = account(EXPERT);
        account.findViewById(R.id.btnAccountTurnover).performClick();
        TurnoverActivity turnover = next(account, TurnoverActivity.class);
        turnover.findViewById(R.id.btnPonyRequest).performClick();
        Dialog undecided = dialog();
        Spinner choices = undecided.findViewById(R.id.sprCardNumber);
        // The card list arrives from the server, so the spinner's adapter is null until then.
        waitFor(() -> choices.getAdapter() != null);
        for (int position : new int[]{1, 0}) {
            // Selecting card 1 and then 0 leaves the placeholder at position 0 chosen, so the send
            // below is refused at once with a toast.
            choices.setSelection(position);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        undecided.findViewById(R.id.btnSend).performClick();
        assertEquals(text("select_card_number"), ShadowToast.getTextOfLatestToast());
        undecided.findViewById(R.id.btnCancel).performClick();
        // The first request pays out all 9000; the second finds the balance at 0 and gets
        // CUSTOMER_CREDIT_IS_LOW.
        for (String answer : new String[]{"success_message", "CUSTOMER_CREDIT_IS_LOW"}) {
            turnover.findViewById(R.id.btnPonyRequest).performClick();
            Dialog pony = dialog();
            Spinner cards = pony.findViewById(R.id.sprCardNumber);
            waitFor(() -> cards.getAdapter() != null);
            // Position 0 holds the placeholder, so the first real card sits at position 1.
            assertEquals("6037990000000001", cards.getAdapter().getItem(1));
            cards.setSelection(1);
            pony.findViewById(R.id.btnSend).performClick();
            waitFor(() -> text(answer).equals(ShadowToast.getTextOfLatestToast()));
            pony.findViewById(R.id.btnCancel).performClick();
        }
        assertEquals(0, user(EXPERT).credit);
        // The payout is recorded as a negative transaction of the whole amount.
        assertEquals(-9000, backend.state().transactions.get(backend.state().transactions.size() - 1).amount);
    }

    /** A tall screen: the profile's header views leave the tabs' pager no height on the default one. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void shopPurchaseNeedsCreditAndStock() throws Exception {
        AccountActivity account = account(CUSTOMER);
        ExpertProfileActivity.startActivity(account, null, "101");
        // The profile is started asynchronously, so the test waits until its intent has been sent.
        waitFor(() -> Shadows.shadowOf(account).peekNextStartedActivity() != null);
        ExpertProfileActivity profile = next(account, ExpertProfileActivity.class);
        TabLayout tabs = profile.findViewById(R.id.tab_layout);
        tabs.getTabAt(3).select();
        // The shop fragment is found by its type among the pager's fragments, not by tag or
        // position.
        RecyclerView list = profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.talmetec.teleyare.fragments.expert.profile.tabs.ExpertProfileShopFragment)
                .findFirst().get().getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        Map<String, Object> product = user(EXPERT).products.get(0);

        buy(list, 0);
        // With no credit, the product's price of 50000 is reported and the positive button leads
        // to payment.
        assertTrue(shown(dialog()).contains(String.format(text("NOT_ENOUGH_CREDIT"), 50000)));
        dialog().findViewById(R.id.btnPositive).performClick();
        OnlineAndUssdPayActivity pay = next(profile, OnlineAndUssdPayActivity.class);
        // The payment page opens with the product's price already filled in as the amount.
        assertEquals("50000", ((EditText) pay.findViewById(R.id.etAmount)).getText().toString());

        user(CUSTOMER).credit = 60000;
        buy(list, 0);
        assertTrue(shown(dialog()).contains(text("buy_successful")));
        // With 60000, the 50000 price moves from customer to expert, leaving 10000 and 50000, and
        // stock falls to 4.
        assertEquals(10000, user(CUSTOMER).credit);
        assertEquals(50000, user(EXPERT).credit);
        assertEquals(4L, product.get("stock"));

        // With stock at 0 the purchase is refused and the customer's balance stays at 10000.
        product.put("stock", 0);
        buy(list, 0);
        assertTrue(shown(dialog()).contains(text("PRODUCT_FINISHED")));
        assertEquals(10000, user(CUSTOMER).credit);
    }

    /** Taps the product, confirms, and waits for the answer dialog. */
    static void buy(RecyclerView list, int row) throws Exception {
        list.getChildAt(row).findViewById(R.id.lytRoot).performClick();
        Dialog confirm = dialog();
        confirm.findViewById(R.id.btnPositive).performClick();
        // Polls until the newest showing dialog is neither the confirmation nor absent, which is
        // the server's answer.
        waitFor(() -> dialog() != confirm && dialog() != null);
    }
}
