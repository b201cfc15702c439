/*
 * Shows one question with its answers in a list and lets expert users post, edit and delete
 * answers, vote, share, attach photos and toggle answer notifications. onCreateView wires the
 * views in a fixed order, then starts two independent requests: one loads the answers plus a fresh
 * question model and rebuilds the adapter, the other asks whether the current expert may answer
 * and unlocks or locks the answer box. Row taps come back through the adapter listener callbacks,
 * which send vote, edit or delete requests. The answer box is shared by posting and editing,
 * switched by isEdited and editedAnswerId, and a single Player field makes sure only one player
 * runs at a time. refreshContent, a posted ChoosePhotoActivity.Model event and each successful
 * post, edit or delete all re-run the answer load.
 */
package com.talmetec.teleyare.question.and.answers.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.ChoosePhotoActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.classes.CancelCurrentNotification;
import com.talmetec.teleyare.core.common.image.PhotoViewerActivity;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.CustomProgressDialog;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.adapter.AnswerListAdapter;
import com.talmetec.teleyare.question.and.answers.classes.AddToReceiver;
import com.talmetec.teleyare.question.and.answers.classes.DeleteAnswer;
import com.talmetec.teleyare.question.and.answers.classes.EditAnswer;
import com.talmetec.teleyare.question.and.answers.classes.GetAnswerPermission;
import com.talmetec.teleyare.question.and.answers.classes.GetAnswers;
import com.talmetec.teleyare.question.and.answers.classes.Player;
import com.talmetec.teleyare.question.and.answers.classes.PostAnswer;
import com.talmetec.teleyare.question.and.answers.classes.vote.AnswerVote;
import com.talmetec.teleyare.question.and.answers.classes.vote.QuestionVote;
import com.talmetec.teleyare.question.and.answers.classes.vote.VoteListener;
import com.talmetec.teleyare.question.and.answers.models.AnswersModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionImageModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import gun0912.tedbottompicker.TedBottomPicker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's listener, so every row tap lands in the callbacks at the end of this
 * class; those callbacks use views that are found in onCreateView.
 */
public class AnswerFragment extends MagicFragment implements AnswerListAdapter.AnswerListAdapterListener {
    private static final int REQUEST_CODE_PICK_FILE = 575;
    // REQUEST CODE
    private static int CHOOSE_PHOTO_REQUEST_CODE = 21574;
    protected View rootView;
    protected AnswerListAdapter adapter;
    protected View answerBoxLoadingView;
    protected View likeLoadingView;
    protected RecyclerView listView;

    protected View loadingView;
    protected Menu mMenu;
    /**
     * Question model returned by the latest answer load. It carries the subscription flag read by
     * the notification button and stays null until the first load succeeds, so taps on that button
     * do nothing before then.
     */
    private QuestionsModel newQuestionModel;
    /**
     * Question model taken from the fragment arguments; only its id is used, copied into
     * questionID.
     */
    private QuestionsModel questionModel;
    /**
     * Edit mode flag for the shared answer box: when true and editedAnswerId is nonzero, the send
     * button edits that answer instead of posting a new one.
     */
    private boolean isEdited;
    private long editedAnswerId;
    /**
     * Question whose answers and permission are requested; stays 0 when no question model was
     * passed in the arguments.
     */
    private long questionID;
    private ImageView btnUploadFile;
    private ImageView btnCancelEdit;
    private CustomProgressDialog.Builder progressDialog;
    /**
     * Set to true once the server grants answering. Nothing in this class sets it back to false,
     * so after a grant doNotHavePermissionView no longer locks the box.
     */
    private boolean permission = false;
    private EditText edtAnswer;
    private TextView txtCounter;
    protected CardView sendAnswerBox;
    private ImageView imgSendAnswer, imgAnswerLock;
    /**
     * Player most recently started from a row or from the question. It is kept so that it can be
     * paused when another player starts, when the fragment pauses and before a reload.
     */
    private Player player;
    private int subscribe = 0;
    /**
     * Fixed arguments sent with every subscribe request in AddToReceiver.
     */
    private String IMMEDIATELY = "immediately";
    private String ANSWER_SUBJECT = "answer";
    private String NOTIFY_TYPE = "email";

