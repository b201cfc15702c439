/*
 * Robolectric tests drive the customer-side screens for finding an expert and acting on the
 * profile: number and name search, deep links, the web link and splash shortcut, the profile menu,
 * blocking, reporting and network failure. The screens run against the in-process backend
 * inherited from AppTestBase, and assertions read both what the views show and what that backend's
 * state recorded. The static helpers chain together: search or link starts a screen, opened waits
 * for the screen it launches and lets its loads finish, and shown flattens the view texts so one
 * contains check can test them.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetec.teleyare.activities.CalendarActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.FavoriteExpertListActivity;
import com.talmetec.teleyare.activities.MainSplashActivity;
import com.talmetec.teleyare.activities.TelefunProfileActivity;
import com.talmetec.teleyare.activities.TotalSearchActivity;
import com.talmetec.teleyare.activities.UriActivity;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.language.Language;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.State;
import backend.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExpertJobsTest extends AppTestBase {

    /** Runs the main looper with its clock moving for the given real time (the app's own delays run). */
    static void settle(long ms) throws Exception {
        // Wall-clock deadline: each poll advances the main looper's clock by 20 ms and runs what
        // is due, so settle(500) keeps the app's timers moving for at least half a real second
        // while background replies arrive.
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return System.currentTimeMillis() > end;
        });
    }

    /** Signs the seeded customer in; the backend sends one code a minute, so earlier tests' codes are dropped from its log. */
    static void customer() throws Exception {
        backend.state().sent.clear();
        signIn("09120000001");
    }

    static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        // The next activity is started asynchronously, for example after a network reply, so it
        // waits until the source activity has recorded a start request.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        T next = next(from, type);
        // Gives the new screen half a second to finish its first loads before callers read its
        // views.
        settle(500);
        return next;
    }

    static String shown(Activity a) {
        // Joins every text in the window into one string so a single contains check works and a
        // failing assertion prints the whole screen.
        return texts(a.getWindow().getDecorView()).toString();
    }

    static UriActivity link(String uri) {
        // setup() runs the full create/start/resume cycle, so the link is handled as soon as this
        // returns.
        return Robolectric.buildActivity(UriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    static TotalSearchActivity search(String keys) throws Exception {
        TotalSearchActivity search = Robolectric.buildActivity(TotalSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText(keys);
        // Typing does not search at once; 2.5 s covers the search delay and the backend's reply.
        settle(2500);
        return search;
    }

    @Test
    public void searchByPersianNumberThenProfileWithItsTabs() throws Exception {
        customer();
        // The keys are in Persian digits; the results must show expert 101 and not expert 102, so
        // the digits are matched as the number 101.
        TotalSearchActivity search = search("۱۰۱");
        String results = shown(search);
        assertTrue(results, results.contains("سارا احمدی") && !results.contains("رضا کریمی"));
        ListView list = search.findViewById(R.id.listView);
        list.getChildAt(0).findViewById(R.id.layoutRoot).performClick();
        ExpertProfileActivity profile = opened(search, ExpertProfileActivity.class);
        String page = shown(profile);
        // The profile shows the register date in the Jalali form from Views.jdate, with Persian
        // digits, so the expected text is built the same way from the backend record.
        String registered = Helper.ConvertLatinNumberToPesian1(Views.jdate(backend.state().byExpertNum(101).registerDate));
        for (String text : new String[]{"سارا احمدی", "کد مشاور: ۱۰۱", "درباره من", "نظرات(۰)", "پاسخ‌ها", "فروشگاه", "ده سال سابقه طبابت", "مدارک (۱)", registered})
            assertTrue(text + " in " + page, page.contains(text));

        // A name search reaches the other profile type, whose page has no shop tab.
        TotalSearchActivity byName = search("نگار");
        ((ListView) byName.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.layoutRoot).performClick();
        String telefun = shown(opened(byName, TelefunProfileActivity.class));
        assertTrue(telefun, telefun.contains("نگار صادقی") && !telefun.contains("فروشگاه"));
    }

    /** A profile link fetches the profile and its photo; when the network fails, the lookup's wait dialog closes and both screens say so. */
    @Test
    public void linksAndTheSplashShortcutOpenTheProfile() throws Exception {
        // A custom-scheme link with an expert number opens that expert's profile.
        assertTrue(shown(opened(link("raveshyar://expert_number/102"), ExpertProfileActivity.class)).contains("رضا کریمی"));

        Intent webLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://core.app.example/profile?expertNum=103"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The package manager resolving the browsable web link to the profile screen shows that
        // the manifest claims these web URLs.
        assertEquals(ExpertProfileActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(webLink, 0).activityInfo.name);
        ExpertProfileActivity web = Robolectric.buildActivity(ExpertProfileActivity.class, webLink).setup().get();
        settle(1500);
        assertTrue(shown(web), shown(web).contains("مریم رضایی") && shown(web).contains("نظرات(۰)"));
        // The avatar counts as loaded only once the image loader has set its circular drawable.
        waitFor(() -> ((ImageView) web.findViewById(R.id.imgAvatarCircle)).getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);

        // The splash screen's shortcut action carries the expert number as a string extra and
        // leads straight to that profile.
        Intent shortcut = new Intent(MainSplashActivity.INTENT_ACTION_EXPERT_SHORTCUT).putExtra("EXPERT_NUMBER", "104");
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class, shortcut).setup().get();
        assertTrue(shown(opened(splash, ExpertProfileActivity.class)).contains("علی مرادی"));

        UriActivity unknown = link("raveshyar://expert_number/999");
        // For an unknown number the lookup answers with a dialog instead of a screen, and nothing
        // is started.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("مشاوری پیدا نشد"));
        assertEquals(null, Shadows.shadowOf(unknown).getNextStartedActivity());

        // The expected error text is read before the proxy is broken.
        String timeout = Language.getInstance(web).getText("connection_error_in_receiving_data");
        System.setProperty("http.proxyPort", "1"); // nothing listens there: the lookups fail
        try {
            UriActivity failed = link("raveshyar://expert_number/102");
            // The wait dialog is captured right after the link starts its lookup, so the check
            // below proves this same dialog closed after the failure.
            Dialog wait = ShadowDialog.getLatestDialog();
            settle(1500);
            assertTrue(shown(failed), !wait.isShowing() && shown(failed).contains(timeout));
            ExpertProfileActivity offline = Robolectric.buildActivity(ExpertProfileActivity.class, webLink).setup().get();
            settle(1500);
            assertTrue(shown(offline), shown(offline).contains(timeout));
            // The offline profile must also hide its loading view, not only show the error.
            assertEquals(View.GONE, offline.findViewById(R.id.loadingView).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
    }

    @Test
    public void profileMenuCalendarShareAndFavourites() throws Exception {
        customer();
        ExpertProfileActivity profile = opened(link("raveshyar://expert_number/101"), ExpertProfileActivity.class);

        // The calendar menu item opens the expert's working calendar.
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_calendar);
        assertTrue(shown(opened(profile, CalendarActivity.class)).contains("تقویم کاری"));

        Shadows.shadowOf(profile).clickMenuItem(R.id.action_share);
        // The share item starts a chooser whose wrapped intent carries the text, so the text is
        // read from EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(profile).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("سارا احمدی") && text.contains("http://core.app.example/_visitcard/101-1"));

        Shadows.shadowOf(profile).clickMenuItem(R.id.action_favorite);
        // The toast marks the end of the favourite request, after which the backend must list
        // expert 101 for the seeded customer.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(backend.state().favourites.get("cu1fffffffffffffffff").contains("ex1aaaaaaaaaaaaaaaaa"));
        FavoriteExpertListActivity favourites = Robolectric.buildActivity(FavoriteExpertListActivity.class).setup().get();
        settle(1500);
        assertTrue(shown(favourites), shown(favourites).contains("سارا احمدی"));

        // A second tap on the same item toggles the favourite off, leaving the customer's set
        // empty.
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_favorite);
        waitFor(() -> backend.state().favourites.get("cu1fffffffffffffffff").isEmpty());
    }

    /** An expert who has blocked the customer gives no chat: the profile's message button says so and opens nothing. */
    @Test
    public void noChatWithAnExpertWhoBlockedTheCustomer() throws Exception {
        customer();
        // Puts the seeded customer into expert 101's block set in backend state before the profile
        // loads.
        backend.state().set(backend.state().blocks, "ex1aaaaaaaaaaaaaaaaa").add("cu1fffffffffffffffff");
        ExpertProfileActivity profile = opened(link("raveshyar://expert_number/101"), ExpertProfileActivity.class);
        profile.findViewById(R.id.btnMessage).performClick();
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(dialog, dialog.contains(Language.getInstance(profile).getText("chat_dialog_permission")));
        assertEquals(null, Shadows.shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void aNewSearchDropsTheOldPriceOfTheLastResult() throws Exception {
        customer();
        TotalSearchActivity search = search("۱۰۲");
        // findViewById returns the first old-price view in the tree, which belongs to a 102
        // result; its text must be gone once the results for 101 replace it.
        String oldPrice = ((TextView) search.findViewById(R.id.tvOldPrice)).getText().toString();
        assertTrue(shown(search), shown(search).contains(oldPrice));
        ((EditText) search.findViewById(R.id.etSearch)).setText("۱۰۱");
        settle(2500);
        String results = shown(search);
        assertTrue(results, results.contains("سارا احمدی") && !results.contains(oldPrice));
    }

    @Test
    public void longPressAnExpertToReportIt() throws Exception {
        customer();
        TotalSearchActivity search = search("102");
        ((ListView) search.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.layoutRoot).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second checkbox selects the reason the backend stores as kind "violation".
        dialog.findViewById(R.id.checkbox2).performClick();
        ((EditText) dialog.findViewById(R.id.etMessage)).setText("بی‌ادبی");
        dialog.findViewById(R.id.btnReport).performClick();
        waitFor(() -> !dialog.isShowing());
        List<State.Report> reports = backend.state().reports;
        // Reports accumulate across tests, so the last one is the one just sent.
        State.Report report = reports.get(reports.size() - 1);
        assertEquals("violation", report.kind);
        assertTrue(report.fields.toString(), report.fields.containsValue("ex2bbbbbbbbbbbbbbbbb") && report.fields.containsValue("بی‌ادبی"));
    }
}
