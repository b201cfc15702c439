/*
 * Robolectric tests run the expert side of the app: the expert panel with its five pages, working
 * times, off-duty state, phone change and feature web pages, calls, callback requests and a panel
 * that recovers from a failed profile load. openPanel signs in as the seeded expert and walks
 * splash to the main screen to reach the panel's pager, and page selects one of its tabs and
 * returns that page's view. The tests then act on those views and check the backend's state, which
 * helpers like call seed directly. panel is shared static state set by openPanel, which
 * assertWebPage reads, so openPanel must run before it.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.support.v4.app.FragmentPagerAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import com.talmetec.teleyare.activities.CustomerLogsActivity;
import com.talmetec.teleyare.activities.MessageActivity;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.NumberPicker;
import com.talmetec.teleyare.activities.ChangeWorkingTimeActivity;
import com.talmetec.teleyare.activities.ExpertPageActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.MainSplashActivity;

import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import backend.State;

import static org.robolectric.Shadows.shadowOf;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExpertPanelJobsTest extends AppTestBase {
    static MainActivity panel;

    /** Signs in as the seeded expert, starts the app and opens the expert panel tab; returns the panel's pager. */
    static ViewPager openPanel() throws Exception {
        signIn("09121111111");
        // Marking the first-run pages as visited lets the splash screen go straight to the main
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isVisited_LanguagePage", true).putBoolean("isVisited_FirstStartPage", true)
                .putBoolean("isVisited_TermPage", true).putBoolean("isVisited_LoginPage", true).commit();
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        // Ten seconds of looper time lets the splash screen's delays pass before its next activity
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        panel = next(splash, MainActivity.class);
        ViewGroup nav = panel.findViewById(R.id.bottomNavigation);
        for (int i = 0; i < nav.getChildCount(); i++)
            if (((MenuItem) nav.getChildAt(i).getTag()).getItemId() == R.id.tab_expert_panel) nav.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = panel.getSupportFragmentManager().findFragmentByTag("ExpertPageFragment").getView().findViewById(R.id.viewPager);
        // The pager is ready once its adapter exists with all five panel pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        return pager;
    }

    static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        // Idling after the switch lets the fragment for the chosen page build its view before it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The in-app web view was opened on the url, with the signed-in user's bearer token. */
    static void assertWebPage(String url) {
        Intent web = shadowOf(panel).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("finest.url"));
        // The token must match the signed-in user's, sent as a Bearer Authorization header through
        // the web view's headers extra.
        assertEquals("Bearer " + Social.getInstance(panel).getToken(), ((Map<?, ?>) web.getSerializableExtra("finest.headers")).get("Authorization"));
    }

    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Lays the list out as a frame would (Robolectric draws no frames while the test waits). */
    static void layout(View list) {
        // Without a drawn frame the list keeps no child rows; a forced 480 by 800 layout creates
        // them so getChildAt works.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Confirms the time picker dialog that the button opened at the given hour. */
    static void pick(Activity on, int id, int hour) {
        on.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.hourTimeNumberPicker)).setValue(hour);
        d.findViewById(R.id.btnOK).performClick();
    }

    /**
     * The panel whose profile failed to load hides its tabs and shows the retry button; the next load brings the tabs back and hides the
     * button, and a reply that comes after the page was left is ignored.
     */
    @Test
    public void panelRecoversFromAFailedLoadAndIgnoresALateReply() throws Exception {
        signIn("09121111111");
        ActivityController<ExpertPageActivity> c = Robolectric.buildActivity(ExpertPageActivity.class).setup();
        View tabs = c.get().findViewById(R.id.tab_layout), retry = c.get().findViewById(R.id.btnRetry), message = c.get().findViewById(R.id.tvMessage);
        // Waits for the first successful load before breaking the network.
        waitFor(() -> ((ViewPager) c.get().findViewById(R.id.viewPager)).getAdapter() != null);
        QuestionJobsTest.settle(); // the second load of the start answers too
        System.setProperty("http.proxyPort", "1"); // nothing listens there: the profile fails
        try {
            // Pausing and resuming makes the page reload; with the proxy on port 1 that load fails
            // and the retry button appears.
            c.pause().resume(); // coming back to the page loads the profile again
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally so a failed wait does not leave later tests without a backend.
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        assertEquals(View.GONE, tabs.getVisibility());
        c.pause().resume();
        // The hidden message marks the successful reload.
        waitFor(() -> message.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        synchronized (backend.state()) { // the backend answers only after the page is gone
            // While the lock on the backend state is held the page is destroyed; the reply to this
            // last resume comes afterwards, and the settle then delivers it to a destroyed page,
            // which must not throw.
            c.pause().resume().pause().stop().destroy();
        }
        QuestionJobsTest.settle();
    }

    @Test
    public void workingTimes() throws Exception {
        ViewPager pager = openPanel();
        ListView list = page(pager, 1).findViewById(R.id.listView);
        // The first row's edit button opens the editor for that day's working time.
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        ChangeWorkingTimeActivity change = next(panel, ChangeWorkingTimeActivity.class);
        pick(change, R.id.btnFromTime, 8);
        pick(change, R.id.btnToTime, 12);
        change.findViewById(R.id.btnOK).performClick();
        waitFor(change::isFinishing);
        // Each entry is a day digit followed by from and to times as HHMM; day 0 now runs 0800 to
        // 1200 as picked, and the other days keep 0000 to 2359.
        assertEquals("008001200;100002359;200002359;300002359;400002359;500002359;600002359",
                backend.state().users.get("ex1aaaaaaaaaaaaaaaaa").calender);
        // The panel is handed the editor's result by hand so the list refreshes and shows 08:00 to
        // 12:00 in Persian digits.
        shadowOf(panel).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        layout(list);
        assertTrue(texts(list.getChildAt(0)).contains("۰۸:۰۰ تا ۱۲:۰۰"));
    }

    @Test
    public void deletingTheLastOfTwoWorkingTimesKeepsTheOther() throws Exception {
        State.User expert = backend.state().users.get("ex1aaaaaaaaaaaaaaaaa");
        String calendar = expert.calender;
        // Day 0 gets two ranges, 08:00–12:00 and 14:00–20:00; the shared backend record is
        // restored in finally for later tests.
        expert.calender = "008001200;014002000";
        try {
            ListView list = page(openPanel(), 1).findViewById(R.id.listView);
            layout(list);
            ((ViewGroup) list.getChildAt(0).findViewById(R.id.lyExpertWorkingTimes)).getChildAt(1).findViewById(R.id.btnDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
            waitFor(() -> !expert.calender.contains("014002000"));
            assertEquals("008001200", expert.calender);
        } finally {
            expert.calender = calendar;
        }
    }

    @Test
    public void workingTimeMustRunForwardAndNotOverlap() throws Exception {
        ListView list = page(openPanel(), 1).findViewById(R.id.listView);
        layout(list);
        // Adding a time to the second row's day opens an editor whose default range clashes with
        // that day's 00:00–23:59 range, so the conflict message names it and OK stays disabled.
        list.getChildAt(1).findViewById(R.id.btnAdd).performClick();
        ChangeWorkingTimeActivity add = next(panel, ChangeWorkingTimeActivity.class);
        TextView error = add.findViewById(R.id.tvError);
        assertEquals(String.format(Language.getInstance(add).getText("invalid_working_conflict"), 0, 0, 23, 59), error.getText().toString());
        assertFalse(add.findViewById(R.id.btnOK).isEnabled());
        // Setting the end to 06:00 replaces the conflict with the message that the start must come
        // before the end, and OK stays disabled.
        pick(add, R.id.btnToTime, 6);
        assertEquals(Language.getInstance(add).getText("invalid_working_time_from_to"), error.getText().toString());
        assertFalse(add.findViewById(R.id.btnOK).isEnabled());
    }

    @Test
    public void offDutyAndBack() throws Exception {
        View features = page(openPanel(), 0);
        TextView state = features.findViewById(R.id.tvOffImmediatelyStateText);
        // Choice 3 sets the off-duty mode checked below; choice 0 then turns it off again.
        for (int choice : new int[]{3, 0}) {
            features.findViewById(R.id.btnChangeState).performClick();
            ((Spinner) features.findViewById(R.id.spinnerOffMode)).setSelection(choice);
            features.findViewById(R.id.btnSubmit).performClick();
            waitFor(() -> features.findViewById(R.id.lyYourState).getVisibility() == View.VISIBLE);
            if (choice == 3) {
                // immediatelyOffWork is in seconds. The window from 6 days 8 hours to 7 days 8
                // hours holds 08:00 a week ahead at any time of day: run at 10:00, that moment is
                // 6 days 22 hours away.
                long week = backend.state().users.get("ex1aaaaaaaaaaaaaaaaa").immediatelyOffWork - System.currentTimeMillis() / 1000;
                // 08:00 on the day a week ahead
                assertTrue(week > 6 * 86400 + 8 * 3600 && week <= 7 * 86400 + 8 * 3600);
                assertEquals(panel.getResources().getColor(R.color.red), state.getCurrentTextColor());
            }
        }
        // Choice 0 clears the end time to 0 and the state text reads as not off.
        assertEquals(0, backend.state().users.get("ex1aaaaaaaaaaaaaaaaa").immediatelyOffWork);
        assertEquals(Language.getInstance(panel).getText("off_no"), state.getText().toString());
    }

    /** Loads the url as the web view, or the other side's app, would (GET, or POST with form fields); returns the page. */
    static String web(String url, String authorization, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        if (form != null) {
            // Writing a body makes HttpURLConnection send a POST; without a form it sends a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void changePhoneAndFeaturePages() throws Exception {
        String change = "http://core.app.example/openUP?command=changeExpertPhone";
        View features = page(openPanel(), 0);
        features.findViewById(R.id.btnChangePhoneNumber).performClick();
        assertWebPage(change);
        String token = web(change, "Bearer " + Social.getInstance(panel).getToken(), null)
                .replaceAll("(?s).*name=\"token\" value=\"([^\"]*)\".*", "$1");
        State.User expert = backend.state().byExpertNum(101);
        try {
            // A ten-digit number is rejected with a message and the stored mobile is unchanged.
            assertTrue(web(change, null, "token=" + token + "&mobile=0912777").contains("شماره همراه معتبر نیست"));
            assertEquals("09121111111", expert.mobile);
            web(change, null, "token=" + token + "&mobile=09127777777");
            // Signing in with the new number yields the same user uuid, so the change moved the
            // account instead of creating one.
            signIn("09127777777");
            assertEquals(expert.uuid, Social.getInstance(panel).getUserUuid());
        } finally {
            // The seeded mobile is put back so later tests can still sign in as the expert.
            expert.mobile = "09121111111";
        }
        RecyclerView list = features.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        Language language = Language.getInstance(panel);
        // The feature list holds two entries, help and the expert rules, in that order.
        assertEquals(Arrays.asList(language.getText("help"), language.getText("expert_rules")), texts(list));
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.btnFeature).performClick();
            String url = (String) backend.state().otherFeatures.get(i).get("url");
            assertWebPage(url);
            // Each feature url must also load with status 200 from the backend.
            web(url, null, null);
        }
    }

    @Before
    public void clearCalls() {
        // Calls live in the shared backend state, so clearing them keeps each test's call and
        // callback counts exact.
        backend.state().calls.clear();
    }

    /** A call that the server would have logged: the seeded customer to the seeded expert. */
    static State.Call call(String type, long duration, String reason) {
        State.Call c = new State.Call();
        c.id = backend.state().nextId();
        c.time = State.now();
        c.customerUuid = "cu1fffffffffffffffff";
        c.expertUuid = "ex1aaaaaaaaaaaaaaaaa";
        c.type = type;
        c.duration = duration;
        // Cost is four per second of duration: a 125-second call costs 500, the income the calls
        // page shows.
        c.cost = duration * 4;
        c.reason = reason;
        backend.state().calls.add(c);
        return c;
    }

    @Test
    public void callsToMeAndCustomerNotes() throws Exception {
        // A zero-length call with a no-answer reason is listed as a missed call with that reason's
        // text.
        call("call", 0, "destination-noanswer-normal");
        call("call", 125, "destination_hangup-normal");
        ListView list = page(openPanel(), 2).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        layout(list);
        // The 125-second call shows as 2 minutes and 5 seconds and income 500, in Persian digits.
        assertTrue(texts(list).containsAll(Arrays.asList("مینا نوری", "درآمد شما: ۵۰۰ تومان", "۲ دقیقه و ۵ ثانیه",
                Language.getInstance(panel).getText("missed_call"), Language.getInstance(panel).getText("destination-noanswer-normal"))));
        list.getChildAt(0).findViewById(R.id.btnMessage).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.btnNotes).performClick();
        CustomerLogsActivity notes = next(panel, CustomerLogsActivity.class);
        ((EditText) notes.findViewById(R.id.edtNote)).setText("asked about the bill");
        notes.findViewById(R.id.btnSubmit).performClick();
        // The note is stored in the backend before the success toast is checked.
        waitFor(() -> !backend.state().notes.isEmpty());
        assertEquals("asked about the bill", backend.state().notes.get(0).note);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Language.getInstance(notes).getText("post_note_success"), ShadowToast.getTextOfLatestToast());
        RecyclerView history = notes.findViewById(R.id.recyclerView);
        // Each poll lays the history list out again, because new rows appear only after a layout.
        waitFor(() -> { layout(history); return texts(history).contains("asked about the bill"); });
    }

    @Test
    public void callbackRequests() throws Exception {
        // The seeded customer is given credit before the callback is placed.
        backend.state().users.get("cu1fffffffffffffffff").credit = 100000;
        State.Call cancel = call("callback", 0, ""), take = call("callback", 0, "");
        take.status = cancel.status = "available_waiting";
        // With two tries left the confirm dialog shows 2 remaining, and taking the callback brings
        // tries down to 1.
        take.tries = 2;
        ListView list = page(openPanel(), 3).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        layout(list);
        list.getChildAt(0).findViewById(R.id.btnCallback).performClick();
        assertTrue(dialogTexts().contains("تعداد دفعات باقی‌مانده: ۲"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The first row holds the callback being taken; its status becomes success once the
        // backend has placed it.
        waitFor(() -> "success".equals(take.status));
        assertEquals(1, take.tries);
        layout(list);
        list.getChildAt(1).findViewById(R.id.btnCancelCallback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> "canceled".equals(cancel.status));
        assertTrue(dialogTexts().contains(Language.getInstance(panel).getText("success_message")));
        // The backend's last sent message must be the connect request from customer 09120000001 to
        // expert 101.
        assertTrue(backend.state().sent.get(backend.state().sent.size() - 1).text.endsWith("connect customer 09120000001 to expert 101"));
    }
}
