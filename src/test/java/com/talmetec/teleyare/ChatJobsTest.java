package com.talmetec.teleyare;

import android.content.ComponentName;
import android.view.View;

import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.MessageActivity;
import com.talmetec.teleyare.messaging.services.MessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.State;


public class ChatJobsTest extends AppTestBase {
    // Retrofit posts its answers to the main thread only where the VM names itself Dalvik.
    static { System.setProperty("java.vm.name", "Dalvik"); }
    static final String CUSTOMER = "cu1fffffffffffffffff", EXPERT1 = "ex1aaaaaaaaaaaaaaaaa";

    /** Signs the customer in, opens expert 101's profile and taps "message". */
    static MessageActivity chat() throws Exception {
        backend.state().sent.removeIf(x -> x.text.startsWith("code "));
        BaseActivity from = signIn("09120000001");
        // The system's binding of the app's own MessagingService, started as the app starts it (host stand-in).
        MessagingService service = Robolectric.buildService(MessagingService.class).create().startCommand(0, 1).get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessagingService.class), service.onBind(null));
        ExpertProfileActivity.startActivity(from, null, "101");
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        ExpertProfileActivity profile = next(from, ExpertProfileActivity.class);
        waitFor(() -> profile.findViewById(R.id.lyRoot).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.btnMessage).performClick();
        return next(profile, MessageActivity.class);
    }

    /** Job 60, first part: opening the chat from the profile shows the stored history and marks it seen on the backend. */
    @Test
    public void openingChatSyncsHistoryAndSendsSeen() throws Exception {
        State.Message old = new State.Message();
        old.id = 1; old.from = EXPERT1; old.to = CUSTOMER; old.message = "Hello from the expert"; old.time = System.currentTimeMillis() - 60000;
        backend.state().messages.put(old.id, old);
        MessageActivity m = chat();
        waitFor(() -> texts(m.getWindow().getDecorView()).contains("Hello from the expert") && old.status.equals("seen"));
    }
}
