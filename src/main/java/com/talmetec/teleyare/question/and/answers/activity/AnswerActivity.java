/*
 * Shows one question and its answers. The question arrives as a Parcelable QuestionsModel extra,
 * and the toolbar shows the model's user name and round avatar. AnswerFragment is attached into
 * frameContent with the same model. The screen can be opened with a model already in hand, or from
 * a link carrying only a question id. In the link case the question is fetched first, and the
 * screen opens only when the fetch succeeds while the wait dialog is still showing.
 */
package com.talmetec.teleyare.question.and.answers.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.question.and.answers.classes.GetAnswers;
import com.talmetec.teleyare.question.and.answers.fragments.AnswerFragment;
import com.talmetec.teleyare.question.and.answers.models.AnswersModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

public class AnswerActivity extends BaseActivity {
    public static String QUESTION_MODEL = "QUESTION_MODEL";
    public static String QUESTION_ID = "QUESTION_ID";
    private String IMMEDIATELY = "immediately", ANSWER_SUBJECT = "answer", NOTIFY_TYPE = "email", TRUE = "true", FALSE = "false";

    private ImageView imgLogo;
    private Context mContext;
    private QuestionsModel questionModel;
    protected Menu mMenu;
    protected CacheControllerCompat mCacheControllerCompat;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_conversations);

        findViewById(R.id.loadingView).setVisibility(View.GONE);
        mCacheControllerCompat = CacheControllerCompat.getInstance(getApplicationContext());
        initActionBar();
        initExtra();
        mContext = getApplicationContext();
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_right_black_24dp);

        // Without the extra, as when opened by startActivity(BaseActivity), neither the toolbar
        // content nor the fragment is set up.
        if (questionModel != null) {
            initToolbar();
            AnswerFragment.attach(getSupportFragmentManager(), R.id.frameContent, false, questionModel);
        }

    }
    private void initToolbar() {

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        setTitle(questionModel.getUserName());
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(questionModel.getUserName());
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        m_fill_imgExpertPhoto(imgLogo, questionModel.getAvatar());

        initActionBar();

        if (Social.getInstance(getApplicationContext()).getDirection().equalsIgnoreCase("ltr"))
            mToolbar.setNavigationIcon(R.drawable.ic_chevron_right_black_24dp);
        else {
            mToolbar.setNavigationIcon(R.drawable.ic_chevron_right_black_24dp);
        }
        // The toolbar's navigation button closes this screen and then hides the soft keyboard.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnswerActivity.this.finish();
                hideSoftKeyboard();
            }
        });


    }
    private void initExtra() {
        // Yields null when the intent has no QUESTION_MODEL extra; onCreate checks for that.
        questionModel = getIntent().getParcelableExtra(QUESTION_MODEL);
    }

    /**
     * Starts the screen with no question model, so onCreate skips the toolbar and the fragment.
     */
    public static void startActivity(BaseActivity activity) {
        Intent intent = new Intent(activity, AnswerActivity.class);
        activity.startActivity(intent);
    }

    public static void startActivity(BaseActivity activity, QuestionsModel questionModel) {
        Intent intent = new Intent(activity, AnswerActivity.class);
        intent.putExtra(QUESTION_MODEL, questionModel);
        activity.startActivity(intent);
    }

    /**
     * The id must be a decimal number; otherwise Long.parseLong throws NumberFormatException and
     * no request is sent. The wait dialog is cancelable, and the success callback opens the screen
     * only if the dialog is still showing, so backing out of the dialog stops the navigation. On
     * failure or error the dialog is hidden and nothing opens.
     */
    public static void startActivityFromLink(final BaseActivity activity, String questionID) {

        final ProgressDialog pleaseWaitDialog = ViewManager.getInstance().showPleaseWaitDialog(activity);
        pleaseWaitDialog.setCancelable(true);
        GetAnswers getAnswers = new GetAnswers(activity);
        getAnswers.sendRequest(Long.parseLong(questionID), new GetAnswers.Listener() {
            @Override
            public void onSuccess(ArrayList<AnswersModel> answersModels, QuestionsModel questionsModel) {
                // Only the QuestionsModel returned by GetAnswers goes into the intent; the fetched
                // answer list is not passed on.
                if (pleaseWaitDialog.isShowing()) {
                    ViewManager.getInstance().hidePleaseWaitDialog();
                    Intent intent = new Intent(activity, AnswerActivity.class);
                    intent.putExtra(AnswerActivity.QUESTION_MODEL, questionsModel);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onFail(Throwable t) {
                ViewManager.getInstance().hidePleaseWaitDialog();
            }

            @Override
            public void onError(String error) {
                ViewManager.getInstance().hidePleaseWaitDialog();

            }
        });
    }

    /**
     * Loads logoUrl into imageView cropped to a circle, showing the default male avatar while
     * loading and when loading fails.
     */
    protected void m_fill_imgExpertPhoto(ImageView imageView, String logoUrl) {
        ImageDownloader.with(getApplicationContext()).url(logoUrl)
                .placeholder(R.drawable.ic_def_avatar_male)
                .error(R.drawable.ic_def_avatar_male)
                .into(imageView).circleBitmap().start();
    }
}
