/*
 * Drives the app's settings, login, sign-up, account and update screens under Robolectric against
 * the test backend, whose State the tests read and change directly to set up each case and check
 * its outcome. Helpers open screens (settings through the main drawer, login by typing a number
 * and pressing send), read the code the backend issued, gather the text of the window plus the
 * latest showing dialog, and hand a finished screen's result back to its starter. Each test clicks
 * through one flow, waits for asynchronous answers with waitFor while the main looper is advanced,
 * and asserts on the UI and the backend. Some steps reuse helpers of AccountJobsTest and
 * ExpertJobsTest.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.talmetec.teleyare.activities.AccountActivity;
import com.talmetec.teleyare.activities.CodeVerificationActivity;
import com.talmetec.teleyare.activities.FullNameActivity;
import com.talmetec.teleyare.activities.LanguageActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.MainSplashActivity;
import com.talmetec.teleyare.activities.MoreLanguageActivity;
import com.talmetec.teleyare.activities.NotifyListActivity;
import com.talmetec.teleyare.activities.SettingsActivity;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileJobsTest extends AppTestBase {
    /**
     * Key of the seeded user in the backend's users map; after signing in with the tests' usual
     * number, edits to the account are checked under this key.
     */
    static final String CUSTOMER = "cu1fffffffffffffffff";

    /**
     * Resolves the key through the Language singleton for the activity, so assertions compare with
     * whatever text the current language file gives rather than a literal.
     */
    static String text(Activity a, String key) {
        return Language.getInstance(a).getText(key);
    }

    /** Waits until the screen or its latest dialog shows the text of the key, letting snack bars come and go. */
    static void shows(Activity a, String key) throws Exception {
        // waitFor reports a timeout as an AssertionError; it is replaced here by one naming the
        // key and the visible text, since the bare failure would not say which text was missing.
        try {
            waitFor(() -> {
                // The main looper's clock only moves when advanced, so each poll pushes it 300 ms;
                // without this, delayed posts such as a snack bar's dismissal or a text change
                // never run and the wait cannot succeed.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return shown(a).contains(text(a, key));
            });
        } catch (AssertionError e) {
            throw new AssertionError(key + " not in " + shown(a));
        }
    }

    static String shown(Activity a) {
        // Only the latest dialog counts, and only while it is showing, so a dismissed dialog's
        // text does not satisfy a check; with no dialog the result is the window's text alone.
        Dialog d = ShadowDialog.getLatestDialog();
        return texts(a.getWindow().getDecorView()) + (d != null && d.isShowing() ? " " + texts(d.getWindow().getDecorView()) : "");
    }

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    static void back(Activity to, Activity from) {
        // The result is only delivered once the screen has really finished; otherwise its result
        // code and intent may not yet be final.
        assertTrue(from.isFinishing());
        ShadowActivity s = Shadows.shadowOf(from);
        // Robolectric finds the pending request by the intent that started the finished screen, so
        // from must be a screen that to started for a result.
        Shadows.shadowOf(to).receiveResult(from.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    static void row(ListView list, int i) {
        // Asks the adapter for a fresh row view at position i and clicks its layoutRoot, where the
        // row's click is handled, so the test does not depend on the ListView having laid out its
        // children.
        list.getAdapter().getView(i, null, list).findViewById(R.id.layoutRoot).performClick();
    }

    /**
     * Reaches settings the way a user does: from the main screen, through the drawer's settings
     * entry, returning the screen that was started.
     */
    static SettingsActivity settings() throws Exception {
        MainActivity main = AccountJobsTest.main();
        AccountJobsTest.drawer(main, R.id.nav_setting);
        return next(main, SettingsActivity.class);
    }

    static LoginActivity login(String mobile) throws Exception {
        // setup runs create, start and resume; after the number is typed, send asks the backend
        // for a code, and the next screen depends on whether the number is already registered.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhoneNumber)).setText(mobile);
        login.findViewById(R.id.btnSend).performClick();
        return login;
    }

    static String code(String mobile) {
        // The backend keys codes by State.phoneKey of the number, so the same normalisation is
        // used here; the result is null if no code was issued for it.
        return backend.state().codes.get(State.phoneKey(mobile));
    }

    @Test
    public void downloadsALanguageFromTheServerAndChoosesIt() throws Exception {
        // Copies an existing language entry so any field the app needs stays present, then
        // overrides name, abbreviation, direction and download link.
        Map<String, Object> en = new HashMap<>(backend.state().languages.get(0));
        en.put("name", "language_english");
        en.put("abbr", "en");
        en.put("direction", "ltr");
        // The stored file is a language file with a single key, so once it is chosen the key
        // settings reads "Settings", which is asserted below.
        en.put("link", backend.state().store("", "en.lng", "application/json", "{\"language\":{\"settings\":\"Settings\"}}".getBytes()).url());
        backend.state().languages.add(en);
        SettingsActivity settings = settings();
        // The change-language button is wired only in another flavour; it opens the page so.
        LanguageActivity.startActivityForResult_settingMode(settings);
        LanguageActivity page = next(settings, LanguageActivity.class);
        ListView downloaded = page.findViewById(R.id.recyclerView);
        // Before downloading, only the seeded language is installed.
        assertEquals(1, downloaded.getAdapter().getCount());
        page.findViewById(R.id.fbtnMoreLanguage).performClick();
        MoreLanguageActivity more = next(page, MoreLanguageActivity.class);
        ListView offered = more.findViewById(R.id.recyclerView);
        // The offer list is filled from the server asynchronously, so the count is only checked
        // once a row has arrived.
        waitFor(() -> offered.getAdapter().getCount() > 0);
        assertEquals(1, offered.getAdapter().getCount());
        row(offered, 0);
        // Picking the offered row finishes that screen; delivering its result makes the language
        // page download the file, after which its list grows to two rows.
        back(page, more);
        waitFor(() -> downloaded.getAdapter().getCount() == 2);
        // The new language is the second row; choosing it stores its abbreviation and direction in
        // Social and loads its texts.
        row(downloaded, 1);
        assertEquals("en", Social.getInstance(page).getLanguage());
        assertEquals("ltr", Social.getInstance(page).getDirection());
        assertEquals("Settings", text(page, "settings"));
        back(settings, page);
        // On receiving the language page's result, settings starts the main screen again.
        assertEquals(MainActivity.class.getName(), AccountJobsTest.started(settings).getComponent().getClassName());
    }

    @Test
    public void voiceCallCodeComesOncePerMinute() throws Exception {
        // A registered number goes straight to code verification once the backend answers.
        LoginActivity login = login("09120000001");
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        CodeVerificationActivity verify = next(login, CodeVerificationActivity.class);
        TextView call = verify.findViewById(R.id.txtDescription2);
        // Asking for a voice call right after the SMS code is refused, since the first code went
        // out less than a minute ago.
        call.performClick();
        shows(verify, "LAST_CODE_SEND_UNDER_ONE_MINUTE");
        // Moves the first sent message back by 60 in the backend's time unit, which the test
        // treats as a minute, so the next call request passes the backend's check.
        backend.state().sent.get(0).time -= 60;
        call.performClick();
        shows(verify, "incoming_call_verify_code");
        // The call is the second logged message, carrying the same code that was issued for the
        // number.
        State.Sent sent = backend.state().sent.get(1);
        assertEquals("CALL", sent.kind);
        assertEquals("code " + code("09120000001"), sent.text);
        TextView counter = verify.findViewById(R.id.main_txt_counter);
        // While the wait runs, the counter shows minutes and seconds, for example "00 : 59".
        assertTrue(counter.getText().toString().matches("00 : \\d+"));
        // After sixty seconds the countdown ends: the counter hides and the call text returns to
        // its normal wording.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(text(verify, "code_description2"), call.getText().toString());
    }

    @Test
    public void wrongCodesLockTheButtonThenCloseTheScreen() throws Exception {
        LoginActivity login = login("09120000001");
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        CodeVerificationActivity verify = next(login, CodeVerificationActivity.class);
        EditText code = verify.findViewById(R.id.main_edt_code);
        View send = verify.findViewById(R.id.btnSend);
        send.performClick();
        shows(verify, "please_enter_verification_code");
        // Picks a code that cannot match: "1111" if the real code is "0000", otherwise "0000";
        // setting the text already triggers a check, which counts as the first wrong try.
        code.setText(code("09120000001").equals("0000") ? "1111" : "0000");
        shows(verify, "INVALID_VERIFY_CODE");
        // Two more wrong tries, the second and third; each waits until the button is enabled
        // again, meaning the request has returned.
        for (int i = 0; i < 2; i++) {
            send.performClick();
            waitFor(send::isEnabled);
        }
        // The fourth wrong try gets the over-three message and disables the button.
        send.performClick();
        shows(verify, "more_than_3_time_code_validation");
        assertFalse(send.isEnabled());
        // The button stays locked for thirty seconds of looper time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(send::isEnabled);
        // Another wrong try after the lock leaves the screen open; the one after it closes the
        // screen and leaves the app in guest mode.
        assertFalse(verify.isFinishing());
        send.performClick();
        assertTrue(verify.isFinishing());
        assertTrue(Social.getInstance(verify).isGuestMode());
    }

    @Test
    public void unknownNumberSignsUpWithNameAndGenderThenVerifies() throws Exception {
        String mobile = "09127777777";
        LoginActivity login = login(mobile);
        // A number the backend does not know opens the sign-up form instead of code verification.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("SignUpFragment") != null);
        Fragment form = login.getSupportFragmentManager().findFragmentByTag("SignUpFragment");
        View submit = form.getView().findViewById(R.id.signup_txt_submit);
        assertEquals(mobile, ((TextView) form.getView().findViewById(R.id.tvPhoneNumber)).getText().toString());
        // The form checks name, then gender, then email, showing one message at a time.
        submit.performClick();
        shows(login, "empty_name");
        ((EditText) form.getView().findViewById(R.id.etName)).setText("Sara");
        ((EditText) form.getView().findViewById(R.id.etFamily)).setText("Karimi");
        submit.performClick();
        shows(login, "empty_gender");
        ((Spinner) form.getView().findViewById(R.id.spinnerGender)).setSelection(2);
        EditText email = form.getView().findViewById(R.id.etEmail);
        email.setText("sara@mail");
        submit.performClick();
        shows(login, "invalid_email");
        // Nothing is registered with the backend until the form passes validation.
        assertEquals(null, backend.state().byPhone(mobile));
        email.setText("sara@mail.online");
        submit.performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        CodeVerificationActivity verify = next(login, CodeVerificationActivity.class);
        assertTrue(((TextView) verify.findViewById(R.id.txtDescription)).getText().toString().contains(mobile));
        ((EditText) verify.findViewById(R.id.main_edt_code)).setText(code(mobile));
        waitFor(verify::isFinishing);
        back(login, verify);
        // With the verification result, login starts the splash screen.
        assertEquals(MainSplashActivity.class.getName(), AccountJobsTest.started(login).getComponent().getClassName());
        State.User user = backend.state().byPhone(mobile);
        // Gender is stored as the spinner position chosen above, 2.
        assertEquals("Sara Karimi sara@mail.online 2", user.name + " " + user.family + " " + user.email + " " + user.gender);
        assertEquals(user.uuid, Social.getInstance(login).getUserUuid());
    }

    @Test
    public void accountEditsTheNameAndUploadsACroppedPhoto() throws Exception {
        signIn("09120000001");
        MainActivity main = AccountJobsTest.main();
        AccountJobsTest.drawer(main, R.id.nav_account);
        AccountActivity account = next(main, AccountActivity.class);
        // The account screen shows the signed-in number.
        assertTrue(texts(account.getWindow().getDecorView()).contains("09120000001"));

        account.findViewById(R.id.btnUserName).performClick();
        FullNameActivity edit = next(account, FullNameActivity.class);
        EditText name = edit.findViewById(R.id.etName);
        name.setText("Reza");
        ((EditText) edit.findViewById(R.id.etEmail)).setText("reza@mail.com");
        edit.findViewById(R.id.signup_txt_submit).performClick();
        waitFor(edit::isFinishing);
        back(account, edit);
        // The edit screen sends the new name and email to the backend before finishing.
        assertEquals("Reza", backend.state().users.get(CUSTOMER).name);
        assertEquals("reza@mail.com", backend.state().users.get(CUSTOMER).email);
        // After the result comes back, the account screen shows the full name that Social now
        // holds.
        assertTrue(texts(account.getWindow().getDecorView()).contains(Social.getInstance(account).getFullName()));

        account.findViewById(R.id.fabChangeUserPicture).performClick();
        // Changing the photo starts the Crop library's picker for a result; the test answers as
        // the gallery would, with a saved 800x600 JPEG.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        File picked = new File(account.getCacheDir(), "picked.jpg");
        save(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), picked);
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen writes the square it cut to the file it was given and answers with it.
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The crop request names its output file in EXTRA_OUTPUT; the test writes a 600x600 square
        // there and returns the same Uri.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        save(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888), new File(output.getPath()));
        Shadows.shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        View loading = account.findViewById(R.id.loadingView);
        // The loading view shows while the photo uploads and hides once the upload finishes.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        String url = backend.state().users.get(CUSTOMER).profileImage;
        // The profile image URL carries the stored file's id after "/files/"; for example
        // ".../files/42/a.jpg" yields 42, which finds the uploaded bytes.
        State.StoredFile stored = backend.state().files.get(Long.parseLong(url.replaceAll(".*/files/(\\d+)/.*", "$1")));
        // The uploaded bytes must equal the local photo file the app saved.
        assertArrayEquals(Files.readAllBytes(new File(Social.getInstance(account).getLocalUserPhotoUrl()).toPath()), stored.bytes);
        // The account screen reports the new photo through its result code.
        assertEquals(AccountActivity.RESULT_USER_PHOTO_BITMAP, Shadows.shadowOf(account).getResultCode());
    }

    static void save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream even if compressing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void anUnknownTokenSignsOutAndOpensLogin() throws Exception {
        signIn("09120000001");
        MainActivity main = AccountJobsTest.main();
        // Drains every intent started so far, so later reads see only what the token change
        // causes.
        ExpertJobsTest.settle(1000); // the home pages' own requests are answered first
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        // Changing the token in the backend makes the app's stored token unknown, so its next
        // request is answered with 401.
        backend.state().users.get(CUSTOMER).token = "expired";
        AccountJobsTest.drawer(main, R.id.notifications);
        NotifyListActivity list = next(main, NotifyListActivity.class);
        waitFor(() -> Social.getInstance(list).isGuestMode());
        // the sign-out restarts the main screen and the 401 opens the login, in the order their answers come
        List<String> opened = new ArrayList<>();
        // Intents are collected across polls because the sign-out's restart and the 401's login
        // can come in either order.
        waitFor(() -> {
            for (Intent i; (i = AccountJobsTest.started(list)) != null; ) opened.add(i.getComponent().getClassName());
            return opened.contains(LoginActivity.class.getName()) && opened.contains(MainActivity.class.getName());
        });
        // Signing out clears the stored user uuid to an empty string.
        assertEquals("", Social.getInstance(list).getUserUuid());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Routes Ion's requests through the backend's port as a proxy so the update download
        // reaches the test backend.
        com.koushikdutta.ion.Ion.getDefault(org.robolectric.RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", backend.port());
        SettingsActivity settings = settings();
        View check = settings.findViewById(R.id.btnCheckForUpdate);
        check.performClick();
        // The seeded version data matches the installed app, so the check reports it is up to
        // date.
        shows(settings, "teleyare_is_up_to_date");

        // Offering version code 370008 ("3.7.8") makes a regular update available; the dialog
        // names both the installed 3.7.7 and the offered version.
        backend.state().version.put("lastVersionCode", 370008);
        backend.state().version.put("lastVersionName", "3.7.8");
        check.performClick();
        shows(settings, "this_update_is_regular");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tvMessages)).getText().toString();
        assertTrue(message, message.contains("3.7.7") && message.contains("3.7.8"));
        assertTrue(((TextView) dialog.findViewById(R.id.tvWhatIsNew)).getText().toString().contains((String) backend.state().version.get("whatIsNew")));
        dialog.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        // After the download, the app starts the installer with ACTION_VIEW and the APK MIME type.
        Intent install = AccountJobsTest.started(settings);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands in the files directory under dl/update.apk with the seeded bytes.
        File apk = new File(new File(settings.getFilesDir(), "dl"), "update.apk");
        assertArrayEquals(State.seedFile("update.apk"), Files.readAllBytes(apk.toPath()));
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());

        // Raising the minimum version to the latest makes the update required; confirming it sends
        // the user to the home screen.
        backend.state().version.put("minVersionCode", 370008);
        check.performClick();
        shows(settings, "this_update_is_require");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(AccountJobsTest.started(settings).hasCategory(Intent.CATEGORY_HOME));
    }
}
