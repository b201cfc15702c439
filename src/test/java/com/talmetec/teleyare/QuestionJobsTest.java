/*
 * Exercises the question-and-answer screens against the test backend: browsing and searching a
 * department's list, posting a question once a plan is bought, a customer's own questions with
 * likes and follows, notification options, and an expert answering with text, a photo and a voice
 * note. Helpers sign in, wait for lists to fill, read the window's and the latest dialog's text,
 * and drive the search dialog and the attachment picker. Tests change backend State directly
 * (credit, the published flag, extra questions and answers) and assert on both the UI and that
 * state. dropMyAnswers runs before each test so question 2 starts published and without answers
 * added by earlier tests.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmetec.teleyare.activities.NotifyOptionActivity;
import com.talmetec.teleyare.activities.OnlineAndUssdPayActivity;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.activity.BlankActivity;
import com.talmetec.teleyare.question.and.answers.activity.CustomerQuestionsActivity;

import com.talmetec.teleyare.question.and.answers.fragments.QuestionListFragment;

import com.talmetec.teleyare.language.Language;

import org.junit.Test;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.talmetec.teleyare.activities.ChoosePhotoActivity;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuestionJobsTest extends AppTestBase {
    /**
     * Key of the seeded customer; the tests' usual number signs in as this user, whose credit,
     * questions, likes and follows are checked under it.
     */
    static final String CUSTOMER = "cu1fffffffffffffffff";

    /** Signs in again within the backend's one-code-a-minute rule: earlier codes are dropped from its log. */
    static void login(String mobile) throws Exception {
        // Removes logged messages starting with "code " so the backend's one-minute check does not
        // refuse the new code.
        backend.state().sent.removeIf(x -> x.text.startsWith("code "));
        signIn(mobile);
    }

    static void settle() throws Exception {
        // Lets one real second pass inside waitFor, so whatever waitFor runs while polling keeps
        // going, letting pending requests finish before the next step.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static RecyclerView list(Activity a, int id) throws Exception {
        // The view may not exist before its fragment is attached, and may be empty until data
        // arrives, so both are waited for.
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getChildCount() > 0);
        return a.findViewById(id);
    }

    static String text(String key) {
        // Uses the application context, so it works without a screen at hand.
        return Language.getInstance(RuntimeEnvironment.getApplication()).getText(key);
    }

    static String all(Activity a) {
        // texts returns a collection of view texts; its string form allows one substring check
        // over every view.
        return String.valueOf(texts(a.getWindow().getDecorView()));
    }

    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog is up or the latest one was dismissed, so a non-empty result means
        // a dialog is showing.
        return d == null || !d.isShowing() ? "" : String.valueOf(texts(d.getWindow().getDecorView()));
    }

    /** Searches the list's questions for the text, through the search dialog. */
    static void search(Activity a, String text) {
        a.findViewById(R.id.btnSearchQuestion).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.checkbox1).performClick();
        ((EditText) d.findViewById(R.id.edtMessage)).setText(text);
        d.findViewById(R.id.btnPositive).performClick();
    }

    /** The question list of the legal department, put up by QuestionListFragment.attach in a plain host screen. */
    static CustomerQuestionsActivity legalQuestions() throws Exception {
        // Hosts the legal department's list fragment in the screen's frame and waits until a
        // seeded legal question's title shows.
        CustomerQuestionsActivity a = Robolectric.buildActivity(CustomerQuestionsActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, QuestionListFragment.newInstance("cat_legal")).commitNow();
        waitFor(() -> all(a).contains("مهریه"));
        return a;
    }

    /** The legal list; a text search (a slash in it too) lists only the matches, and clearing it brings the list back. */
    @Test
    public void browseSearchAndClear() throws Exception {
        CustomerQuestionsActivity a = legalQuestions();
        // the list came before the loader's 100 ms delay ran out: the loader does not come up over it afterwards
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
        // A seeded question from another department is not in this list.
        assertFalse(all(a).contains("سردرد"));
        search(a, "سردرد");
        waitFor(() -> all(a).contains("سردرد مداوم") && !all(a).contains("مهریه"));
        // The clear button shows only while a search is active.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSearchQuestionClear).getVisibility());
        a.findViewById(R.id.btnSearchQuestionClear).performClick();
        waitFor(() -> all(a).contains("مهریه") && !all(a).contains("سردرد"));
        // a text with a slash is searched as typed
        State.Question q = new State.Question();
        // A fresh id from the backend keeps the added question apart from the seed; it is removed
        // at the end so other tests see only seeded questions.
        q.id = backend.state().nextId(); q.userUuid = CUSTOMER; q.departmentId = 11; q.department = "پزشک عمومی";
        q.title = "Fever 38/39 degrees";
        backend.state().questions.put(q.id, q);
        search(a, "38/39");
        waitFor(() -> all(a).contains("Fever 38/39 degrees") && !all(a).contains("مهریه"));
        backend.state().questions.remove(q.id);
    }

    @Test
    public void newQuestionNeedsPlanThenPosts() throws Exception {
        login("09120000001");
        CustomerQuestionsActivity a = legalQuestions();
        a.findViewById(R.id.btnNewQuestion).performClick();
        // Pressing new question opens a dialog whose type spinner is filled asynchronously.
        waitFor(() -> !dialog().isEmpty());
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> ((Spinner) d.findViewById(R.id.sprTypeSelect)).getAdapter() != null);
        ((Spinner) d.findViewById(R.id.sprTypeSelect)).setSelection(1);
        settle();
        // With no credit, sending opens a charge dialog instead of buying the plan.
        d.findViewById(R.id.btnSend).performClick();
        // The first dialog stays referenced in d, and is pressed again later once credit exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != d);
        assertTrue(dialog().contains(text("card_charge_title")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        // The charge dialog leads to the payment screen, and nothing has been bought yet.
        next(a, OnlineAndUssdPayActivity.class);
        assertTrue(backend.state().subscriptions.isEmpty());
        backend.state().users.get(CUSTOMER).credit = 25000;
        d.findViewById(R.id.btnSend).performClick();
        waitFor(() -> !backend.state().subscriptions.isEmpty());
        settle();
        // Credit of 25000 falls to 5000, so the plan cost 20000 and gives five questions.
        assertEquals(5000, backend.state().users.get(CUSTOMER).credit);
        assertEquals(5, backend.state().subscriptions.get(0).remaining);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        // The plan dialog's next button opens the question form.
        BlankActivity b = next(a, BlankActivity.class);
        waitFor(() -> ((Spinner) b.findViewById(R.id.sprDepartment)).getAdapter() != null);
        Spinner dep = b.findViewById(R.id.sprDepartment);
        dep.setSelection(2);
        settle();
        ((EditText) b.findViewById(R.id.edtQuestionTitle)).setText("Inheritance");
        ((EditText) b.findViewById(R.id.edtQuestion)).setText("How is an estate shared?");
        b.findViewById(R.id.btnSubmit).performClick();
        // The seed holds three questions, so a fourth, or a dialog naming the title, shows the
        // post arrived.
        waitFor(() -> dialog().contains("Inheritance") || backend.state().questions.size() > 3);
        settle();
        assertTrue(dialog().contains(text("question_waiting_confirm")));
        State.Question q = backend.state().questions.values().stream().filter(x -> x.title.equals("Inheritance")).findFirst().get();
        // The question is stored under the department chosen at position 2, unpublished until
        // confirmed, and it used one of the plan's five questions.
        assertEquals("حقوقی", q.department);
        assertFalse(q.published);
        assertEquals(4, backend.state().subscriptions.get(0).remaining);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Confirming the waiting-for-confirmation dialog returns to the question list.
        next(b, CustomerQuestionsActivity.class);
    }

    @Test
    public void myQuestionsThenAnswersLikeAndFollow() throws Exception {
        login("09120000001");
        // Without a fragment, the screen lists the signed-in user's own questions.
        CustomerQuestionsActivity mine = Robolectric.buildActivity(CustomerQuestionsActivity.class).setup().get();
        RecyclerView l = list(mine, R.id.lstQuestions);
        assertTrue(texts(l).containsAll(Arrays.asList("سردرد مداوم", "مهریه")));
        l.getChildAt(0).performClick();
        AnswerActivity ans = next(mine, AnswerActivity.class);
        RecyclerView al = list(ans, R.id.lstAnswers);
        // The list shows the question first and its answers after it, so more than one item means
        // an answer arrived.
        waitFor(() -> al.getAdapter().getItemCount() > 1);
        al.scrollToPosition(1);
        waitFor(() -> all(ans).contains("آب کافی بنوشید و استراحت کنید؛ اگر ادامه داشت تماس بگیرید."));
        // Opening the question is counted by the backend, which reads 13 after this visit.
        assertEquals(13, backend.state().questions.get(1L).viewCount);
        // like the question
        al.scrollToPosition(0);
        // Scrolls back to the question row and lets pending work finish before pressing like.
        settle();
        al.findViewById(R.id.imgLike).performClick();
        waitFor(() -> backend.state().questions.get(1L).likes.contains(CUSTOMER));
        // follow, then unfollow with the bell
        ans.findViewById(R.id.btnAddReceiver).performClick();
        waitFor(() -> backend.state().receivers.stream().anyMatch(x -> x.questionID == 1 && x.userUuid.equals(CUSTOMER)));
        // Waits for the follow to finish so the second bell press unfollows instead of racing it.
        settle();
        ans.findViewById(R.id.btnAddReceiver).performClick();
        waitFor(() -> backend.state().receivers.isEmpty());
    }

    @Test
    public void myQuestionsNoneYetSaysNotFound() throws Exception {
        // Keeps every question to restore them in finally, so later tests see the seed even if
        // this one fails.
        Map<Long, State.Question> all = new LinkedHashMap<>(backend.state().questions);
        backend.state().questions.values().removeIf(q -> q.userUuid.equals(CUSTOMER));
        try {
            login("09120000001");
            CustomerQuestionsActivity mine = Robolectric.buildActivity(CustomerQuestionsActivity.class).setup().get();
            TextView empty = mine.findViewById(R.id.tvEmpty);
            // The empty view shows the not-found text only once loading has ended.
            waitFor(() -> mine.findViewById(R.id.loadingView).getVisibility() == View.GONE
                    && empty.getVisibility() == View.VISIBLE && text("not_found").equals(empty.getText().toString()));
        } finally {
            backend.state().questions.putAll(all);
        }
    }

    @Test
    public void notifyOptions() throws Exception {
        login("09120000001");
        NotifyOptionActivity n = Robolectric.buildActivity(NotifyOptionActivity.class).setup().get();
        waitFor(() -> ((Spinner) n.findViewById(R.id.sprDepartment)).getAdapter() != null);
        Spinner dep = n.findViewById(R.id.sprDepartment);
        // Department and time are picked by spinner position; push is ticked as the notification
        // type.
        dep.setSelection(2);
        ((Spinner) n.findViewById(R.id.sprTime)).setSelection(2);
        n.findViewById(R.id.cbPush).performClick();
        settle();
        n.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !backend.state().receivers.isEmpty());
        State.Receiver x = backend.state().receivers.get(0);
        // Fields joined with spaces: category 2, period weekly, types "push;" and subject
        // "question".
        assertEquals("2 weekly push;; question", x.categoryID + " " + x.period + " " + x.notificationTypes + " " + x.subject);
    }

    /**
     * Key of the seeded expert whose answers on question 2 are looked up by mine.
     */
    static final String EXPERT = "ex1aaaaaaaaaaaaaaaaa";

    /** The signed-in expert opens question 2 (legal department) from the list; waits for the permission answer. */
    static AnswerActivity openAsExpert(boolean published) throws Exception {
        // This number signs in as the expert.
        login("09121111111");
        CustomerQuestionsActivity a = legalQuestions();
        // Set after the list loads but before the question opens, so the permission check reads
        // it.
        backend.state().questions.get(2L).published = published;
        list(a, R.id.lstQuestions).getChildAt(0).performClick();
        AnswerActivity ans = next(a, AnswerActivity.class);
        // Waits for the answer box's loading view to go, meaning the permission answer has come.
        waitFor(() -> ans.findViewById(R.id.answerBoxLoadingView).getVisibility() != View.VISIBLE);
        return ans;
    }

    @org.junit.Before
    public void dropMyAnswers() {
        // Tests may leave question 2 unpublished, so it is reset before each one.
        backend.state().questions.get(2L).published = true;
        // the answers that tests added to question 2 (the seed's ids stay below the backend's first new id)
        backend.state().answers.values().removeIf(x -> x.questionId == 2 && x.id > 1000);
    }

    static State.Answer mine() {
        // The expert's answer on question 2, or null if none; removeIf in dropMyAnswers keeps this
        // to one per test.
        return backend.state().answers.values().stream().filter(x -> x.userUuid.equals(EXPERT) && x.questionId == 2).findFirst().orElse(null);
    }

    /** Long-presses the expert's own answer and picks the dialog's button (edit: btnResend, delete: btnDelete). */
    static void onMine(AnswerActivity ans, String text, int button) throws Exception {
        RecyclerView al = list(ans, R.id.lstAnswers);
        // Lays out the list each poll so rows for new data exist before their text is read.
        waitFor(() -> { ExpertPanelJobsTest.layout(al); return texts(al).contains(text); });
        // Every row holding the text gets the long press that opens the answer's action dialog.
        for (int i = 0; i < al.getChildCount(); i++)
            if (texts(al.getChildAt(i)).contains(text)) al.getChildAt(i).findViewById(R.id.cardAnswer).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Job 51: the expert answers with text, edits the answer, then deletes it. */
    @Test
    public void expertAnswersEditsAndDeletes() throws Exception {
        AnswerActivity ans = openAsExpert(true);
        EditText box = ans.findViewById(R.id.edtAnswer);
        assertTrue(box.isEnabled());
        // a blank answer is not sent, and the send button comes back
        box.setText("   ");
        ans.findViewById(R.id.imgSendAnswer).performClick();
        // The send button stays visible, showing nothing was sent for a blank answer.
        assertEquals(View.VISIBLE, ans.findViewById(R.id.imgSendAnswer).getVisibility());
        box.setText("It is due on demand.");
        // pulling to refresh while typing keeps the draft
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(ans.findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
        waitFor(() -> ans.findViewById(R.id.answerBoxLoadingView).getVisibility() != View.VISIBLE);
        assertEquals("It is due on demand.", box.getText().toString());
        ans.findViewById(R.id.imgSendAnswer).performClick();
        waitFor(() -> mine() != null);
        assertEquals("It is due on demand.", mine().answer);
        waitFor(() -> text("success_message").equals(ShadowToast.getTextOfLatestToast()));
        // Editing puts the answer's text back in the box; sending then updates the same answer
        // record.
        onMine(ans, "It is due on demand.", R.id.btnResend);
        assertEquals("It is due on demand.", box.getText().toString());
        box.setText("It is due whenever the wife asks.");
        ans.findViewById(R.id.imgSendAnswer).performClick();
        waitFor(() -> mine().answer.equals("It is due whenever the wife asks."));
        onMine(ans, "It is due whenever the wife asks.", R.id.btnDelete);
        // Deleting asks for confirmation before the backend removes the answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> mine() == null);
        waitFor(() -> text("delete_answer_success").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 51's lock: customers get no answer box; an expert denied by GetAnswerPermission sees the padlock. */
    @Test
    public void answerBoxIsLockedWithoutPermission() throws Exception {
        login("09120000001");
        CustomerQuestionsActivity c = legalQuestions();
        list(c, R.id.lstQuestions).getChildAt(0).performClick();
        AnswerActivity asCustomer = next(c, AnswerActivity.class);
        // A customer gets no answer box at all.
        assertEquals(View.GONE, asCustomer.findViewById(R.id.sendAnswerBox).getVisibility());
        AnswerActivity ans = openAsExpert(false);
        EditText box = ans.findViewById(R.id.edtAnswer);
        // With question 2 unpublished, the backend denies the expert: padlock shown, box disabled
        // with the denial text, upload button hidden.
        assertEquals(View.VISIBLE, ans.findViewById(R.id.imgAnswerLock).getVisibility());
        assertFalse(box.isEnabled());
        assertEquals(text("ANSWER_PERMISSION_DENIED"), box.getText().toString());
        assertEquals(View.GONE, ans.findViewById(R.id.btnUploadFile).getVisibility());
    }

    /** Attach in the answer box, allow storage, pick the file in the gallery (its answer given here). */
    static ChoosePhotoActivity attach(AnswerActivity ans, File file) throws Exception {
        // Granting these permissions up front keeps the attach flow from stopping at a permission
        // prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ans.findViewById(R.id.btnUploadFile).performClick();
        waitFor(() -> ans.getSupportFragmentManager().findFragmentByTag("TedBottomPicker") != null);
        ViewGroup sheet = (ViewGroup) ((DialogFragment) ans.getSupportFragmentManager().findFragmentByTag("TedBottomPicker")).getDialog().findViewById(R.id.design_bottom_sheet);
        ((ViewGroup) ((ViewGroup) sheet.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        Intent gallery = Shadows.shadowOf(ans).getNextStartedActivityForResult().intent;
        // Answers the gallery request with the test file's Uri, which opens the photo answer
        // screen.
        Shadows.shadowOf(ans).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return next(ans, ChoosePhotoActivity.class);
    }

    static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        // A zero-filled file of the given size in the external cache directory.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Job 51: a photo answer with a voice note recorded by holding the button; both upload with progress. */
    @Test
    public void photoAnswerWithVoiceNoteUploads() throws Exception {
        // the device's media player knows every clip (the recording, and the voice answer that the list downloads)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Routes Ion's downloads through the backend's port so the list's voice downloads reach
        // the test backend.
        com.koushikdutta.ion.Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", backend.port());
        // an earlier voice answer, recorded under the same file name
        State.Answer earlier = new State.Answer();
        earlier.id = backend.state().nextId();
        earlier.questionId = 2;
        earlier.time = System.currentTimeMillis();
        earlier.userUuid = backend.state().byExpertNum(102).uuid;
        earlier.voiceFileId = backend.state().store(earlier.userUuid, "teleVoice.wav", "audio/wav", new byte[3000]).id;
        backend.state().answers.put(earlier.id, earlier);
        AnswerActivity ans = openAsExpert(true);
        ((EditText) ans.findViewById(R.id.edtAnswer)).setText("See the contract clause.");
        ChoosePhotoActivity photo = attach(ans, file("clause.jpg", 300000));
        // The text typed in the answer box is carried over to the photo screen.
        assertEquals("See the contract clause.", ((EditText) photo.findViewById(R.id.edtAnswer)).getText().toString());
        // Lays out the screen so touch events reach the record button.
        ExpertPanelJobsTest.layout(photo.getWindow().getDecorView());
        View hold = photo.findViewById(R.id.input_holder);
        // Pressing down on the holder starts recording.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the microphone's part: the recording lands in the file the recorder was given
        File voice = new File(Environment.getExternalStorageDirectory(), "teleVoice.wav");
        Files.write(voice.toPath(), new byte[5000]);
        // Lifting ten milliseconds later ends the take, which is kept and shown in the record
        // layout.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.lyRecord).getVisibility());
        photo.findViewById(R.id.imgSendAnswer).performClick();
        waitFor(() -> mine() != null && photo.isFinishing());
        assertEquals("See the contract clause.", mine().answer);
        // Uploaded sizes equal the written files: the 300000-byte photo and the 5000-byte
        // recording.
        assertEquals(300000, backend.state().files.get(mine().imageFileId).bytes.length);
        assertEquals(5000, backend.state().files.get(mine().voiceFileId).bytes.length);
        assertEquals(100, ((ProgressBar) photo.findViewById(R.id.prgUpload)).getProgress());
        RecyclerView al = list(ans, R.id.lstAnswers);
        waitFor(() -> {
            // Scrolls to the last item each poll so the new answer's row is laid out and its text
            // can be read.
            al.scrollToPosition(al.getAdapter().getItemCount() - 1);
            ExpertPanelJobsTest.layout(al);
            return texts(al).contains("See the contract clause.");
        });
        // the list downloads the voice answer for playback: let it finish within this test
        String voiceUrl = backend.state().files.get(mine().voiceFileId).url();
        String earlierUrl = backend.state().files.get(earlier.voiceFileId).url();
        // Both voice files share a file name, so distinct cached sizes (5000 and 3000) show each
        // was downloaded and cached on its own.
        waitFor(() -> new File(ans.getCacheDir() + com.talmetec.teleyare.core.util.Url.getFileName(voiceUrl)).length() == 5000
                && new File(ans.getCacheDir() + com.talmetec.teleyare.core.util.Url.getFileName(earlierUrl)).length() == 3000);
        // Lets the downloads finish within this test.
        settle();
    }

    /** Job 51: a take removed with its button, or replaced by one slid away, is not sent; the answer goes with its text and photo. */
    @Test
    public void discardedVoiceTakesAreNotSent() throws Exception {
        // Robolectric's player reads a clip's length even before it has a clip (the remove button's empty player): none, length 0
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AnswerActivity ans = openAsExpert(true);
        // Two rounds: -1 stands for removing the take with its button; ACTION_CANCEL records a
        // second take that ends cancelled.
        for (int last : new int[]{-1, MotionEvent.ACTION_CANCEL}) {
            ((EditText) ans.findViewById(R.id.edtAnswer)).setText("Photo only.");
            ChoosePhotoActivity photo = attach(ans, file("page.jpg", 1000));
            ExpertPanelJobsTest.layout(photo.getWindow().getDecorView());
            take(photo, MotionEvent.ACTION_UP);
            if (last == -1) photo.findViewById(R.id.btnRemoveAudio).performClick();
            else take(photo, last);
            photo.findViewById(R.id.imgSendAnswer).performClick();
            waitFor(() -> mine() != null && photo.isFinishing());
            assertEquals("Photo only.", mine().answer);
            assertEquals(1000, backend.state().files.get(mine().imageFileId).bytes.length);
            // Removing the answer here also lets mine find the next round's answer instead of this
            // one.
            assertEquals(null, backend.state().answers.remove(mine().id).voiceFileId);
        }
    }

    /** Holds the record button; the microphone's part, the recording, lands in the recorder's file; the hold ends with the given action. */
    static void take(ChoosePhotoActivity photo, int end) throws Exception {
        View hold = photo.findViewById(R.id.input_holder);
        // Pressing down starts the recorder; the recording is then written to the file it records
        // to.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Files.write(new File(Environment.getExternalStorageDirectory(), "teleVoice.wav").toPath(), new byte[5000]);
        // The hold ends with the given action, such as ACTION_UP to keep the take or
        // ACTION_CANCEL.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 10, end, 1, 1, 0));
    }

    /** Job 51's rules: the text may not be empty, and a photo over 4 MB is refused before upload. */
    @Test
    public void photoAnswerNeedsTextAndAtMostFourMegabytes() throws Exception {
        AnswerActivity ans = openAsExpert(true);
        // One byte over four mebibytes, just past the limit.
        ChoosePhotoActivity photo = attach(ans, file("scan.jpg", 4 * 1024 * 1024 + 1));
        photo.findViewById(R.id.imgSendAnswer).performClick();
        // An empty answer text is refused first, with a toast.
        assertEquals(text("answer_can_not_empty"), ShadowToast.getTextOfLatestToast());
        ((EditText) photo.findViewById(R.id.edtAnswer)).setText("Scan attached.");
        photo.findViewById(R.id.imgSendAnswer).performClick();
        // With text present, the oversized photo is refused in a dialog.
        assertTrue(dialog().contains(text("حداکثر حجم فایل برای آپلود 4 مگابایت است")));
        settle();
        // Neither refusal created an answer in the backend.
        assertEquals(null, mine());
    }
}
