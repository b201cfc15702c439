package com.talmetec.teleyare;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import java.io.File;
import java.nio.file.Files;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.view.ViewGroup;
import com.talmetec.teleyare.activities.MainActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import android.app.NotificationManager;
import com.talmetec.teleyare.activities.G;
import org.robolectric.shadows.ShadowToast;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.MessageActivity;
import com.talmetec.teleyare.logic.webservice.BootComplete;
import com.talmetec.teleyare.messaging.Messaging;
import com.talmetec.teleyare.messaging.SyncPartners;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.messaging.services.MessagingService;
import com.talmetec.teleyare.messaging.vm.MyXMPP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatJobsTest extends AppTestBase {
    static final String CUSTOMER = "cu1fffffffffffffffff", EXPERT1 = "ex1aaaaaaaaaaaaaaaaa";

    /** The chat's singletons outlive the application between tests, as the base's do (the last chat login is ended). */
    @Before
    public void resetChat() throws Exception {
        if (xmpp() != null) xmpp().disconnect();
        for (Class<?> c : new Class<?>[]{Database.class, MyXMPP.class, SyncPartners.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
        backend.state().messages.clear();
        backend.state().blocks.clear();
        G.MESSAGING_CURRENT_PARTNER = ""; // the last test's chat screen was never paused
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Signs the customer in and lets the app start its MessagingService as after a boot (BootComplete: chat login,
     * then startService); the system's part (running the started service, listing it as running, binding it) is
     * done here, as the host would.
     */
    static BaseActivity signInWithChat(String mobile) throws Exception {
        backend.state().sent.removeIf(x -> x.text.startsWith("code "));
        BaseActivity from = signIn(mobile);
        Application app = RuntimeEnvironment.getApplication();
        new BootComplete().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        MessagingService service = Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1).get();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(null));
        return from;
    }

    /** Signs the customer in, opens expert 101's profile and taps "message". */
    static MessageActivity chat() throws Exception {
        BaseActivity from = signInWithChat("09120000001");
        ExpertProfileActivity.startActivity(from, null, "101");
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        ExpertProfileActivity profile = next(from, ExpertProfileActivity.class);
        waitFor(() -> profile.findViewById(R.id.lyRoot).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.btnMessage).performClick();
        MessageActivity m = next(profile, MessageActivity.class);
        // The service's connecting thread has logged in to the chat server and set the app's listener on MyXMPP.
        waitFor(() -> xmpp() != null && field(xmpp(), "mListener") != Messaging.MessagingListener.NONE);
        assertTrue("chat server not running (stubs/xmpp/start.sh)", MyXMPP.loggedin);
        return m;
    }

    static MyXMPP xmpp() throws Exception {
        Field instance = MyXMPP.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        return (MyXMPP) instance.get(null);
    }

    /** The expert's side: a call to the backend as the expert's app makes it; the backend tells the customer over XMPP. */
    static void asExpert(String route, JSONObject data) throws Exception {
        State.User expert = backend.state().users.get(EXPERT1);
        if (expert.token == null) expert.token = State.newUuid();
        ExpertPanelJobsTest.web(State.BASE + "Api/MobileApi/v1/" + route, "Bearer " + expert.token,
                "data=" + URLEncoder.encode(String.valueOf(data), "UTF-8"));
    }

    static int statusIcon(MessageActivity m, int row) {
        RecyclerView list = m.findViewById(R.id.recycler_view);
        ImageView status = list.getChildAt(row).findViewById(R.id.imgStatus);
        return Shadows.shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /** Job 60, first part: opening the chat from the profile shows the stored history and marks it seen on the backend. */
    @Test
    public void openingChatSyncsHistoryAndSendsSeen() throws Exception {
        State.Message old = message(1, EXPERT1, CUSTOMER, "Hello from the expert", System.currentTimeMillis() - 60000);
        MessageActivity m = chat();
        waitFor(() -> texts(m.getWindow().getDecorView()).contains("Hello from the expert") && old.status.equals("seen"));
    }

    /** Job 60: a typed message reaches the backend and shows as sent; the partner's delivery and seen receipts (over XMPP) update its mark. */
    @Test
    public void sentMessageIsStoredAndReceiptsShow() throws Exception {
        MessageActivity m = chat();
        ((EditText) m.findViewById(R.id.etMessage)).setText("  Is the first session free?\n");
        m.findViewById(R.id.btnSend).performClick();
        waitFor(() -> backend.state().messages.values().stream().anyMatch(x -> x.from.equals(CUSTOMER) && x.message.equals("Is the first session free?")));
        State.Message sent = backend.state().messages.values().stream().filter(x -> x.from.equals(CUSTOMER)).findFirst().get();
        assertEquals(EXPERT1, sent.to);
        waitFor(() -> texts(m.getWindow().getDecorView()).contains("Is the first session free?") && statusIcon(m, 0) == R.drawable.ic_done_black_24dp);
        asExpert("updateMessageStatusByReceiver/" + sent.id + "/delivered", null);
        waitFor(() -> statusIcon(m, 0) == R.drawable.ic_done_all_black_24dp);
        asExpert("updateMessageStatusByReceiverByTime/" + CUSTOMER + "/1/seen", null);
        waitFor(() -> statusIcon(m, 0) == R.drawable.ic_seen_status);
    }

    /** Job 60: a message that the open partner sends arrives live over XMPP, shows, and is reported delivered then seen. */
    @Test
    public void liveMessageShowsAndIsMarkedSeen() throws Exception {
        MessageActivity m = chat();
        asExpert("sendMessage", new JSONObject().put("to", CUSTOMER).put("type", "message").put("message", "Yes, the first 5 minutes are free"));
        State.Message in = stored("Yes, the first 5 minutes are free");
        waitFor(() -> texts(m.getWindow().getDecorView()).contains(in.message) && in.status.equals("seen"));
    }

    /**
     * Job 63: with no chat open, a partner's live message posts the unseen-messages notification (the count comes from the
     * conversations list, here another partner's unread message: the live message carries none).
     */
    @Test
    public void liveMessageWithChatClosedIsNotified() throws Exception {
        message(1, "ex2bbbbbbbbbbbbbbbbb", CUSTOMER, "Are you there?", System.currentTimeMillis() - 1000);
        MainActivity main = ExpertBrowsingJobsTest.main(R.id.tab_messages);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("رضا کریمی (1)\nAre you there?"));
        signInWithChat("09120000001");
        waitFor(() -> xmpp() != null && field(xmpp(), "mListener") != Messaging.MessagingListener.NONE);
        ShadowNotificationManager bar = Shadows.shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(bar.getNotification(com.talmetec.teleyare.messaging.NotificationManager.MESSAGING_NOTIFICATION_ID));
        asExpert("sendMessage", new JSONObject().put("to", CUSTOMER).put("type", "message").put("message", "Shall we start?"));
        waitFor(() -> bar.getNotification(com.talmetec.teleyare.messaging.NotificationManager.MESSAGING_NOTIFICATION_ID) != null);
    }

    static State.Message message(long id, String from, String to, String text, long time) {
        State.Message m = new State.Message();
        m.id = id; m.from = from; m.to = to; m.message = text; m.time = time;
        backend.state().messages.put(id, m);
        return m;
    }

    static void send(MessageActivity m, String text) {
        ((EditText) m.findViewById(R.id.etMessage)).setText(text);
        m.findViewById(R.id.btnSend).performClick();
    }

    static State.Message stored(String text) throws Exception {
        waitFor(() -> backend.state().messages.values().stream().anyMatch(x -> x.message.equals(text)));
        return backend.state().messages.values().stream().filter(x -> x.message.equals(text)).findFirst().get();
    }

    /** Long-presses the newest message and returns the dialog that opens. */
    static Dialog press(MessageActivity m) {
        RecyclerView list = m.findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.lyMessageBody).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (find(((ViewGroup) view).getChildAt(i), text) != null) return find(((ViewGroup) view).getChildAt(i), text);
        return null;
    }

    static String shown(MessageActivity m) {
        return texts(m.getWindow().getDecorView()).toString();
    }

    /** Job 62: the sender edits a sent message (the server's text changes), then deletes it (gone on the server's side and from the list). */
    @Test
    public void editAndDeleteSentMessage() throws Exception {
        MessageActivity m = chat();
        send(m, "See you at 5");
        State.Message sent = stored("See you at 5");
        waitFor(() -> statusIcon(m, 0) == R.drawable.ic_done_black_24dp);
        Dialog dialog = press(m);
        assertEquals(View.GONE, dialog.findViewById(R.id.btnResend).getVisibility());
        dialog.findViewById(R.id.btnEdit).performClick();
        assertEquals("See you at 5", ((EditText) m.findViewById(R.id.etMessage)).getText().toString());
        send(m, "See you at 6");
        waitFor(() -> sent.message.equals("See you at 6") && shown(m).contains("See you at 6"));
        assertEquals(1, backend.state().messages.size());
        press(m).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> sent.deletedBy.contains(CUSTOMER) && !shown(m).contains("See you at 6"));
    }

    /** Jobs 64 and 62: blocking from the menu stops sending; the failed message is resent once unblocked. */
    @Test
    public void blockFailsSendingAndUnblockLetsResend() throws Exception {
        MessageActivity m = chat();
        Shadows.shadowOf(m).clickMenuItem(R.id.action_block_user);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edtMessage)).setText("spam");
        confirm.findViewById(R.id.btnPositive).performClick();
        waitFor(() -> backend.state().blocks.getOrDefault(CUSTOMER, Collections.emptySet()).contains(EXPERT1));
        waitFor(() -> "کاربر مسدود شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("spam", backend.state().reports.get(backend.state().reports.size() - 1).fields.get("reason"));
        send(m, "Are you there?");
        waitFor(() -> statusIcon(m, 0) == R.drawable.ic_highlight_off_black_24dp);
        assertEquals(0, backend.state().messages.size());
        Shadows.shadowOf(m).clickMenuItem(R.id.action_block_user);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> backend.state().blocks.get(CUSTOMER).isEmpty() && "مسدودی کاربر برداشته شد".equals(ShadowToast.getTextOfLatestToast()));
        press(m).findViewById(R.id.btnResend).performClick();
        stored("Are you there?");
        waitFor(() -> statusIcon(m, 0) == R.drawable.ic_done_black_24dp);
    }

    /** Job 63: the messages tab lists the partners from the server with the unread count, and a row opens that chat. */
    @Test
    public void conversationsTabShowsUnreadCountsAndOpensChat() throws Exception {
        long now = System.currentTimeMillis();
        message(1, EXPERT1, CUSTOMER, "Did you get my file?", now - 3000);
        message(2, EXPERT1, CUSTOMER, "Please answer", now - 2000);
        message(3, CUSTOMER, "ex2bbbbbbbbbbbbbbbbb", "Thanks", now - 1000);
        MainActivity main = ExpertBrowsingJobsTest.main(R.id.tab_messages);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("سارا احمدی (2)\nPlease answer"));
        assertEquals("رضا کریمی\nمن: Thanks", texts(main.getWindow().getDecorView()).get(2)); // newest first, own last message marked
        find(main.getWindow().getDecorView(), "سارا احمدی (2)\nPlease answer").performClick();
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        MessageActivity m = next(main, MessageActivity.class);
        waitFor(() -> shown(m).contains("Did you get my file?") && backend.state().messages.get(2L).status.equals("seen"));
        assertEquals("سارا احمدی", ((TextView) m.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Attach, allow storage, pick the file in the gallery (the gallery's answer given here) and confirm; returns the dialog shown next. */
    static Dialog attach(MessageActivity m, File file) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        m.findViewById(R.id.btnUploadFile).performClick();
        waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("TedBottomPicker") != null);
        ViewGroup sheet = (ViewGroup) ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("TedBottomPicker")).getDialog().findViewById(R.id.design_bottom_sheet);
        ((ViewGroup) ((ViewGroup) sheet.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        Intent gallery = Shadows.shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Shadows.shadowOf(m).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Job 61: a picked photo uploads (progress shown) and goes out as a file message that the backend stores. */
    @Test
    public void pickedPhotoUploadsAndIsSentAsFile() throws Exception {
        MessageActivity m = chat();
        Dialog progress = attach(m, QuestionJobsTest.file("receipt.jpg", 300000));
        assertTrue(progress.isShowing());
        waitFor(() -> backend.state().messages.values().stream().anyMatch(x -> x.type.equals("file")) && !progress.isShowing());
        State.Message sent = backend.state().messages.values().iterator().next();
        assertEquals("receipt.jpg", backend.state().files.get(sent.fileID).name);
        assertEquals(300000, backend.state().files.get(sent.fileID).bytes.length);
        waitFor(() -> shown(m).contains("receipt.jpg"));
    }

    /** Job 61's rules: a file over 4 MB is refused before upload; a cancelled upload sends no message. */
    @Test
    public void oversizedFileIsRefusedAndCancelledUploadSendsNothing() throws Exception {
        MessageActivity m = chat();
        Dialog refused = attach(m, QuestionJobsTest.file("big.pdf", 4 * 1024 * 1024 + 1));
        assertTrue(texts(refused.getWindow().getDecorView()).toString().contains("حداکثر حجم فایل برای ارسال ۴ مگابایت است"));
        Dialog progress = attach(m, QuestionJobsTest.file("small.pdf", 1000));
        assertTrue(progress.isShowing());
        ((TextView) progress.findViewById(R.id.btnNegative)).performClick();
        waitFor(() -> "ارسال لغو شد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state().messages.isEmpty());
    }

    /** Job 61: a file received from the partner downloads on tap and opens in a viewer for its type; a download cut off by the network closes its progress and says so. */
    @Test
    public void receivedFileDownloadsAndOpens() throws Exception {
        com.koushikdutta.ion.Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", backend.port());
        State.Message in = message(5, EXPERT1, CUSTOMER, "", System.currentTimeMillis() - 1000);
        in.type = "file";
        in.fileID = backend.state().store(EXPERT1, "plan.pdf", "application/pdf", "%PDF-1.4 plan".getBytes()).id;
        MessageActivity m = chat();
        waitFor(() -> shown(m).contains("plan.pdf"));
        System.setProperty("http.proxyPort", "1"); // nothing listens there: the download fails
        try {
            ((RecyclerView) m.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.lytFile).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing() && "خطا در دریافت اطلاعات. اتصال اینترنت را بررسی کنید.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        ((RecyclerView) m.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.lytFile).performClick();
        waitFor(() -> Shadows.shadowOf(m).peekNextStartedActivity() != null);
        Intent viewer = Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", viewer.getAction() + " " + viewer.getType());
        assertTrue(viewer.getData().toString(), viewer.getData().toString().endsWith("plan.pdf"));
        try (java.util.stream.Stream<java.nio.file.Path> saved = Files.walk(m.getFilesDir().toPath())) {
            assertTrue(saved.anyMatch(p -> p.toString().endsWith("plan.pdf") && new File(p.toString()).length() == 13));
        }
    }
}
