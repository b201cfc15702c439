/*
 * Walks the browsing paths a signed-in customer takes: home feed paging and refresh, categories
 * down to expert lists, filters, slider banners, deep links, a QR scan, the weekly calendar and
 * the personal experts tab reached from the splash screen. Tests change backend State directly by
 * adding questions, swapping banners or calendar strings, and putting personal experts. Where they
 * change seeded data, a finally block restores it so later tests see the original. Rows are bound
 * only after layout, so lists are laid out at a fixed 600 by 1000 size before rows are found and
 * clicked through their layoutRoot views. Launches are checked through the started-activity queue,
 * which is drained beforehand so only the intent under test is read.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talmetec.teleyare.activities.CalendarActivity;
import com.talmetec.teleyare.activities.CategoryListActivity;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.MainSplashActivity;
import com.talmetec.teleyare.activities.SearchFeaturesActivity;
import com.talmetec.teleyare.adapter.RecentActionsAdapter;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.fragments.HomeFragment;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExpertBrowsingJobsTest extends AppTestBase {
    static void settle(long ms) throws Exception {
        // Shares ExpertJobsTest's timing helper so both classes wait in the same way.
        ExpertJobsTest.settle(ms);
    }

    static String shown(Activity a) {
        // Joins all texts into one string, so checks are substring matches and the string can
        // serve as the assertion message.
        return texts(a.getWindow().getDecorView()).toString();
    }

    /** Signs the customer in and opens the main screen on the given bottom tab. */
    static MainActivity main(int tab) throws Exception {
        // Signs the customer in through ExpertJobsTest before the main screen is built, so it
        // starts signed in.
        ExpertJobsTest.customer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.bottomNavigation);
        // Each bottom-bar child carries its MenuItem as tag; the child whose id matches is
        // clicked, and if none does the default tab stays.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((MenuItem) bar.getChildAt(i).getTag()).getItemId() == tab)
                bar.getChildAt(i).performClick();
        settle(1500);
        return main;
    }

    /** Lays the view out on a phone-sized screen, as the window would. */
    static <T extends View> T laidOut(T view) {
        // Exact specs force a full measure and layout, so a RecyclerView creates and binds its
        // rows as on a real screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 1000);
        return view;
    }

    static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        laidOut(list);
        // Scrolling and then laying out makes the holder for that position exist; without the
        // layout it would not be found.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutRoot).performClick();
    }

    static void question(long id, String title, long time) {
        // The title also serves as the question text; put replaces any question already stored
        // under the same id.
        State.Question q = new State.Question();
        q.id = id;
        q.title = title;
        q.question = title;
        q.userUuid = "cu1fffffffffffffffff";
        q.time = time;
        backend.state().questions.put(id, q);
    }

    @Test
    public void homeFeedLoadsMoreRefreshesAndOpensAnExpertOrAnAnswer() throws Exception {
        // The long literal keeps the product from overflowing int: 30 × 86,400,000 =
        // 2,592,000,000, above int's maximum of 2,147,483,647.
        long old = System.currentTimeMillis() - 30L * 86400000;
        // Adds 25 questions, ids 9000 to 9024, each one second older than the one before.
        for (int i = 0; i < 25; i++) question(9000 + i, "پرسش قدیمی " + i, old - i * 1000);
        try {
            MainActivity main = main(R.id.tab_home);
            RecyclerView list = laidOut((RecyclerView) main.findViewById(R.id.viewPager).findViewById(R.id.recyclerView));
            RecentActionsAdapter feed = (RecentActionsAdapter) list.getAdapter();
            // The first page holds 30 items; scrolling far past the end below asks for more.
            assertEquals(30, feed.getCount());
            list.scrollBy(0, 100000);
            waitFor(() -> feed.getCount() > 30);
            assertTrue(feed.getItems().stream().anyMatch(a -> a.getTitle().equals("پرسش قدیمی 24")));
            // Pairing title with date checks that paging added no item twice.
            assertEquals(feed.getCount(), feed.getItems().stream().map(a -> a.getTitle() + a.getDataDate()).distinct().count());

            // The fresh question is newer than everything else; the unpublished one is newer
            // still, but the top row must still be the fresh one.
            question(9100, "پرسش تازه", System.currentTimeMillis() + 2000);
            question(9101, "پرسش تأییدنشده", System.currentTimeMillis() + 3000);
            backend.state().questions.get(9101L).published = false;
            // The private listener is read reflectively and called directly, because the test has
            // no swipe gesture to trigger it.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.viewPager).findViewById(R.id.swipeRefreshLayout))).onRefresh();
            // The refresh counts as done once a toast has appeared.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("پرسش تازه", feed.getItems().get(0).getTitle());
            clickRow(list, 0);
            AnswerActivity answer = ExpertJobsTest.opened(main, AnswerActivity.class);
            assertTrue(shown(answer), shown(answer).contains("پرسش تازه"));

            int expert = 0;
            while (!feed.getItems().get(expert).getLinkDestination().equals("expert")) expert++;
            String name = feed.getItems().get(expert).getTitle();
            clickRow(list, expert);
            assertTrue(shown(ExpertJobsTest.opened(main, ExpertProfileActivity.class)).contains(name));
        } finally {
            // Removes ids 9000 to 9199, which cover every question this test adds, even when an
            // assertion fails.
            backend.state().questions.keySet().removeIf(id -> id >= 9000 && id < 9200);
        }
    }

    static View page(MainActivity main, int index) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        settle(1000);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The page is laid out before it is returned, so its list rows exist for callers.
        return laidOut(pager.getChildAt(index));
    }

    static void clickText(View root, String text) {
        // Only rows present after layout are searched; if none contains the text, the error lists
        // what was visible.
        RecyclerView list = laidOut((RecyclerView) root.findViewById(R.id.recyclerView));
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(R.id.layoutRoot).performClick();
                return;
            }
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void homeShowsSuggestedExpertsWithTheirPrices() throws Exception {
        // Page 2 of the home pager must show both experts' names together with their price labels.
        String page = texts(page(main(R.id.tab_home), 2)).toString();
        for (String text : new String[]{"سارا احمدی", "دقیقه‌ای ۱۰۰۰ تومان", "رضا کریمی", "دقیقه‌ای ۲۰۰۰ تومان"})
            assertTrue(text + " in " + page, page.contains(text));
    }

    @Test
    public void categoriesDownToTheExpertsOfALeafThenSuggestOne() throws Exception {
        MainActivity main = main(R.id.tab_home);
        View categories = page(main, 1);
        assertTrue(texts(categories).toString(), texts(categories).containsAll(Arrays.asList("پزشکی", "حقوقی", "سرگرمی")));
        clickText(categories, "پزشکی");
        CategoryListActivity medical = ExpertJobsTest.opened(main, CategoryListActivity.class);
        clickText(medical.getWindow().getDecorView(), "پزشک عمومی");
        ExpertListActivity experts = ExpertJobsTest.opened(medical, ExpertListActivity.class);
        assertTrue(texts(laidOut(experts.getWindow().getDecorView())).containsAll(Arrays.asList("سارا احمدی", "دقیقه‌ای ۱۰۰۰ تومان")));

        RecyclerView list = laidOut((RecyclerView) medical.findViewById(R.id.recyclerView));
        // The suggest button sits on the last row of the category list.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btnSuggestCategory).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnLogin).performClick();
        // An empty name is refused with a toast and the dialog stays open for the second try.
        assertEquals(Language.getInstance(main).getText("please_enter_category"), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etCategoryName)).setText("دندانپزشکی");
        dialog.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> !dialog.isShowing());
        List<State.Report> reports = backend.state().reports;
        State.Report report = reports.get(reports.size() - 1);
        assertEquals("suggestion", report.kind);
        // The report must carry the typed name and the parent category's ROOT_CATEGORY=1 marker.
        assertTrue(report.fields.toString(), report.fields.containsValue("دندانپزشکی") && report.fields.containsValue("ROOT_CATEGORY=1"));
    }

    /** Filters a category's experts; the menu's clear item opens the category's list afresh, the filter bar's clear button clears it in place. */
    @Test
    public void filterACategorysExpertsThenClearTheFilter() throws Exception {
        ExpertJobsTest.customer();
        // A hand-built category is passed as the extra, so the expert list opens without going
        // through the category screens.
        CatModel medical = new CatModel();
        medical.setId(1);
        medical.setName("cat_medical");
        ExpertListActivity experts = Robolectric.buildActivity(ExpertListActivity.class,
                new Intent().putExtra(ExpertListActivity.EXTRA_CATEGORY, medical)).setup().get();
        settle(1000);
        View page = experts.getWindow().getDecorView();
        assertTrue(texts(laidOut(page)).containsAll(Arrays.asList("سارا احمدی", "علی مرادی")));
        Shadows.shadowOf(experts).clickMenuItem(R.id.action_search_features);
        SearchFeaturesActivity features = ExpertJobsTest.opened(experts, SearchFeaturesActivity.class);
        RecyclerView filters = laidOut((RecyclerView) features.findViewById(R.id.recyclerView));
        ((EditText) filters.getChildAt(0).findViewById(R.id.editText)).setText("علی");
        // The OK button sits on the last row of the filter list.
        filters.getChildAt(filters.getChildCount() - 1).findViewById(R.id.btnOK).performClick();
        assertTrue(features.isFinishing());
        // Robolectric does not hand results back by itself, so the finished filter screen's code
        // and intent are delivered to the list manually.
        Shadows.shadowOf(experts).receiveResult(Shadows.shadowOf(experts).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(features).getResultCode(), Shadows.shadowOf(features).getResultIntent());
        settle(1000);
        List<String> filtered = texts(laidOut(page));
        assertTrue(filtered.toString(), filtered.contains("علی مرادی") && !filtered.contains("سارا احمدی"));
        assertEquals(View.VISIBLE, experts.findViewById(R.id.lyFilter).getVisibility());

        // The menu's clear item starts a new list and leaves this one filtered, which the in-place
        // clear below then relies on.
        Shadows.shadowOf(experts).clickMenuItem(R.id.action_clear_fliter);
        ExpertListActivity unfiltered = next(experts, ExpertListActivity.class);
        settle(1000);
        assertTrue(texts(laidOut(unfiltered.getWindow().getDecorView())).containsAll(Arrays.asList("سارا احمدی", "علی مرادی")));
        assertEquals(View.GONE, unfiltered.findViewById(R.id.lyFilter).getVisibility());

        experts.findViewById(R.id.imgClear).performClick();
        settle(1000);
        assertTrue(texts(laidOut(page)).containsAll(Arrays.asList("سارا احمدی", "علی مرادی")));
        assertEquals(View.GONE, experts.findViewById(R.id.lyFilter).getVisibility());
    }

    /**
     * Taps the banner on the given page of the home slider. Main screens of earlier tests are never stopped, so their
     * home screens still take taps from the EventBus: they are dropped first.
     */
    static void banner(MainActivity main, int index) throws Exception {
        // EventBus keeps its subscribers in a private map, read reflectively; the keys are copied
        // first so unregistering does not change the map while it is being iterated.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        Object home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet()))
            if (s instanceof HomeFragment && s != home) EventBus.getDefault().unregister(s);
        ViewPager slider = (ViewPager) ((ViewGroup) main.findViewById(R.id.slider_frame)).getChildAt(0);
        assertEquals(View.VISIBLE, slider.getVisibility());
        slider.setCurrentItem(index, false);
        // Settling lets the slider page's fragment build its view before the banner image is
        // looked up.
        settle(300);
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        ((FragmentPagerAdapter) slider.getAdapter()).getItem(index).getView().findViewById(R.id.imgBanner).performClick();
    }

    @Test
    public void bannersOpenTheExpertOrTheCategoryTheyName() throws Exception {
        MainActivity main = main(R.id.tab_home);
        banner(main, 0);
        // The banner's loading indicator must be hidden before the opened profile is checked.
        waitFor(() -> main.findViewById(R.id.slider_frame).findViewById(R.id.banner_loading).getVisibility() == View.GONE);
        assertTrue(shown(ExpertJobsTest.opened(main, ExpertProfileActivity.class)).contains("سارا احمدی"));
        banner(main, 1);
        CategoryListActivity category = ExpertJobsTest.opened(main, CategoryListActivity.class);
        assertTrue(shown(category), texts(laidOut(category.getWindow().getDecorView())).containsAll(Arrays.asList("پزشک عمومی", "تغذیه")));
    }

    @Test
    public void aCategoryLinkOpensThatCategory() throws Exception {
        CategoryListActivity legal = ExpertJobsTest.opened(ExpertJobsTest.link("raveshyar://category_id/2"), CategoryListActivity.class);
        settle(1000);
        List<String> page = texts(laidOut(legal.getWindow().getDecorView()));
        assertTrue(page.toString(), page.containsAll(Arrays.asList("وکیل خانواده", "املاک")) && !page.contains("پزشکی"));

        // Category 999 does not exist, so the link opens the category screen and only a NOT_FOUND
        // toast follows.
        CategoryListActivity unknown = ExpertJobsTest.opened(ExpertJobsTest.link("raveshyar://category_id/999"), CategoryListActivity.class);
        assertEquals(Language.getInstance(unknown).getText("NOT_FOUND"), ShadowToast.getTextOfLatestToast());
    }

    /** The scanner app is the host: it is installed as a package that takes the scan intent, and its answer is handed back. */
    @Test
    public void scanAnExpertsQrCodeToOpenTheProfile() throws Exception {
        MainActivity main = main(R.id.tab_home);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Registering an activity for the scan action with the default category lets the app find
        // a scanner and start it for a result.
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) ;
        AccountJobsTest.drawer(main, R.id.nav_qr_code);
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(main).getNextStartedActivityForResult();
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        assertEquals("com.google.zxing.client.android", scan.intent.getPackage());
        // The scan result is a visiting-card URL for expert number 102, whose profile must then
        // open.
        Shadows.shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "http://core.app.example/_visitcard/102-1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertTrue(shown(ExpertJobsTest.opened(main, ExpertProfileActivity.class)).contains("رضا کریمی"));
    }

    @Test
    public void calendarShowsADayPageWithItsPieChartPerWeekday() throws Exception {
        State.User expert = backend.state().byExpertNum(102);
        String calendar = expert.calender;
        // Swaps in a fixed calendar for the test; the finally block puts the original back.
        expert.calender = "109001700;209001200;208001300";
        try {
            ExpertProfileActivity profile = ExpertJobsTest.opened(ExpertJobsTest.link("raveshyar://expert_number/102"), ExpertProfileActivity.class);
            Shadows.shadowOf(profile).clickMenuItem(R.id.action_calendar);
            CalendarActivity week = ExpertJobsTest.opened(profile, CalendarActivity.class);
            ViewPager days = week.findViewById(R.id.viewPager);
            // The calendar always has seven day pages.
            assertEquals(7, days.getAdapter().getCount());
            days.setCurrentItem(1); // the week opens on today; from day 1 all seven pages are built, whatever today is
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            View working = ((FragmentPagerAdapter) days.getAdapter()).getItem(1).getView();
            // The time range is matched with its trailing newline, exactly as the page renders it.
            assertTrue(texts(working).toString(), texts(working).contains("۰۹:۰۰ تا ۱۷:۰۰\n"));
            assertEquals(View.VISIBLE, working.findViewById(R.id.pieChartView).getVisibility());
            View overlapping = ((FragmentPagerAdapter) days.getAdapter()).getItem(2).getView(); // 09-12 lies within 08-13
            assertTrue(texts(overlapping).toString(), texts(overlapping).contains("۰۸:۰۰ تا ۱۳:۰۰\n"));
            View off = ((FragmentPagerAdapter) days.getAdapter()).getItem(0).getView();
            // Day 0 has no registered hours, so its page shows only a single message line.
            assertEquals(Arrays.asList("ساعت کاری ثبت نشده است"), texts(off));
        } finally {
            expert.calender = calendar;
        }
    }

    @Test
    public void personalExpertsTabFromTheSplashThenDeleteOne() throws Exception {
        ExpertJobsTest.customer();
        // Gives the customer one personal expert, which makes the personal tab appear first.
        backend.state().personalExperts.put("cu1fffffffffffffffff", new LinkedHashSet<>(Arrays.asList("ex2bbbbbbbbbbbbbbbbb")));
        SharedPreferences.Editor visited = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Marks the four intro pages as visited, so the splash goes straight to the main screen.
        for (String page : new String[]{"Login", "FirstStart", "Language", "Term"}) visited.putBoolean("isVisited_" + page + "Page", true);
        visited.commit();
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        while (Shadows.shadowOf(splash).getNextStartedActivity() != null) ;
        settle(1000);
        // Idling for WAITING_TIME lets the splash's delayed start of the main screen run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainSplashActivity.WAITING_TIME));
        MainActivity main = next(splash, MainActivity.class);
        ViewGroup bar = main.findViewById(R.id.bottomNavigation);
        assertEquals(R.id.tab_personal_expert, ((MenuItem) bar.getChildAt(0).getTag()).getItemId());
        settle(1000);
        RecyclerView list = laidOut((RecyclerView) main.findViewById(R.id.frameContent).findViewById(R.id.recyclerView));
        assertTrue(texts(list).toString(), texts(list).contains("رضا کریمی"));

        list.getChildAt(0).findViewById(R.id.btnDeleteExpert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Deletion needs a confirmation; the test waits until the backend's set is empty before
        // checking the list again.
        waitFor(() -> backend.state().personalExperts.get("cu1fffffffffffffffff").isEmpty());
        settle(1000);
        assertTrue(texts(laidOut(list)).toString(), !texts(list).contains("رضا کریمی"));
    }

    @Test
    public void bannersOpenAnExpertListAGiftOrAWebPage() throws Exception {
        // Keeps a copy of the seeded banners, which the finally block restores after the four test
        // banners.
        List<Map<String, Object>> seeded = new ArrayList<>(backend.state().banners);
        backend.state().banners.clear();
        for (String link : new String[]{"source=expert_list;id=12;slug=cat_nutrition", "source=gift;id=show", "source=web;id=core.app.example|aboutUs", "source=question_answer;id=show"})
            backend.state().banners.add(new HashMap<>(Map.of("image_url", "http://core.app.example/seed/images/banner.png", "data_link", link)));
        try {
            MainActivity main = main(R.id.tab_home);
            banner(main, 0);
            Intent list = Shadows.shadowOf(main).getNextStartedActivity();
            // The expert_list banner passes a CatModel with id 12 whose title key resolves to the
            // slug's text.
            CatModel category = (CatModel) list.getSerializableExtra(ExpertListActivity.EXTRA_CATEGORY);
            assertEquals(12, category.getId());
            assertEquals("تغذیه", Language.getInstance(main).getText(category.getTitleKey()));
            banner(main, 1);
            assertEquals("VIEW_GIFT", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("TYPE"));
            banner(main, 2);
            assertEquals("http://core.app.example/aboutUs", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
            banner(main, 3);
            // The question_answer banner opens the root category list, not an answer screen.
            CategoryListActivity questions = ExpertJobsTest.opened(main, CategoryListActivity.class);
            assertTrue(shown(questions), texts(laidOut(questions.getWindow().getDecorView())).containsAll(Arrays.asList("پزشکی", "حقوقی")));
        } finally {
            backend.state().banners.clear();
            backend.state().banners.addAll(seeded);
        }
    }
}
