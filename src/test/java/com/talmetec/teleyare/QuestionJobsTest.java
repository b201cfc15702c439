package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talmetec.teleyare.activities.NotifyOptionActivity;
import com.talmetec.teleyare.activities.OnlineAndUssdPayActivity;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.activity.BlankActivity;
import com.talmetec.teleyare.question.and.answers.activity.CustomerQuestionsActivity;

import com.talmetec.teleyare.question.and.answers.fragments.QuestionListFragment;

import com.talmetec.teleyare.language.Language;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuestionJobsTest extends AppTestBase {
    // Retrofit posts its answers to the main thread only where the VM names itself Dalvik.
    static { System.setProperty("java.vm.name", "Dalvik"); }
    static final String CUSTOMER = "cu1fffffffffffffffff";

    /** Signs in again within the backend's one-code-a-minute rule: earlier codes are dropped from its log. */
    static void login(String mobile) throws Exception {
        backend.state().sent.removeIf(x -> x.text.startsWith("code "));
        signIn(mobile);
    }

    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static RecyclerView list(Activity a, int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getChildCount() > 0);
        return a.findViewById(id);
    }

    static String text(String key) {
        return Language.getInstance(RuntimeEnvironment.getApplication()).getText(key);
    }

    static String all(Activity a) {
        return String.valueOf(texts(a.getWindow().getDecorView()));
    }

    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(texts(d.getWindow().getDecorView()));
    }

    /** The question list of the legal department, put up by QuestionListFragment.attach in a plain host screen. */
    static CustomerQuestionsActivity legalQuestions() throws Exception {
        CustomerQuestionsActivity a = Robolectric.buildActivity(CustomerQuestionsActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, QuestionListFragment.newInstance("cat_legal")).commitNow();
        waitFor(() -> all(a).contains("مهریه"));
        return a;
    }

    @Test
    public void browseSearchAndClear() throws Exception {
        CustomerQuestionsActivity a = legalQuestions();
        assertFalse(all(a).contains("سردرد"));
        a.findViewById(R.id.btnSearchQuestion).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.checkbox1).performClick();
        ((EditText) d.findViewById(R.id.edtMessage)).setText("سردرد");
        d.findViewById(R.id.btnPositive).performClick();
        waitFor(() -> all(a).contains("سردرد مداوم") && !all(a).contains("مهریه"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSearchQuestionClear).getVisibility());
        a.findViewById(R.id.btnSearchQuestionClear).performClick();
        waitFor(() -> all(a).contains("مهریه") && !all(a).contains("سردرد"));
    }

    @Test
    public void newQuestionNeedsPlanThenPosts() throws Exception {
        login("09120000001");
        CustomerQuestionsActivity a = legalQuestions();
        a.findViewById(R.id.btnNewQuestion).performClick();
        waitFor(() -> !dialog().isEmpty());
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> ((Spinner) d.findViewById(R.id.sprTypeSelect)).getAdapter() != null);
        ((Spinner) d.findViewById(R.id.sprTypeSelect)).setSelection(1);
        settle();
        d.findViewById(R.id.btnSend).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != d);
        assertTrue(dialog().contains(text("card_charge_title")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        next(a, OnlineAndUssdPayActivity.class);
        assertTrue(backend.state().subscriptions.isEmpty());
        backend.state().users.get(CUSTOMER).credit = 25000;
        d.findViewById(R.id.btnSend).performClick();
        waitFor(() -> !backend.state().subscriptions.isEmpty());
        settle();
        assertEquals(5000, backend.state().users.get(CUSTOMER).credit);
        assertEquals(5, backend.state().subscriptions.get(0).remaining);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        BlankActivity b = next(a, BlankActivity.class);
        waitFor(() -> ((Spinner) b.findViewById(R.id.sprDepartment)).getAdapter() != null);
        Spinner dep = b.findViewById(R.id.sprDepartment);
        dep.setSelection(2);
        settle();
        ((EditText) b.findViewById(R.id.edtQuestionTitle)).setText("Inheritance");
        ((EditText) b.findViewById(R.id.edtQuestion)).setText("How is an estate shared?");
        b.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> dialog().contains("Inheritance") || backend.state().questions.size() > 3);
        settle();
        assertTrue(dialog().contains(text("question_waiting_confirm")));
        State.Question q = backend.state().questions.values().stream().filter(x -> x.title.equals("Inheritance")).findFirst().get();
        assertEquals("حقوقی", q.department);
        assertFalse(q.published);
        assertEquals(4, backend.state().subscriptions.get(0).remaining);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        next(b, CustomerQuestionsActivity.class);
    }

    @Test
    public void myQuestionsThenAnswersLikeAndFollow() throws Exception {
        login("09120000001");
        CustomerQuestionsActivity mine = Robolectric.buildActivity(CustomerQuestionsActivity.class).setup().get();
        RecyclerView l = list(mine, R.id.lstQuestions);
        assertTrue(texts(l).containsAll(Arrays.asList("سردرد مداوم", "مهریه")));
        l.getChildAt(0).performClick();
        AnswerActivity ans = next(mine, AnswerActivity.class);
        RecyclerView al = list(ans, R.id.lstAnswers);
        waitFor(() -> al.getAdapter().getItemCount() > 1);
        al.scrollToPosition(1);
        waitFor(() -> all(ans).contains("آب کافی بنوشید و استراحت کنید؛ اگر ادامه داشت تماس بگیرید."));
        assertEquals(13, backend.state().questions.get(1L).viewCount);
        // like the question
        al.scrollToPosition(0);
        settle();
        al.findViewById(R.id.imgLike).performClick();
        waitFor(() -> backend.state().questions.get(1L).likes.contains(CUSTOMER));
        // follow, then unfollow with the bell
        ans.findViewById(R.id.btnAddReceiver).performClick();
        waitFor(() -> backend.state().receivers.stream().anyMatch(x -> x.questionID == 1 && x.userUuid.equals(CUSTOMER)));
        settle();
        ans.findViewById(R.id.btnAddReceiver).performClick();
        waitFor(() -> backend.state().receivers.isEmpty());
    }

    @Test
    public void notifyOptions() throws Exception {
        login("09120000001");
        NotifyOptionActivity n = Robolectric.buildActivity(NotifyOptionActivity.class).setup().get();
        waitFor(() -> ((Spinner) n.findViewById(R.id.sprDepartment)).getAdapter() != null);
        Spinner dep = n.findViewById(R.id.sprDepartment);
        dep.setSelection(2);
        ((Spinner) n.findViewById(R.id.sprTime)).setSelection(2);
        n.findViewById(R.id.cbPush).performClick();
        settle();
        n.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !backend.state().receivers.isEmpty());
        State.Receiver x = backend.state().receivers.get(0);
        assertEquals("2 weekly push;; question", x.categoryID + " " + x.period + " " + x.notificationTypes + " " + x.subject);
    }
}
