/*
 * Exercises the notification inbox and the push handling end to end against the test backend's
 * state. Each test starts signed in as CUSTOMER with an empty notification store. note seeds inbox
 * rows, and push builds a command's JSON that fcm, gcm or PushReceiver hand to the app's services.
 * Pushes that post to the tray are checked through opens, which empties the tray, runs the push,
 * waits for exactly one notification and returns the intent its content PendingIntent would
 * launch. assertOpens then compares that intent's target class.
 */
package com.talmetec.teleyare;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.talmetec.teleyare.activities.CommentActivity;
import com.talmetec.teleyare.adapter.NotifyListAdapter;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.ExpertPageActivity;
import com.talmetec.teleyare.activities.GiftActivity;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.NotifyListActivity;
import com.talmetec.teleyare.activities.NotifyOptionActivity;
import com.talmetec.teleyare.activities.PhotoViewActivity;
import com.talmetec.teleyare.activities.TurnoverActivity;
import com.talmetec.teleyare.classes.common.firebase.fcm.MyFirebaseMessagingService;
import com.talmetec.teleyare.logic.PushReceiver;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.push.notification.MyGcmListenerService;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.activity.BlankActivity;
import com.talmetec.teleyare.question.and.answers.activity.CustomerQuestionsActivity;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.talmetec.teleyare.smart.search.activities.SmartSearchActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationJobsTest extends AppTestBase {
    /**
     * Receiver uuid written into every push and owner of every seeded note;
     * pushForAnotherUserIsDropped swaps it out to address someone else.
     */
    static final String CUSTOMER = "cu1fffffffffffffffff";
    /**
     * Set anew in signedIn before each test; the static helpers color, tray and clearTray read it,
     * so they work only after that setup has run.
     */
    static Application app;

    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Starts every test with no notifications on the backend, so the inbox shows only what the
        // test seeds with note.
        backend.state().notifications.clear();
        // Drops earlier sent texts beginning with "code " before signing in again, so any such
        // entry present afterwards comes from this sign-in.
        backend.state().sent.removeIf(x -> x.text.startsWith("code "));
        signIn("09120000001");
    }

    /**
     * Seeds one backend notification for CUSTOMER with a fresh id and the current time, and
     * returns the very object stored; tests poll its status field (for example waiting for
     * "read"), and those checks see the change on this same object.
     */
    static State.Notification note(String title, String body, String meta, String status) {
        State.Notification n = new State.Notification();
        n.id = backend.state().nextId();
        n.time = State.now();
        n.userUuid = CUSTOMER;
        n.title = title;
        n.body = body;
        n.metaData = meta;
        n.status = status;
        backend.state().notifications.add(n);
        return n;
    }

    /**
     * Resolves a color resource to its ARGB int so card backgrounds can be compared as plain ints.
     */
    static int color(int id) {
        return app.getResources().getColor(id);
    }

    /** Job 65: the drawer's inbox shows unread items highlighted; opening one shows it and marks it read. */
    @Test
    public void inboxHighlightsUnreadAndOpenedOneIsRead() throws Exception {
        State.Notification old = note("notification", "Welcome aboard", "", "read");
        State.Notification retried = note("notification", "Your question was answered", "", "unread");
        // metaData carries the amounts as extra JSON; the body is a format string that the inbox
        // fills with them.
        State.Notification paid = note("Payment", "Paid %d, credit now %d", "extra={\"transactionAmount\":-5000,\"credit\":20000}", "unread");
        // ids that this device marked read before (its local set): the server still says unread for one
        Social.getInstance(app).addUnreadNotification("" + retried.id);
        Social.getInstance(app).addUnreadNotification("" + old.id);
        MainActivity main = AccountJobsTest.main();
        AccountJobsTest.drawer(main, R.id.notifications);
        NotifyListActivity inbox = next(main, NotifyListActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        // Each poll forces a fresh layout pass, because the RecyclerView has child rows only once
        // it has laid out the loaded page.
        waitFor(() -> { ExpertPanelJobsTest.layout(list); return texts(list).contains("Welcome aboard"); });
        // The server status of retried flips to read, and afterwards the local set holds only
        // retried's id: old's id, already read on the server, is gone from it.
        waitFor(() -> retried.status.equals("read"));
        assertEquals(List.of("" + retried.id), Social.getInstance(app).getUnreadNotifications());
        // Child 0 is the newest row, paid, seeded last; its text shows the amount as 5000 although
        // the stored transactionAmount is -5000.
        CardView newest = list.getChildAt(0).findViewById(R.id.lyRoot);
        String paidText = String.format("Paid %d, credit now %d", 5000, 20000);
        assertTrue(texts(newest).contains(paidText));
        // Unread rows use colorPrimary; child 2 is old, which the server already had as read, so
        // it uses colorPrimaryGrayLight.
        assertEquals(color(R.color.colorPrimary), newest.getCardBackgroundColor().getDefaultColor());
        assertEquals(color(R.color.colorPrimaryGrayLight), ((CardView) list.getChildAt(2).findViewById(R.id.lyRoot)).getCardBackgroundColor().getDefaultColor());
        // The click shows a dialog with the title and the filled body; then the server marks paid
        // read and the same card turns grey.
        newest.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("Payment", paidText)));
        waitFor(() -> paid.status.equals("read"));
        assertEquals(color(R.color.colorPrimaryGrayLight), newest.getCardBackgroundColor().getDefaultColor());
    }

    /** Job 65: scrolling to the end of a full first page loads the next page, so each notification shows once. */
    @Test
    public void inboxLoadsTheNextPageAtTheEnd() throws Exception {
        // 31 notes: one more than the first page of 30 awaited below, so exactly one note is left
        // for the second page.
        for (int i = 0; i < 31; i++) note("notification", "Note " + i, "", "read");
        MainActivity main = AccountJobsTest.main();
        AccountJobsTest.drawer(main, R.id.notifications);
        RecyclerView list = next(main, NotifyListActivity.class).findViewById(R.id.recyclerView);
        NotifyListAdapter adapter = (NotifyListAdapter) list.getAdapter();
        waitFor(() -> adapter.getCount() == 30);
        // Scrolling to index 30, past the last loaded row 29, is what requests the next page.
        list.scrollToPosition(30);
        waitFor(() -> { ExpertPanelJobsTest.layout(list); return adapter.getCount() > 30; });
        // Lets any further loads finish first, so the exact count 31 also shows that no page was
        // fetched twice.
        QuestionJobsTest.settle();
        assertEquals(31, adapter.getCount());
        // Distinct pivot ids equal to the count means no notification was added twice.
        assertEquals(31, adapter.getItems().stream().mapToLong(n -> n.getPivot().getPivotId()).distinct().count());
    }

    // region push

    static String push(long id, String command, String uri, String extra) {
        // Builds the JSON the push services read: the id as a string, a fixed title, message
        // "msg_" plus the command so tests can replace it, receiver CUSTOMER, and uri and extra
        // only when not null; extra is inserted raw, so it must already be a JSON value.
        return "{\"id\":\"" + id + "\",\"command\":\"" + command + "\",\"title\":\"Teleyare\",\"message\":\"msg_" + command + "\","
                + "\"receiver_user_uuid\":\"" + CUSTOMER + "\"" + (uri == null ? "" : ",\"uri\":\"" + uri + "\"")
                + (extra == null ? "" : ",\"extra\":" + extra) + "}";
    }

    /** FCM hands the service a RemoteMessage: the sender and the data ("message" holds the command's JSON). */
    static void fcm(String from, String message) {
        // RemoteMessage reads its sender from the "from" key, which tells a direct send from a
        // topic such as /topics/global.
        Bundle data = new Bundle();
        data.putString("from", from);
        data.putString("message", message);
        // setupService creates the service and runs its onCreate before the message is handed
        // over.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Shadow of the system notification manager, used to count and read the notifications posted
     * so far.
     */
    static ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void clearTray() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** The one notification that the push put up (the tray is emptied first), and the intent it opens. */
    static Intent opens(Runnable push) throws Exception {
        // Emptying first makes the single notification awaited below the one this push posted; a
        // leftover from an earlier push would otherwise satisfy or break the count.
        clearTray();
        push.run();
        waitFor(() -> tray().size() == 1);
        Notification n = tray().getAllNotifications().get(0);
        // getSavedIntent returns the intent the content PendingIntent was built with, that is, the
        // screen a tap would open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // Compares only the target class name, not extras or flags.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Job 66: a simple notification opens its app link (profile, category's experts, or outside) and is marked read. */
    @Test
    public void appLinkNotificationsOpenTheirScreenAndAreMarkedRead() throws Exception {
        State.Notification n = note("notification", "x", "", "unread");
        // Carries n's id, and the wait below shows that this push marks that note read; the expert
        // number from the uri reaches the profile as the string "101".
        Intent profile = opens(() -> fcm("YOUR_FCM_SENDER_ID", push(n.id, "notification", "teleyare://experts/101", null)));
        assertOpens(ExpertProfileActivity.class, profile);
        assertEquals("101", profile.getStringExtra("EXTRA_EXPERT_NUMBER"));
        waitFor(() -> n.status.equals("read"));
        // The same command sent to the global topic still opens the category's expert list.
        Intent experts = opens(() -> fcm("/topics/global", push(0, "notification", "teleyare://categories/11", null)));
        assertOpens(ExpertListActivity.class, experts);
        // A link outside the teleyare scheme opens as a plain ACTION_VIEW intent on the URL.
        Intent web = opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "notification", "https://example.org/offer", null)));
        assertEquals(Intent.ACTION_VIEW + " https://example.org/offer", web.getAction() + " " + web.getData());
    }

    /** Job 66: a push addressed to another user shows nothing. */
    @Test
    public void pushForAnotherUserIsDropped() throws Exception {
        clearTray();
        // Only the receiver uuid differs from a push that would otherwise open a profile.
        fcm("YOUR_FCM_SENDER_ID", push(0, "notification", "teleyare://experts/101", null).replace(CUSTOMER, "someoneelse"));
        // Waits out pending work so that an empty tray is not just a push still in flight.
        QuestionJobsTest.settle();
        assertEquals(0, tray().size());
    }

    /** Job 66: the show… commands (and rate and comment) put up a notification that opens their screen. */
    @Test
    public void screenCommandsOpenTheirScreens() throws Exception {
        // Pairs of command and expected screen; both gift commands lead to GiftActivity.
        Object[][] cases = {{"showGiftActivity", GiftActivity.class}, {"showFreeConsultation", GiftActivity.class},
                {"showSmartSearch", SmartSearchActivity.class}, {"showNewQuestion", BlankActivity.class},
                {"showMyQuestions", CustomerQuestionsActivity.class}, {"showQuestionSubscription", NotifyOptionActivity.class}};
        for (Object[] c : cases)
            assertOpens((Class<?>) c[1], opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, (String) c[0], null, null))));
        // The rate command needs the call's details in extra; the comment screen it opens is in
        // new-rate mode.
        Intent rate = opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "show_rate_and_comment_dialog", null,
                "{\"id\":\"7\",\"fullname\":\"Sara\",\"avatar\":\"\",\"cost\":400,\"expertNum\":101,\"callLogID\":\"77\","
                        + "\"title\":\"doctor\",\"duration\":\"60\",\"uuid\":\"ex1aaaaaaaaaaaaaaaaa\",\"date\":1}")));
        assertOpens(CommentActivity.class, rate);
        assertTrue(rate.getBooleanExtra("EXTRA_NEW_RATE_MODE", false));
        // callback_request carries the customer's uuid and opens ExpertPageActivity.
        assertOpens(ExpertPageActivity.class, opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "callback_request", null, "{\"customerUuid\":\"" + CUSTOMER + "\"}"))));
    }

    /** Job 66: commands that fetch first (question answers, a department's experts, an online expert). */
    @Test
    public void fetchingCommandsOpenWhatTheyFetched() throws Exception {
        // question_id 2 and 1 give different titles, so the intent carries the question fetched by
        // its id, not a fixed one.
        Intent answers = opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "show_question_answers", null, "{\"question_id\":2}")));
        assertOpens(AnswerActivity.class, answers);
        assertEquals("مهریه", ((QuestionsModel) answers.getParcelableExtra(AnswerActivity.QUESTION_MODEL)).getTitle());
        Intent other = opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "show_question_answers", null, "{\"question_id\":1}")));
        assertEquals("سردرد مداوم", ((QuestionsModel) other.getParcelableExtra(AnswerActivity.QUESTION_MODEL)).getTitle());
        // Here the category comes as category_id in extra, where the notification command took it
        // from its uri.
        assertOpens(ExpertListActivity.class, opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "showExpertList", null, "{\"category_id\":11}"))));
        Intent online = opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "showExpertProfile", null, "{\"expertNum\":101}")));
        assertOpens(ExpertProfileActivity.class, online);
    }

    /**
     * Job 66: newChatMessage syncs the partners from the server into the chat store, and the chat notification counts
     * the unseen messages there (the count stored when the push arrives: the sync runs in the background).
     */
    @Test
    public void newChatMessageSyncsPartnersAndShowsUnseenCount() throws Exception {
        // Clears the server's messages so the one seeded next is the only unseen message.
        backend.state().messages.clear();
        ChatJobsTest.message(1, "ex1aaaaaaaaaaaaaaaaa", CUSTOMER, "Are you there?", System.currentTimeMillis());
        // This first push only starts the sync and its notification is not checked; the wait below
        // ensures the chat store counts the message before the second push reads the count.
        fcm("YOUR_FCM_SENDER_ID", push(0, "newChatMessage", null, null));
        waitFor(() -> Database.getInstance(app).getUnSeenMessageCount() == 1);
        Intent chat = opens(() -> fcm("/topics/global", push(0, "newChatMessage", null, null)));
        assertOpens(MainActivity.class, chat);
        // The tray text is the language's new_chat template filled with the unseen count 1.
        assertEquals(String.format(Language.getInstance(app).getText("new_chat"), 1), tray().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Job 66: updateCredit stores the new credit and shows the turnover; with show=false it stays silent. */
    @Test
    public void updateCreditStoresCreditAndShowsTurnover() throws Exception {
        // Amounts come as strings here, and the message is swapped for a format string that the
        // service fills with the amount and the credit.
        Intent turnover = opens(() -> fcm("YOUR_FCM_SENDER_ID", push(0, "updateCredit", null,
                "{\"transactionAmount\":\"-5000\",\"credit\":\"20000\",\"type\":1}").replace("msg_updateCredit", "Paid %d, credit %d")));
        assertOpens(TurnoverActivity.class, turnover);
        // -5000 is shown as 5000, as in the inbox.
        assertEquals(String.format("Paid %d, credit %d", 5000, 20000), tray().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(20000, Social.getInstance(app).getCredit());
        clearTray();
        // show=false sent to the topic: the pushed credit 20300 is still stored, but no
        // notification is posted.
        fcm("/topics/global", push(0, "updateCredit", null, "{\"transactionAmount\":\"300\",\"credit\":\"20300\",\"type\":2,\"show\":false}"));
        assertEquals(20300, Social.getInstance(app).getCredit());
        assertEquals(0, tray().size());
    }

    /** Job 66: a web link opens at once in the in-app browser; in photo mode the notification opens the photo. */
    @Test
    public void webLinkOpensBrowserOrPhoto() throws Exception {
        // openUrlLink without a mode starts the browser at once instead of posting a notification,
        // so the started activity is read from the application.
        fcm("YOUR_FCM_SENDER_ID", push(0, "openUrlLink", null, "{\"webLink\":\"https://example.org/news\"}"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/news", web.getStringExtra("finest.url"));
        // With mode photo a notification is posted instead, and it opens the photo viewer.
        assertOpens(PhotoViewActivity.class, opens(() -> fcm("YOUR_FCM_SENDER_ID",
                push(0, "openUrlLink", null, "{\"webLink\":\"https://example.org/p.png\",\"mode\":\"photo\"}"))));
    }

    /** Job 66: topic messages run only the shorter list: maintenance sets its flag, per-user commands are ignored. */
    @Test
    public void topicRunsOnlyItsCommands() throws Exception {
        clearTray();
        // The rate command is per-user, so sent to the topic it posts nothing; the empty tray
        // after the maintenance push covers both commands.
        fcm("/topics/global", push(0, "show_rate_and_comment_dialog", null, "{}"));
        fcm("/topics/global", push(0, "serviceUnderMaintenance", null, null));
        assertEquals(0, tray().size());
        assertTrue(Social.getInstance(app).isServiceUnderMaintenance());
    }

    /** Job 66 through GCM: the legacy service runs the same commands from the message bundle. */
    @Test
    public void gcmCommands() throws Exception {
        // GCM passes the sender separately and the bundle holds only "message"; the same uri
        // handling yields the expert number "102".
        Intent profile = opens(() -> gcm("YOUR_GCM_SENDER_ID", push(0, "notification", "teleyare://experts/102", null)));
        assertOpens(ExpertProfileActivity.class, profile);
        assertEquals("102", profile.getStringExtra("EXTRA_EXPERT_NUMBER"));
        // opens serves here only to wait until the credit push has posted its notification before
        // the stored credit 900 is checked.
        opens(() -> gcm("/topics/global", push(0, "updateCredit", null, "{\"transactionAmount\":\"100\",\"credit\":\"900\",\"type\":1}")));
        assertEquals(900, Social.getInstance(app).getCredit());
    }

    /**
     * Unlike fcm, the sender goes to onMessageReceived as an argument rather than into the bundle.
     */
    static void gcm(String from, String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(from, data);
    }

    /** Job 66: PushReceiver's broadcast shows its message as a notification opening the main screen, and a toast. */
    @Test
    public void pushReceiverShowsMessage() throws Exception {
        // The broadcast's MessageEntity extra becomes both the notification, whose intent carries
        // it as "text", and the toast.
        Intent main = opens(() -> new PushReceiver().onReceive(app, new Intent().putExtra("MessageEntity", "Server update at 2am")));
        assertEquals("Server update at 2am", main.getStringExtra("text"));
        assertEquals("Server update at 2am", ShadowToast.getTextOfLatestToast());
        clearTray();
        // A message starting with "@TEST@" still shows a toast but posts no notification.
        new PushReceiver().onReceive(app, new Intent().putExtra("MessageEntity", "@TEST@ ping"));
        assertEquals(0, tray().size());
        assertEquals("@TEST@ ping", ShadowToast.getTextOfLatestToast());
    }
    // endregion
}