    public AnswerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of these calls matters. btnCancelEdit, the answer box views, btnUploadFile and
        // answerBoxLoadingView must be found before doNotHavePermissionView and
        // initGetAnswerPermission touch them, and listView must exist before the answers callback
        // builds the adapter. The box starts locked and is unlocked only if the permission request
        // comes back true.
        rootView = inflater.inflate(R.layout.fragment_answers_list, container, false);
        btnCancelEdit = (ImageView) rootView.findViewById(R.id.btnCancelEdit);
        initSwipeRefreshLayout(rootView);
        initExtra();
        initBtnCancelEdit();
        initSendAnswerBox(rootView);
        initBtnUpload(rootView);
        initLoadingView(rootView);
        initLikeLoadingView(rootView);
        initAnswerBoxLoadingView(rootView);
        initListView(rootView);
        initGetAnswersFromServer();
        doNotHavePermissionView();
        initGetAnswerPermission();
        initateAddToReceiver();
        return rootView;
    }

    /**
     * Shows the activity's notification button and makes it toggle the subscription of
     * newQuestionModel. Guests are sent to login, a subscribed question is cancelled and an
     * unsubscribed one is added. A flag value other than "true" or "false" leaves the tap with no
     * effect.
     */
    private void initateAddToReceiver() {
        final View btnReceiver = getBaseActivity().findViewById(R.id.btnAddReceiver);
        final View loading = getBaseActivity().findViewById(R.id.loadingView);
        if (getBaseActivity() != null) {
            btnReceiver.setVisibility(View.VISIBLE);
            btnReceiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Social.getInstance(getActivity()).isGuestMode()) {
                        LoginActivity.startActivity(getBaseActivity());

                    } else {
                        if (newQuestionModel != null) {
                            if (newQuestionModel.getIs_subscribed().equals("true")) {
                                cancelReceiver(loading, btnReceiver, newQuestionModel);

                            } else if (newQuestionModel.getIs_subscribed().equals("false")) {
                                AddToReceiver(loading, btnReceiver, newQuestionModel);
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a plain-text share intent and opens the system chooser. The body is the message, a
     * newline, the title cut to 100 characters followed by "...", a newline, then a link ending in
     * the question id; the message also serves as subject and chooser title. Any exception, such
     * as a null title failing on length(), is caught and only printed.
     */
    public void shareQuestion(long questionId, String shareMessage, String shareTitle) {
        try {
            String shareSub = "";
            // A 150-character title keeps its first 100 characters, and a 40-character title is
            // kept whole; both then get "..." appended in the body.
            if (shareTitle.length() >= 100) {
                shareSub = shareTitle.substring(0, 100);
            } else {
                shareSub = shareTitle;
            }
            String question = "http://www.qa-portal.example/question/" + questionId;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");


            String shareBody = shareMessage + "\n" + shareSub + "..." + "\n" + question;
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, shareMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the notification icon to match newQuestionModel after each answer load:
     * ic_notify_answer when subscribed, ic_notify_answer_2 when not subscribed or in guest mode.
     * It does nothing when the activity has no such button, and keeps the current icon while
     * newQuestionModel is null.
     */
    private void checkIsSubscribed(final View btnReceiver) {
        if (getActivity().findViewById(R.id.btnAddReceiver) != null) {
            if (Social.getInstance(getActivity()).isGuestMode()) {
                btnReceiver.setBackgroundResource(R.drawable.ic_notify_answer_2);
            } else {
                if (newQuestionModel != null) {
                    if (newQuestionModel.getIs_subscribed().equals("true")) {
                        btnReceiver.setBackgroundResource(R.drawable.ic_notify_answer);
                    } else if (newQuestionModel.getIs_subscribed().equals("false")) {
                        btnReceiver.setBackgroundResource(R.drawable.ic_notify_answer_2);
                    }
                }
            }
        }
    }

    /**
     * Subscribes optimistically: the flag is set to "true" before the request, and the button is
     * hidden behind the loading view until the request settles so it cannot be tapped twice.
     * Failure or error set the flag back to "false" and show the button again with its icon
     * unchanged; only success switches the icon to the subscribed one.
     */
    private void AddToReceiver(final View loading, final View btnReceiver, final QuestionsModel newQuestionModel) {
        newQuestionModel.setIs_subscribed("true");
        btnReceiver.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        new AddToReceiver(getActivity()).sendRequest(0L, IMMEDIATELY, ANSWER_SUBJECT, NOTIFY_TYPE, newQuestionModel.getQuestionID(), new AddToReceiver.Listener() {
            @Override
            public void onSuccess() {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), mLanguage.getText("اعلان فعال شد"), Toast.LENGTH_SHORT).show();
                btnReceiver.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                btnReceiver.setBackgroundResource(R.drawable.ic_notify_answer);
            }

            @Override
            public void onFail(Throwable t) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                newQuestionModel.setIs_subscribed("false");
                btnReceiver.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                newQuestionModel.setIs_subscribed("false");
                btnReceiver.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Mirror of AddToReceiver: the flag drops to "false" up front, and it is restored to "true"
     * together with the subscribed icon if the cancel request fails or errors.
     */
    private void cancelReceiver(final View loading, final View btnReceiver, final QuestionsModel newQuestionModel) {
        loading.setVisibility(View.VISIBLE);
        btnReceiver.setVisibility(View.GONE);
        newQuestionModel.setIs_subscribed("false");
        new CancelCurrentNotification(getActivity()).sendRequest(0, newQuestionModel.getQuestionID(), new CancelCurrentNotification.Listener() {
            @Override
            public void onCenceled() {

                if (getActivity() != null)
                    Toast.makeText(getActivity(), mLanguage.getText("اعلان لغو شد"), Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
                btnReceiver.setVisibility(View.VISIBLE);
                btnReceiver.setBackgroundResource(R.drawable.ic_notify_answer_2);

            }

            @Override
            public void onFail(Throwable e) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                newQuestionModel.setIs_subscribed("true");
                loading.setVisibility(View.GONE);
                btnReceiver.setVisibility(View.VISIBLE);
                btnReceiver.setBackgroundResource(R.drawable.ic_notify_answer);
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                newQuestionModel.setIs_subscribed("true");
                loading.setVisibility(View.GONE);
                btnReceiver.setVisibility(View.VISIBLE);
                btnReceiver.setBackgroundResource(R.drawable.ic_notify_answer);
            }
        });

    }

    /**
     * EventBus handler, run on the main thread, for a ChoosePhotoActivity.Model that is posted
     * elsewhere. The box text was handed to that activity when the photo was picked, so here the
     * box is cleared and the answer list is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccess(ChoosePhotoActivity.Model model) {
        if (edtAnswer != null) {
            edtAnswer.setText("");
        }
        initGetAnswersFromServer();
    }


    /**
     * Registration is guarded because onStart runs each time the fragment comes back to the
     * foreground, while unregistering happens only in onDestroyView; EventBus throws if the same
     * subscriber is registered twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregisters together with the view, since the event handler writes to edtAnswer and
        // reloads the list.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    private void initSendAnswerBox(View rootView) {
        sendAnswerBox = (CardView) rootView.findViewById(R.id.sendAnswerBox);
        edtAnswer = (EditText) rootView.findViewById(R.id.edtAnswer);
        txtCounter = (TextView) rootView.findViewById(R.id.txtCounter);
        imgSendAnswer = (ImageView) rootView.findViewById(R.id.imgSendAnswer);
        imgAnswerLock = (ImageView) rootView.findViewById(R.id.imgAnswerLock);
    }

    private void initLikeLoadingView(View rootView) {
        likeLoadingView = rootView.findViewById(R.id.likeLoadingView);
    }

    /**
     * Leaves edit mode: it shows the upload button again, hides cancel, clears isEdited and
     * empties the box. editedAnswerId keeps its old value, but that value is read only while
     * isEdited is true.
     */
    private void initBtnCancelEdit() {
        btnCancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnUploadFile.setVisibility(View.VISIBLE);
                hideSoftKeyboard(true);
                btnCancelEdit.setVisibility(View.GONE);
                isEdited = false;
                if (edtAnswer != null) {
                    edtAnswer.setText("");
                }
            }
        });
    }

    private void initAnswerBoxLoadingView(View rootView) {
        answerBoxLoadingView = rootView.findViewById(R.id.answerBoxLoadingView);
    }

    /**
     * Hides the question's vote count while the like request runs. Success shows the count
     * returned by the server along with the like icon. Failure or error show the count as it was,
     * with the dislike icon.
     */
    private void questionLikeClick(QuestionsModel questionModel, View likeLoadingView, final TextView tvQuestionVote, final ImageView imgQuestionLike) {
        tvQuestionVote.setVisibility(View.GONE);
        new QuestionVote(getActivity()).sendLike(questionModel.getQuestionID(), new VoteListener() {
            @Override
            public void onSuccess(int voteCount) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("rating_success"), Toast.LENGTH_LONG).show();
                }
                tvQuestionVote.setVisibility(View.VISIBLE);
                imgQuestionLike.setBackgroundResource(R.drawable.ic_like_new);
                tvQuestionVote.setText(String.format("%d", voteCount));
            }

            @Override
            public void onFail(Throwable t) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("login_txt_try_later"), Toast.LENGTH_LONG).show();
                }
                tvQuestionVote.setVisibility(View.VISIBLE);
                imgQuestionLike.setBackgroundResource(R.drawable.ic_dislike_new);
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
                }
                tvQuestionVote.setVisibility(View.VISIBLE);
                imgQuestionLike.setBackgroundResource(R.drawable.ic_dislike_new);
            }
        });
    }

    /**
     * Same flow as questionLikeClick with the icons swapped: success shows the dislike icon,
     * failure or error the like icon.
     */
    private void questionDislikeClick(QuestionsModel questionModel, View likeLoadingView, final TextView tvQuestionVote, final ImageView imgQuestionLike) {
        tvQuestionVote.setVisibility(View.GONE);
        new QuestionVote(getActivity()).sendDisLike(questionModel.getQuestionID(), new VoteListener() {
            @Override
            public void onSuccess(int voteCount) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("rating_success"), Toast.LENGTH_LONG).show();
                }
                tvQuestionVote.setVisibility(View.VISIBLE);
                imgQuestionLike.setBackgroundResource(R.drawable.ic_dislike_new);
                tvQuestionVote.setText(String.format("%d", voteCount));
            }

            @Override
            public void onFail(Throwable t) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("login_txt_try_later"), Toast.LENGTH_LONG).show();
                }
                tvQuestionVote.setVisibility(View.VISIBLE);
                imgQuestionLike.setBackgroundResource(R.drawable.ic_like_new);
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
                }
                tvQuestionVote.setVisibility(View.VISIBLE);
                imgQuestionLike.setBackgroundResource(R.drawable.ic_like_new);
            }
        });
    }


    /**
     * Reads the question passed in by the attach overload that takes a model. Without it,
     * questionModel stays null and questionID keeps its default of 0, which is then sent with the
     * answer and permission requests.
     */
    private void initExtra() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            questionModel = bundle.getParcelable(AnswerActivity.QUESTION_MODEL);
            if (questionModel != null) {
                questionID = questionModel.getQuestionID();
            }
        }
    }

    /**
     * Replaces the adapter on every load rather than updating it, clearing the old one first. An
     * empty answer list shows the empty state with false as the first flag, while load failures
     * pass true.
     */
    private void initAdapter(final ArrayList<AnswersModel> answerModels, final QuestionsModel questionModel) {
        if (adapter != null) {
            adapter.clear();
        }
        adapter = new AnswerListAdapter(answerModels, getActivity(), questionModel, this);
        if (adapter.getItemCount() == 0) {
            initTvEmpty(false, rootView, true);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Pauses any playing row first, because the list is about to be rebuilt with a new adapter.
     * The loading view stays up until a callback hides it, and the callbacks hide it only while
     * the fragment is attached and mLanguage is set.
     */
    private void initGetAnswersFromServer() {
        if (player != null) {
            player.pause();
        }
        showLoading(rootView);
        new GetAnswers(getActivity()).sendRequest(questionID, new GetAnswers.Listener() {
            @Override
            public void onSuccess(ArrayList<AnswersModel> answersModels, QuestionsModel questionModel) {
                if (getActivity() != null && mLanguage != null) {
                    initAdapter(answersModels, questionModel);
                    hideLoading();
                    hideSoftKeyboard(true);

                }
                // Stored even when the fragment is detached, so the next subscription tap reads
                // the latest server flag; this object is separate from questionModel.
                newQuestionModel = questionModel;
                if (getActivity() != null) {
                    checkIsSubscribed(getActivity().findViewById(R.id.btnAddReceiver));
                }
            }

            // Failures show the empty state with the true flag; onFail also prints the stack
            // trace.
            @Override
            public void onFail(Throwable t) {
                if (getActivity() != null && mLanguage != null) {
                    initTvEmpty(true, rootView, true);
                    hideLoading();
                }
                t.printStackTrace();
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && mLanguage != null) {
                    initTvEmpty(true, rootView, true);
                    hideLoading();
                }
            }
        });
    }

    private void initListView(View rootView) {
        // Uses a vertical linear layout; the adapter is set later, once answers arrive.
        listView = (RecyclerView) rootView.findViewById(R.id.lstAnswers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
    }

    /**
     * Starts in the loading state with the lock hidden. Only experts are asked for permission, for
     * questionID. Failure or error shows the lock and leaves the send button in its loading state.
     */
    private void initGetAnswerPermission() {
        sendAnswerLoading(true);
        imgAnswerLock.setVisibility(View.GONE);
        if (getActivity() != null) {
            if (Social.getInstance(getActivity()).isExpert()) {
                new GetAnswerPermission(getActivity()).sendRequest(
                        questionID,
                        new GetAnswerPermission.Listener() {
                            @Override
                            public void onSuccess(boolean havePermission) {
                                // A false answer keeps the box locked, and tapping the text field
                                // then opens the permission dialog.
                                if (getActivity() != null && mLanguage != null) {
                                    if (havePermission) {
                                        permission = true;
                                        havePermissionForSendAnswer();
                                    } else {
                                        doNotHavePermissionForSendAnswer();
                                        imgAnswerLock.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onFail(Throwable t) {
                                imgAnswerLock.setVisibility(View.VISIBLE);
                                if (getActivity() != null && mLanguage != null) {
                                    Toast.makeText(getActivity(),
                                            mLanguage.getText("login_txt_try_later"),
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(String error) {
                                imgAnswerLock.setVisibility(View.VISIBLE);
                                if (getActivity() != null && mLanguage != null) {
                                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

            } else if (Social.getInstance(getActivity()).isGuestMode() || !Social.getInstance(getActivity()).isExpert()) {
                sendAnswerBox.setVisibility(View.GONE);
                mSwipeRefreshLayout.setPadding(0, 0, 0, 2);


            }
        }

    }

    /**
     * Unlocks the box and sets the single send handler, which picks one of three paths. The text
     * is compared untrimmed, so "   " passes the empty check and reaches onSendAnswer, where it is
     * trimmed to "" and nothing is sent. In edit mode with editedAnswerId still 0, the tap does
     * nothing.
     */
    private void havePermissionForSendAnswer() {
        sendAnswerLoading(false);
        edtAnswer.setEnabled(true);
        havePermissionView();
        imgSendAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edtAnswer.getText().toString().equals("")) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), mLanguage.getText("answer_can_not_empty"), Toast.LENGTH_SHORT).show();
                    }
                } else if (isEdited) {
                    if (editedAnswerId != 0) {
                        onSubmitEditAnswer(editedAnswerId);
                    }
                } else {
                    onSendAnswer();
                }
            }
        });
    }

    /**
     * Reverses doNotHavePermissionView. The text is cleared only when it exactly matches the
     * denied message that the locked view put there, so any other text in the box is kept.
     */
    private void havePermissionView() {
        sendAnswerBox.setCardBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        imgSendAnswer.setVisibility(View.VISIBLE);
        btnUploadFile.setVisibility(View.VISIBLE);
        imgAnswerLock.setVisibility(View.GONE);
        if (getActivity() != null) {
            edtAnswer.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        }
        if (edtAnswer.getText().toString().equals(mLanguage.getText("ANSWER_PERMISSION_DENIED"))) {
            edtAnswer.setText("");
        }

    }

    /**
     * Sends the box text, untrimmed, as the new content of answerId. Success leaves edit mode the
     * same way the cancel button does and then reloads the list; failure or error keep edit mode
     * so the user can retry.
     */
    private void onSubmitEditAnswer(long answerId) {
        sendAnswerLoading(true);
        new EditAnswer(getActivity()).sendRequest(answerId, edtAnswer.getText().toString(), new EditAnswer.Listener() {
            @Override
            public void onEdited() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("edit_successful"), Toast.LENGTH_SHORT).show();
                }
                edtAnswer.setText("");
                isEdited = false;
                btnCancelEdit.setVisibility(View.GONE);
                btnUploadFile.setVisibility(View.VISIBLE);
                sendAnswerLoading(false);
                hideSoftKeyboard(true);
                initGetAnswersFromServer();
            }

            @Override
            public void onFail(Throwable e) {
                sendAnswerLoading(false);
                onFailHandler();
            }

            @Override
            public void onError(String error) {
                sendAnswerLoading(false);
                onErrorHandler(error);
            }
        });
    }

    /**
     * Swaps the send icon for the small progress view; it is called with true before a request
     * starts and with false once it settles.
     */
    private void sendAnswerLoading(boolean isLoading) {
        if (isLoading) {
            imgSendAnswer.setVisibility(View.GONE);
            answerBoxLoadingView.setVisibility(View.VISIBLE);
        } else {
            answerBoxLoadingView.setVisibility(View.GONE);
            imgSendAnswer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a new answer to questionID. The empty check uses the trimmed text, but the request
     * carries the text as typed. On success the box is cleared and the list is reloaded. On
     * failure the loading state is reset only while attached, and onFailHandler or onErrorHandler
     * shows the toast.
     */
    private void onSendAnswer() {
        sendAnswerLoading(true);
        final String answer = edtAnswer.getText().toString().trim();
        hideSoftKeyboard(true);
        if (!answer.equals("")) {
            new PostAnswer(getActivity()).sendRequest(questionID, edtAnswer.getText().toString(), new PostAnswer.Listener() {
                @Override
                public void onSuccess() {
                    edtAnswer.setText("");
                    sendAnswerLoading(false);
                    initGetAnswersFromServer();
                    hideSoftKeyboard(true);
                    if (getActivity() != null && mLanguage != null) {
                        Toast.makeText(getActivity(), mLanguage.getText("success_message"), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    if (getActivity() != null && mLanguage != null) {
                        sendAnswerLoading(false);
                    }
                    onFailHandler();
                }

                @Override
                public void onError(String error) {
                    if (getActivity() != null && mLanguage != null) {
                        sendAnswerLoading(false);
                    }
                    onErrorHandler(error);
                }
            });
        } else {
            sendAnswerLoading(false);
        }
    }


    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);

    }


    /**
     * Looks the server's error string up through mLanguage.getText and shows it as a long toast;
     * the post and edit flows use it.
     */
    public void onErrorHandler(String error) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the generic try-later message for transport failures in the post and edit flows.
     */
    private void onFailHandler() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), mLanguage.getText("login_txt_try_later"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Locks the box and makes a tap on the text field show an information dialog that has only an
     * OK button, whose handler does nothing.
     */
    private void doNotHavePermissionForSendAnswer() {
        sendAnswerLoading(false);
        doNotHavePermissionView();
        edtAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(mLanguage.getText("access_permission"));
                alert.setMessage(mLanguage.getText("ANSWER_PERMISSION_DENIED"));
                alert.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, true);
                alert.show();
            }
        });
    }

    /**
     * Greys the card, hides send and upload, shows the lock and fills the disabled box with the
     * denied message. It is skipped once permission is true. It is first called from onCreateView
     * before any permission answer arrives, so every user starts with the locked look.
     */
    private void doNotHavePermissionView() {
        if (!permission) {
            sendAnswerBox.setCardBackgroundColor(Color.parseColor("#a1a0a0"));
            imgSendAnswer.setVisibility(View.GONE);
            btnUploadFile.setVisibility(View.GONE);
            imgAnswerLock.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                edtAnswer.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
            edtAnswer.setText(mLanguage.getText("ANSWER_PERMISSION_DENIED"));
            edtAnswer.setEnabled(false);
        }
    }

    /**
     * Asks for confirmation, then deletes while the dialog shows its loading state. On success the
     * dialog closes and the list reloads. On failure or error the dialog stays open with loading
     * turned off, so Yes can be tapped again. No closes the dialog without sending a request.
     */
    private void onClickDeleteDialog(final AnswersModel answerModel) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(mLanguage.getText("delete_answer_title"));
        alert.setMessage(mLanguage.getText("delete_answer_message"));
        alert.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.enableLoading(true);
                new DeleteAnswer(getActivity()).sendRequest(answerModel.getAnswerId(), new DeleteAnswer.Listener() {
                    @Override
                    public void onDeleted() {
                        if (getContext() != null && getContext().getResources() != null && mLanguage != null) {
                            alert.enableLoading(false);
                        }
                        // The dialog is dismissed even when no context is left; only the loading
                        // reset depends on the context check.
                        alert.dismiss();
                        initGetAnswersFromServer();
                        if (getActivity() != null && mLanguage != null) {
                            Toast.makeText(getActivity(), mLanguage.getText("delete_answer_success"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        alert.enableLoading(false);
                        if (getActivity() != null && mLanguage != null) {
                            Toast.makeText(getActivity(), mLanguage.getText("login_txt_try_later"), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        alert.enableLoading(false);
                        if (getActivity() != null && mLanguage != null) {
                            Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        alert.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }


    private void initBtnUpload(View rootView) {
        btnUploadFile = (ImageView) rootView.findViewById(R.id.btnUploadFile);
        btnUploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();
            }
        });
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through TedPermission. The bottom image picker opens only
     * when the permission is granted; otherwise a toast lists the denied permissions. A picked
     * image opens ChoosePhotoActivity with the image uri, questionID and the current box text.
     */
    private void showFileChooser() {

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker bottomSheetDialogFragment = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {
                                if (getActivity() != null) {
                                    String answerText = edtAnswer.getText().toString();
                                    if (answerText != null) {
                                        ChoosePhotoActivity.startActivityViaMessage(getActivity(), uri, questionID, answerText);
                                    } else {
                                        ChoosePhotoActivity.startActivity(getActivity(), uri, questionID);
                                    }
                                }
                            }
                        })
                        .setPeekHeight(600)
                        .setCameraTile(R.drawable.ic_photo_camera_24dp)
                        .setTitle(mLanguage.getText("select_image"))
                        .create();

                bottomSheetDialogFragment.show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("invalid_permission") + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        new TedPermission(getActivity())
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(mLanguage.getText("permission_adrress"))
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }


    /**
     * Creates the fragment with an empty argument bundle, so initExtra finds no question and
     * questionID stays 0 unless the caller replaces the arguments.
     */
    public static AnswerFragment newInstance() {
        AnswerFragment fragment = new AnswerFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses any fragment already registered under the class's simple name, and only when none
     * exists adds or replaces a new one into frameContentResId. The commit is asynchronous, so the
     * fragment returned may not be attached yet.
     */
    public static AnswerFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = AnswerFragment.class.getSimpleName();

        AnswerFragment fragment = (AnswerFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = AnswerFragment.newInstance();
            if (isAdd)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }

    /**
     * Same lookup as the three-argument attach, but a new fragment gets a bundle holding the
     * question model under AnswerActivity.QUESTION_MODEL. A fragment found by tag is returned as
     * it is, and questionsModel is then ignored.
     */
    public static AnswerFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd, QuestionsModel questionsModel) {
        String FRAGMENT_TAG = AnswerFragment.class.getSimpleName();

        AnswerFragment fragment = (AnswerFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = AnswerFragment.newInstance();

            Bundle bundle = new Bundle();
            bundle.putParcelable(AnswerActivity.QUESTION_MODEL, questionsModel);
            fragment.setArguments(bundle);

            if (isAdd)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }


    /**
     * Defaults to replacing the container's content rather than adding to it.
     */
    public static AnswerFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    /**
     * Re-runs both startup requests; the permission check puts the send button back into its
     * loading state until an answer arrives.
     */
    @Override
    protected void refreshContent() {
        initGetAnswersFromServer();
        initGetAnswerPermission();
    }

    /**
     * Same visibility and icon handling as questionLikeClick, applied to an answer row through
     * AnswerVote.
     */
    @Override
    public void onLikeButtonClick(AnswersModel answerModel, View likeLoadingView, final TextView tvVoteCount, final ImageView imgLike) {
        tvVoteCount.setVisibility(View.GONE);
        new AnswerVote(getActivity()).sendLike(answerModel.getAnswerId(), new VoteListener() {
            @Override
            public void onSuccess(int voteCount) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("rating_success"), Toast.LENGTH_LONG).show();
                }
                tvVoteCount.setVisibility(View.VISIBLE);
                tvVoteCount.setText(String.format("%d", voteCount));
                imgLike.setBackgroundResource(R.drawable.ic_like_new);

            }

            @Override
            public void onFail(Throwable t) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("login_txt_try_later"), Toast.LENGTH_LONG).show();
                }
                tvVoteCount.setVisibility(View.VISIBLE);
                imgLike.setBackgroundResource(R.drawable.ic_dislike_new);
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
                }
                tvVoteCount.setVisibility(View.VISIBLE);
                imgLike.setBackgroundResource(R.drawable.ic_dislike_new);
            }
        });
    }


    /**
     * Dislike counterpart for answer rows: success shows the dislike icon and the new count,
     * failure or error the like icon.
     */
    @Override
    public void onDisLikeButtonClick(AnswersModel answerModel, View LoadingView, final TextView tvVoteCount, final ImageView imgLike) {
        tvVoteCount.setVisibility(View.GONE);
        new AnswerVote(getActivity()).sendDisLike(answerModel.getAnswerId(), new VoteListener() {
            @Override
            public void onSuccess(int voteCount) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("rating_success"), Toast.LENGTH_LONG).show();
                }
                tvVoteCount.setVisibility(View.VISIBLE);
                tvVoteCount.setText(String.format("%d", voteCount));
                imgLike.setBackgroundResource(R.drawable.ic_dislike_new);
            }

            @Override
            public void onFail(Throwable t) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("login_txt_try_later"), Toast.LENGTH_LONG).show();
                }
                tvVoteCount.setVisibility(View.VISIBLE);
                imgLike.setBackgroundResource(R.drawable.ic_like_new);
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null && mLanguage != null) {
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
                }
                tvVoteCount.setVisibility(View.VISIBLE);
                imgLike.setBackgroundResource(R.drawable.ic_like_new);
            }
        });
    }

    /**
     * Enters edit mode by loading the answer's text into the shared box and remembering its id.
     * The upload button is hidden while editing, since the edit request carries only text, and the
     * cancel button appears.
     */
    @Override
    public void onEditAnswer(AnswersModel answerModel) {
        if (edtAnswer != null) {
            edtAnswer.setText(answerModel.getAnswer());
        }
        hideSoftKeyboard(false);
        isEdited = true;
        editedAnswerId = answerModel.getAnswerId();
        btnCancelEdit.setVisibility(View.VISIBLE);
        btnUploadFile.setVisibility(View.GONE);
    }


    @Override
    public void onDeleteAnswerClick(AnswersModel answerModel) {
        onClickDeleteDialog(answerModel);
    }

    /**
     * Opens the author's expert profile, passing the avatar view along with the expert number.
     */
    @Override
    public void onAvatarClick(AnswersModel answerModel, ImageView imgUserAvatar) {
        ExpertProfileActivity.startActivity(getBaseActivity(), imgUserAvatar, answerModel.getExpertNumber());
    }


    @Override
    public void onQuestionDislikeClick(QuestionsModel questionsModel, View likeLoadingView, TextView tvQuestionVote, ImageView imgQuestionLike) {
        questionDislikeClick(questionsModel, likeLoadingView, tvQuestionVote, imgQuestionLike);
    }

    @Override
    public void onQuestionLikeClick(QuestionsModel questionsModel, View likeLoadingView, TextView tvQuestionVote, ImageView imgQuestionLike) {
        questionLikeClick(questionsModel, likeLoadingView, tvQuestionVote, imgQuestionLike);
    }


    /**
     * Opens the photo viewer with the thumbnail URL, the original URL and the image size cast to
     * int.
     */
    @Override
    public void onImageDownloadClick(AnswersModel.ImageModel imageModel, Bitmap thumbnail) {
        PhotoViewerActivity.startActivity(getActivity(), imageModel.getThumbnailUrl(), imageModel.getOriginalUrl(), (int) imageModel.getSize());
    }

    @Override
    public void onVoiceDownloadClick(AnswersModel.VoiceModel voiceModel) {

    }

    @Override
    public void onQuestionImageDownloadClick(QuestionImageModel questionImageModel, Bitmap thumbnail) {
        PhotoViewerActivity.startActivity(getActivity(), questionImageModel.getThumbnailUrl(), questionImageModel.getOriginalUrl(), (int) questionImageModel.getSize());
    }

    /**
     * Keeps one active player: a different player pauses the previous one, while the same player
     * started again is left alone. Row players and the question player share this field, so
     * starting either pauses the other.
     */
    @Override
    public void onPlay(Player player) {
        if (this.player != null) {
            if (!player.equals(this.player)) {
                this.player.pause();
            }
        }
        this.player = player;
    }

    /**
     * mTitle becomes shareMessage, used as subject and first line, and mQuestion becomes the text
     * that is cut to 100 characters.
     */
    @Override
    public void onClickShare(long mQuestionID, String mTitle, String mQuestion) {
        shareQuestion(mQuestionID, mTitle, mQuestion);
    }

    @Override
    public void onQuestionPlay(Player player) {
        if (this.player != null) {
            if (!player.equals(this.player)) {
                this.player.pause();
            }
        }
        this.player = player;
    }

    /**
     * Guests who tap a row's notify control are sent to login, as they are from the notification
     * button.
     */
    @Override
    public void onClickNotifyGuestMode() {
        LoginActivity.startActivity(getBaseActivity());
    }

    /**
     * Stops playback when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }
}
