/*
 * Drives the customer's and the expert's call features end to end against the replacement backend:
 * each test seeds backend state, signs in through AppTestBase.signIn, taps through the real
 * activities and dialogs, then checks what the backend recorded. The static helpers share the
 * backend held by the base class and the main looper that waitFor runs. A helper that starts an
 * activity waits for the started intent before calling next, because the app opens most screens
 * only after a server answer. Dialog checks always read the latest dialog, so each assertion must
 * follow the tap that opened it.
 */
package com.talmetec.teleyare;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.CallLogActivity;
import com.talmetec.teleyare.activities.CallWaitingActivity;
import com.talmetec.teleyare.activities.CategoryActivity;
import com.talmetec.teleyare.activities.CommentActivity;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.activities.ExpertPageActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.classes.common.firebase.fcm.MyFirebaseMessagingService;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.module.maintrance.Maintenance;
import com.talmetec.teleyare.smart.search.activities.SmartSearchActivity;
import com.talmetec.teleyare.smart.search.activities.WaitingSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CallJobsTest extends AppTestBase {
    /**
     * CUSTOMER is the phone number typed at sign-in, while CUSTOMER_UUID and EXPERT1 are the
     * backend's user keys that recorded calls carry.
     */
    static final String CUSTOMER = "09120000001", CUSTOMER_UUID = "cu1fffffffffffffffff", EXPERT1 = "ex1aaaaaaaaaaaaaaaaa";

    /** Signs the customer in with the given credit on the backend; the screen it signed in on. */
    static BaseActivity customer(long credit) throws Exception {
        // Credit is written on the backend's user before sign-in, so the screens that read the
        // balance after sign-in see it.
        backend.state().users.get(CUSTOMER_UUID).credit = credit;
        // Earlier code messages are dropped so that the log of sent messages holds only codes sent
        // from this sign-in on.
        backend.state().sent.removeIf(sent -> sent.text.startsWith("code "));
        return signIn(CUSTOMER);
    }

    /** Opens the expert's profile as the search by expert number does. */
    static ExpertProfileActivity profile(BaseActivity from, String expertNum) throws Exception {
        // The started intent appears only after the app has looked the expert up on the server,
        // hence the wait before next.
        ExpertProfileActivity.startActivity(from, null, expertNum);
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        ExpertProfileActivity profile = next(from, ExpertProfileActivity.class);
        // The root layout stays hidden until the profile data has arrived, so its visibility marks
        // a loaded profile.
        waitFor(() -> profile.findViewById(R.id.lyRoot).getVisibility() == View.VISIBLE);
        return profile;
    }

    static String text(String key) {
        // Resolves a language key the way the app does, so assertions follow whichever language
        // table is active rather than fixed strings.
        return Language.getInstance(RuntimeEnvironment.getApplication()).getText(key);
    }

    static String dialogTexts() {
        // Collects every visible text of the newest dialog into one string, so a contains check
        // matches text split across several views.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** A past call of the customer with the expert, on the backend. */
    static State.Call pastCall(String expert, long seconds) {
        State.Call call = new State.Call();
        // The id comes from the backend's own counter, so seeded calls cannot collide with calls
        // the app creates during the test.
        call.id = backend.state().nextId();
        call.time = State.now();
        call.customerUuid = CUSTOMER_UUID;
        call.expertUuid = expert;
        // The duration decides how the call is treated later: rateCommentAndRemove seeds 100 and
        // 300 and expects the shorter one to show the message for calls under sixty seconds.
        call.duration = seconds;
        backend.state().calls.add(call);
        return call;
    }

    /** The row of the customer's call history (Calls page, first tab) that shows the text. */
    static View historyRow(CallLogActivity logs, String text) throws Exception {
        return row((ListView) logs.findViewById(R.id.recyclerView), text);
    }

    /** The row of the list that shows the text, as the list's adapter builds it. */
    static View row(ListView list, String text) throws Exception {
        // A one-element array lets the lambda hand the found row out, as a lambda may not assign a
        // local variable.
        View[] row = new View[1];
        waitFor(() -> {
            // The adapter is re-read on every poll because the list fills only after the server
            // answers; the search stops at the first row whose texts contain the wanted text.
            for (int i = 0; i < list.getAdapter().getCount() && row[0] == null; i++)
                if (texts(list.getAdapter().getView(i, null, list)).toString().contains(text)) row[0] = list.getAdapter().getView(i, null, list);
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the first row of the list once the list shows the rows of the given category level. */
    static void tapFirstRow(ViewGroup list, Callable<Boolean> loaded) throws Exception {
        // loaded lets the caller wait for the next level's rows to replace the previous ones,
        // since the list already has children from the level before.
        waitFor(() -> list.getChildCount() > 0 && loaded.call());
        list.getChildAt(0).findViewById(R.id.layoutRoot).performClick();
    }

    static State.Call lastCall() {
        // The backend appends calls in order, so the last element is the newest; this throws when
        // no call exists.
        return backend.state().calls.get(backend.state().calls.size() - 1);
    }

    @Test
    public void callNowFromProfilePlacesTheCall() throws Exception {
        ExpertProfileActivity profile = profile(customer(50000), "101");
        profile.findViewById(R.id.btnCall).performClick();
        // The dialog states the talk time that the customer's credit of 50000 buys before asking
        // to confirm.
        assertTrue(dialogTexts().contains("۵۰ دقیقه"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> Shadows.shadowOf(profile).peekNextStartedActivity() != null);
        CallWaitingActivity waiting = next(profile, CallWaitingActivity.class);
        assertTrue(texts(waiting.getWindow().getDecorView()).contains("سارا احمدی"));
        // The call placed through the confirmation is the last one the backend holds, linked to
        // the shown expert and the signed-in customer.
        assertEquals(EXPERT1, lastCall().expertUuid);
        assertEquals(CUSTOMER_UUID, lastCall().customerUuid);
    }

    @Test
    public void callChecksRunInTheCodesOrder() throws Exception {
        // Maintenance is set before the profile loads, so the first tap meets the maintenance
        // check even though the customer has no credit.
        backend.state().maintenance.voip = true;
        ExpertProfileActivity profile = profile(customer(0), "101");
        View call = profile.findViewById(R.id.btnCall);
        profile.initMaintenance(true);
        // initMaintenance reloads the status from the server; a fresh Maintenance reads what was
        // stored, and polling waits until it agrees with the backend.
        waitFor(() -> new Maintenance(profile, false).isCall());
        call.performClick();
        assertTrue(dialogTexts().contains(text("maintrance_dialog_message")));
        backend.state().maintenance.voip = false;
        profile.initMaintenance(true);
        waitFor(() -> !new Maintenance(profile, false).isCall());
        int calls = backend.state().calls.size();
        call.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // With maintenance off and zero credit, confirming the call leads to the charge dialog
        // instead of a placed call, as the unchanged call count below shows.
        waitFor(() -> dialogTexts().contains(text("charge")));
        assertEquals(calls, backend.state().calls.size());
        call.performClick();
        // The next tap is refused as a request already sent, before the network check that follows
        // is reached.
        assertTrue(dialogTexts().contains(text("call_request_already_sent")));
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removing both the mobile and the wifi entries leaves the app with no network, so the
        // last tap shows the no-connection message.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        call.performClick();
        assertTrue(dialogTexts().contains(text("no_internet_connection")));
    }

    @Test
    public void offDutyExpertOffersAReminder() throws Exception {
        State.User expert = backend.state().users.get(EXPERT1);
        // The expert is marked off duty before the profile loads, so the loaded profile carries
        // that state.
        expert.immediatelyOffWork = State.now() + 86400;
        ExpertProfileActivity profile = profile(customer(50000), "101");
        // Cleared once the profile has loaded, so only the loaded data carries the off-duty mark
        // while the reminder request is sent.
        expert.immediatelyOffWork = 0;
        profile.findViewById(R.id.btnCall).performClick();
        Dialog off = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains(text("remind_me_if_available")));
        off.findViewById(R.id.btnReminder).performClick();
        waitFor(() -> !off.isShowing());
        assertEquals(text("add_to_reminders_successfully"), ShadowToast.getTextOfLatestToast());
        // The reminder is stored among the calls with its own type, so lastCall finds it.
        assertEquals("reminder", lastCall().type);
        assertEquals(EXPERT1, lastCall().expertUuid);
    }

    @Test
    public void outsideWorkingTimeShowsTheNextSlot() throws Exception {
        State.User expert = backend.state().users.get("ex4ddddddddddddddddd");
        // Turns the ISO day, Monday 1 to Sunday 7, into a week that starts on Sunday: Sunday gives
        // 1, Monday 2, Saturday 7.
        int today = ZonedDateTime.now(ZoneId.of("Asia/Tehran")).getDayOfWeek().getValue() % 7 + 1;
        // The working day is set to tomorrow's number, for example 3 when today is Monday (2), so
        // calling now falls outside the hours and the dialog names tomorrow.
        expert.calender = (today + 1) % 7 + "10001800";
        ExpertProfileActivity profile = profile(customer(50000), "104");
        profile.findViewById(R.id.btnCall).performClick();
        assertTrue(dialogTexts().contains(text("EXPERT_IS_NOT_IN_WORK")));
        assertTrue(dialogTexts().contains(text("tomorrow")));
    }

    @Test
    public void callbackRequestAsksForTheMissingCredit() throws Exception {
        ExpertProfileActivity profile = profile(customer(4000), "101");
        profile.findViewById(R.id.btnCallback).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edtMessage)).setText("please call me");
        form.findViewById(R.id.btnSend).performClick();
        // The send answers with a new dialog about missing money; waiting for a different latest
        // dialog shows the answer has arrived.
        waitFor(() -> ShadowDialog.getLatestDialog() != form);
        // With 4000 of credit the shortfall shown is 6000; once the credit reaches 10000 the same
        // form sends, so the request needs that much.
        assertTrue(dialogTexts().contains(String.format(text("not_enough_money_description"), 6000)));
        backend.state().users.get(CUSTOMER_UUID).credit = 10000;
        // The form is still open after the refusal, so the same send button is tapped again.
        form.findViewById(R.id.btnSend).performClick();
        waitFor(() -> !form.isShowing());
        assertEquals(text("submit_success"), ShadowToast.getTextOfLatestToast());
        assertEquals("callback", lastCall().type);
        assertEquals("please call me", lastCall().message);
        // callTime is checked against 10, the value the form sends when none is chosen.
        assertEquals(10, lastCall().callTime);
    }

    @Test
    public void reservedCallbacksListAndCancel() throws Exception {
        State.Call reserved = new State.Call();
        reserved.id = backend.state().nextId();
        reserved.time = State.now();
        reserved.customerUuid = CUSTOMER_UUID;
        reserved.expertUuid = EXPERT1;
        // A callback type with a message and callTime makes the call show on the reserved
        // callbacks tab instead of the history tab.
        reserved.type = "callback";
        reserved.message = "about my diet";
        reserved.callTime = 20;
        backend.state().calls.add(reserved);
        BaseActivity from = customer(0);
        CallLogActivity.startActivity(from);
        CallLogActivity logs = next(from, CallLogActivity.class);
        ((TabLayout) logs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The reserved callbacks list lives in the second child fragment of the call log page,
        // which the tab selection brings up.
        ListView list = (ListView) logs.getSupportFragmentManager().findFragmentByTag("CallLogPageFragment")
                .getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        View row = row(list, "about my diet");
        // The row shows the remaining time computed from the stored callTime of 20; the test
        // expects 3.
        assertTrue(texts(row).contains(String.format(text("remaining_time_callback"), 3)));
        row.findViewById(R.id.btnCancelCallback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Cancelling sets the status on the same State.Call object the backend keeps, so polling
        // the local reference is enough.
        waitFor(() -> "canceled".equals(reserved.status));
    }

    @Test
    public void callHistoryOpensTheCommentScreenAndTheProfile() throws Exception {
        pastCall(EXPERT1, 100);
        // Two past calls with different experts give the history two rows; the row is found by the
        // expert's name, not by position.
        State.Call call = pastCall("ex3ccccccccccccccccc", 300);
        BaseActivity from = customer(0);
        CallLogActivity.startActivity(from);
        CallLogActivity logs = next(from, CallLogActivity.class);
        View row = historyRow(logs, "مریم");
        row.findViewById(R.id.layoutRoot).performClick();
        CommentActivity comment = next(logs, CommentActivity.class);
        // The comment screen receives the tapped call's log as an intent extra, and its id must
        // match the seeded call's id.
        assertEquals(String.valueOf(call.id), ((CallLogModel) comment.getIntent().getSerializableExtra("EXTRA_CALL_LOG")).getCallLogID());
        // The expert's photo in the same row opens the profile instead of the comment screen.
        row.findViewById(R.id.imgUserPhoto).performClick();
        waitFor(() -> Shadows.shadowOf(logs).peekNextStartedActivity() != null);
        ExpertProfileActivity profile = next(logs, ExpertProfileActivity.class);
        waitFor(() -> profile.findViewById(R.id.lyRoot).getVisibility() == View.VISIBLE);
        assertTrue(texts(profile.getWindow().getDecorView()).contains("مریم رضایی"));
    }

    @Test
    public void rateCommentAndRemove() throws Exception {
        pastCall("ex4ddddddddddddddddd", 100);
        State.Call call = pastCall("ex2bbbbbbbbbbbbbbbbb", 300);
        BaseActivity from = customer(0);
        CallLogActivity.startActivity(from);
        CallLogActivity logs = next(from, CallLogActivity.class);
        historyRow(logs, "علی").findViewById(R.id.layoutRoot).performClick();
        CommentActivity tooShort = next(logs, CommentActivity.class);
        // The 100-second call opens the comment screen with the message for calls shorter than
        // sixty seconds.
        assertTrue(texts(tooShort.findViewById(R.id.lyMessages)).contains(text("less_than_60_second_message")));
        historyRow(logs, "رضا").findViewById(R.id.layoutRoot).performClick();
        CommentActivity comment = next(logs, CommentActivity.class);
        // The send button is enabled only after the comment screen has loaded its data.
        waitFor(() -> comment.findViewById(R.id.btnLogin).isEnabled());
        RatingBar stars = comment.findViewById(R.id.ratingBar);
        stars.setRating(4);
        // setRating does not call the listener here, so the test calls it as a user's touch would,
        // with fromUser true.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        // The rating alone is stored on the backend at once, before any comment text is sent.
        waitFor(() -> !backend.state().comments.isEmpty());
        assertEquals(4, backend.state().comments.get(0).rate);
        ((EditText) comment.findViewById(R.id.etComment)).setText("very helpful");
        // The switch makes the comment anonymous, as the saved record's flag shows.
        comment.findViewById(R.id.switchCompat).performClick();
        comment.findViewById(R.id.btnLogin).performClick();
        waitFor(comment::isFinishing);
        State.Comment saved = backend.state().comments.get(0);
        assertEquals("very helpful", saved.comment);
        assertTrue(saved.anonymously);
        // A new comment is saved with status 0, which the reopened screen shows as waiting for
        // confirmation.
        assertEquals("0", saved.status);
        assertEquals(call.id, saved.callLogID);

        historyRow(logs, "رضا").findViewById(R.id.layoutRoot).performClick();
        CommentActivity again = next(logs, CommentActivity.class);
        waitFor(() -> again.findViewById(R.id.tvWaitingForConfirm).getVisibility() == View.VISIBLE);
        assertEquals(text("waiting_to_confirm"), ((TextView) again.findViewById(R.id.tvWaitingForConfirm)).getText().toString());
        // While the comment awaits confirmation the send button is hidden and only removal
        // remains.
        assertEquals(View.GONE, again.findViewById(R.id.btnLogin).getVisibility());
        again.findViewById(R.id.btnRemove).performClick();
        waitFor(again::isFinishing);
        assertTrue(backend.state().comments.isEmpty());
        assertEquals(text("comment_deleted"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expertCallsSupport() throws Exception {
        signIn("09122222222");
        ExpertPageActivity panel = Robolectric.buildActivity(ExpertPageActivity.class).setup().get();
        panel.findViewById(R.id.btnSupport).performClick();
        assertTrue(dialogTexts().contains(text("title_expert_support")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // A support call stores a fixed support uuid as the expert and the signed-in expert as the
        // customer.
        waitFor(() -> "9ba2ea8c-e15c-11e6-8".equals(lastCall().expertUuid));
        // The expert signed in with 09122222222 is the user ex2bbbbbbbbbbbbbbbbb on the backend.
        assertEquals("ex2bbbbbbbbbbbbbbbbb", lastCall().customerUuid);
    }

    @Test
    public void pushCallRequestPlacesTheCall() throws Exception {
        customer(50000);
        Bundle push = new Bundle();
        // The push is built as the messaging service receives it: a sender field and a JSON
        // message whose command, receiver and extra expertUuid select the call request.
        push.putString("from", "YOUR_FCM_SENDER_ID");
        push.putString("message", "{\"id\":\"1\",\"command\":\"callRequest\",\"title\":\"t\",\"message\":\"m\","
                + "\"receiver_user_uuid\":\"" + CUSTOMER_UUID + "\",\"extra\":{\"expertUuid\":\"" + EXPERT1 + "\"}}");
        int calls = backend.state().calls.size();
        // The service is created through Robolectric and the push handed to it directly, as the
        // messaging library would deliver it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        // The call count is taken before the push, so waiting for it to grow catches exactly the
        // call that the push placed.
        waitFor(() -> backend.state().calls.size() > calls);
        assertEquals(EXPERT1, lastCall().expertUuid);
        assertEquals(CUSTOMER_UUID, lastCall().customerUuid);
    }

    @Test
    public void smartCallRingsAnExpertAndOpensTheProfile() throws Exception {
        BaseActivity from = customer(50000);
        SmartSearchActivity.startActivity(from);
        SmartSearchActivity smart = next(from, SmartSearchActivity.class);
        smart.findViewById(R.id.btnSearch).performClick(); // no subject yet: nothing is asked of the server
        assertTrue(backend.state().smartCalls.isEmpty());
        smart.findViewById(R.id.radioFemale).performClick();
        smart.findViewById(R.id.sprSubject).performClick();
        CategoryActivity subjects = next(smart, CategoryActivity.class);
        ViewGroup levels = subjects.findViewById(R.id.recyclerView);
        // The first level of categories is already shown, so no further condition is needed.
        tapFirstRow(levels, () -> true);
        // The second tap waits until the list shows the four texts of the next level, so it does
        // not tap a row of the first level again.
        tapFirstRow(levels, () -> texts(levels).size() == 4);
        waitFor(() -> ((TextView) smart.findViewById(R.id.sprSubject)).getText().toString().equals("پزشک عمومی"));
        smart.findViewById(R.id.btnSearch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> Shadows.shadowOf(smart).peekNextStartedActivity() != null);
        State.SmartCall call = backend.state().smartCalls.values().iterator().next();
        // The smart call carries the chosen subject's category and the experts offered for it.
        assertEquals(11, call.categoryId);
        assertEquals(Arrays.asList(EXPERT1), call.experts);
        WaitingSearchActivity waiting = next(smart, WaitingSearchActivity.class);
        // The waiting screen opens the dialog with the show-profile button once an expert has
        // answered.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnShowProfile) != null);
        assertTrue(dialogTexts().contains("سارا احمدی"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShowProfile).performClick();
        waitFor(() -> Shadows.shadowOf(waiting).peekNextStartedActivity() != null);
        next(waiting, ExpertProfileActivity.class);
    }

    @Test
    public void callNowFromTheExpertList() throws Exception {
        BaseActivity from = customer(50000);
        // The same flow runs twice: first through the call icon on the row, then through the row's
        // menu.
        for (boolean fromRowMenu : new boolean[]{false, true}) {
            // Calls are counted at the start of each pass, so each pass must add exactly one call.
            int calls = backend.state().calls.size();
            // The category id 11 opens the list and must come back as the placed call's category.
            ExpertListActivity.startActivity(from, new CatModel("", "", 11));
            ExpertListActivity list = next(from, ExpertListActivity.class);
            ViewGroup experts = list.findViewById(R.id.recyclerView);
            waitFor(() -> texts(experts).contains("سارا احمدی"));
            if (fromRowMenu) {
                experts.getChildAt(0).findViewById(R.id.tvMore).performClick();
                PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
                // The popup's listener is called directly with the call item, as choosing it in
                // the shown menu would.
                Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_call));
            } else {
                experts.getChildAt(0).findViewById(R.id.imgExpertCall).performClick();
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
            waitFor(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
            next(list, CallWaitingActivity.class);
            assertEquals(calls + 1, backend.state().calls.size());
            assertEquals(EXPERT1, lastCall().expertUuid);
            assertEquals(11, lastCall().categoryId);
        }
    }
}
