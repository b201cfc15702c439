/*
 * Robolectric tests that drive the app through its side menu: each test builds MainActivity, taps
 * a drawer item, takes the newly started activity through the next helper, and checks intents,
 * texts and stored account state. The helpers next, texts, signIn, waitFor and the backend field
 * come from AppTestBase, and signIn is called before main() where a signed-in user is needed.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talmetec.teleyare.activities.AboutUsActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.SettingsActivity;
import com.talmetec.teleyare.activities.TermActivity;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountJobsTest extends AppTestBase {
    static MainActivity main() {
        // setup() takes the activity through create, start, resume and visible, so the drawer
        // views already exist.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the drawer item with the given id, as the user does in the side menu. */
    static void drawer(Activity main, int itemId) throws Exception {
        RecyclerView list = main.findViewById(R.id.frameNavigation).findViewById(R.id.recyclerView);
        // The list gets an exact 600 x 20000 size and a layout pass, since a RecyclerView has no
        // child rows until it is laid out; the large height lets the rows be created together.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.rootView);
            // Rows are matched by the MenuItem stored in their tag, not by position or text; no
            // match ends in the AssertionError below.
            if (row != null && row.getTag() instanceof MenuItem && ((MenuItem) row.getTag()).getItemId() == itemId) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer item " + itemId);
    }

    static Intent started(Activity from) {
        // Pops the next intent from the activity's started-activity queue, so each call after a
        // click sees that click's intent.
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void aboutUsShowsVersionAndOpensDialMailWeb() throws Exception {
        MainActivity main = main();
        drawer(main, R.id.nav_about_us);
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains(Language.getInstance(about).getText("version") + " 3.7.7"));
        about.findViewById(R.id.tvTel).performClick();
        assertEquals(Intent.ACTION_DIAL, started(about).getAction());
        about.findViewById(R.id.tvEmail).performClick();
        // The mail click starts a chooser, so the real intent is read from EXTRA_INTENT; its URI
        // without the scheme must equal the shown address.
        Intent mail = started(about).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(((TextView) about.findViewById(R.id.tvEmail)).getText(), mail.getData().getSchemeSpecificPart());
        about.findViewById(R.id.tvSite).performClick();
        assertEquals("http://" + ((TextView) about.findViewById(R.id.tvSite)).getText(), started(about).getData().toString());
    }

    @Test
    public void guestRereadsTheTermsAndIsSentToLogin() throws Exception {
        MainActivity main = main();
        assertTrue(Social.getInstance(main).isGuestMode());
        drawer(main, R.id.terms);
        TermActivity term = next(main, TermActivity.class);
        assertTrue(((TextView) term.findViewById(R.id.tvTermContent)).getText().length() > 100);
        // Disagreeing only finishes TermActivity; the guest then still reaches LoginActivity
        // through the drawer.
        term.findViewById(R.id.btndDisagree).performClick();
        assertTrue(term.isFinishing());
        drawer(main, R.id.nav_login_or_sign_up);
        next(main, LoginActivity.class);
    }

    @Test
    public void shareThenSignOutLeavesAGuest() throws Exception {
        signIn("09120000001");
        MainActivity main = main();
        drawer(main, R.id.nav_setting);
        SettingsActivity settings = next(main, SettingsActivity.class);
        settings.findViewById(R.id.btnShareAppAPK).performClick();
        Intent share = started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Language.getInstance(settings).getText("share_link"), share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.btnSignOut).performClick();
        // Confirms sign-out in the latest dialog; afterwards MainActivity must be started again,
        // guest mode on and the uuid empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(MainActivity.class.getName(), started(settings).getComponent().getClassName());
        assertTrue(Social.getInstance(settings).isGuestMode());
        assertEquals("", Social.getInstance(settings).getUserUuid());
    }

    @Test
    public void creditReloadShowsTheBackendsCredit() throws Exception {
        signIn("09120000001");
        MainActivity main = main();
        // The credit is changed on the backend after the activity is built, so the new value can
        // only reach the drawer through the reload click.
        backend.state().users.get("cu1fffffffffffffffff").credit = 4500;
        TextView credit = main.findViewById(R.id.frameNavigation).findViewById(R.id.tvCredit);
        main.findViewById(R.id.frameNavigation).findViewById(R.id.imgCreditReload).performClick();
        String expected = String.format(Language.getInstance(main).getText("format_your_credit"), 4500L);
        // The reload is asynchronous, so the test waits until the credit text equals the formatted
        // value before checking the stored credit and the toast.
        waitFor(() -> credit.getText().toString().equals(expected));
        assertEquals(4500, Social.getInstance(main).getCredit());
        assertEquals(Language.getInstance(main).getText("your_credit_is_refreshed"), ShadowToast.getTextOfLatestToast());
    }
}
