/*
 * Lets the user write a question with a title, a body capped at maxCount characters, an anonymous
 * switch and a required department, then posts it to the server. onCreateView wires each widget
 * and starts the category request, whose result fills the department spinner. The spinner listener
 * sets depNameSelected, which the send button checks before it validates the text and calls
 * PostQuestion. While the post is pending, the progress view replaces the send button. On success
 * a non-cancelable dialog opens CustomerQuestionsActivity and finishes the host activity.
 */
package com.talmetec.teleyare.question.and.answers.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.categories.GetQuestionSubjects;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.classes.common.ErrorHandler;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.question.and.answers.activity.BlankActivity;
import com.talmetec.teleyare.question.and.answers.activity.CustomerQuestionsActivity;
import com.talmetec.teleyare.question.and.answers.adapter.TagListAdapter;
import com.talmetec.teleyare.question.and.answers.classes.PostQuestion;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.talmetec.teleyare.question.and.answers.models.TagModel;
import com.talmetec.teleyare.smart.search.adapter.SpinnerAdapter;

import java.util.ArrayList;

public class NewQuestionFragment extends MagicFragment implements AdapterView.OnItemSelectedListener {
    protected RecyclerView listView;
    protected View loadingView;
    protected Button btnSend;
    protected View rootView;
    protected TextView tvCounter;
    /**
     * Upper limit on question body length, shared by the input filter and the remaining-characters
     * counter, so changing it updates both.
     */
    private int maxCount = 500;
    protected TagListAdapter adapter;
    /**
     * Exposed to subclasses through getTagModels.
     */
    protected ArrayList<TagModel> tagModels = new ArrayList<>();
    protected ArrayList<TagModel> tagModelsTemp = new ArrayList<>();

    protected CatModel selectedCategoryModel;
    private String categoryID;
    private ArrayList<CatModel> categoryList;
    /**
     * Mirrors the switch state and is sent with the post; stays false until the switch is turned
     * on.
     */
    private boolean anonymous;
    protected String departmentName;
    private static String DEPARTMENT_ID = "DEPARTMENT_ID";
    /**
     * Title key of the chosen department, passed to PostQuestion; while null or empty the send
     * button refuses to post.
     */
    private String depNameSelected;
    private TextView sprSubject;


    protected FloatingActionButton fabSelectTag;
    protected EditText edtQuestion;
    protected EditText edtQuestionTitle;
    private SwitchCompat switchCompat;
    private TextView guideMessage;
    private Spinner sprDepartment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because GetCategoriesFromServer and the callbacks look up their views
        // from it.
        rootView = inflater.inflate(R.layout.fragment_new_question, container, false);

        // getArguments may be null when the fragment was built without newInstance; initExtra
        // tolerates that.
        initExtra(getArguments());
        initBtnSend(rootView);
        initLoadingView(rootView);
        initAnonymous(rootView);
        loadingView = rootView.findViewById(R.id.loadingView);
        initEdtQuestion(rootView);
        initTvGuideQuestion(rootView);
        initEdtTitleQuestion(rootView);
        // Asynchronous; until it succeeds the spinner has no adapter and depNameSelected stays
        // null, so sending is refused.
        GetCategoriesFromServer();
        return rootView;
    }

    /**
     * Looks up the spinner and subject label again, requests categories with 0L and on success
     * installs a new adapter and selection listener. onFail does nothing; onError toasts the
     * translated message only while the fragment still has an activity.
     */
    private void GetCategoriesFromServer() {
        sprDepartment = (Spinner) rootView.findViewById(R.id.sprDepartment);
        sprSubject = (TextView) rootView.findViewById(R.id.sprSubject);
        new GetQuestionSubjects(getActivity()).sendRequest(0L, new GetQuestionSubjects.Listener() {
            @Override
            public void onSuccess(ArrayList<CatModel> categoryModel, boolean fromCache, boolean firstRequest) {

                // A new list on each success, so a repeated request rebuilds the entries instead
                // of appending duplicates.
                categoryList = new ArrayList<>();

                // Placeholder at index 0 keeps the server categories at positions 1..n. The
                // selection listener treats position 0 as no choice, so nothing counts as chosen
                // until the user picks a real entry.
                categoryList.add(new CatModel("", "", 11));//DUMMY
                // Example: the server returns 3 categories, so the list holds 4 and spinner
                // position 2 maps to the server's second category.
                categoryList.addAll(categoryModel);
                sprDepartment.setAdapter(new SpinnerAdapter
                        (getActivity(), R.layout.cat_spinner_item, categoryList)
                );
                sprDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0 is the placeholder. Selecting it clears depNameSelected.
                        if (i > 0) {
                            selectedCategoryModel = categoryList.get(i);
                            if (selectedCategoryModel != null) {
                                // A real choice hides the subject prompt and stores the category's
                                // title key as the department sent with the post.
                                if (sprSubject != null && i > 0) {
                                    sprSubject.setVisibility(View.GONE);
                                    depNameSelected = selectedCategoryModel.getTitleKey();
                                } else {
                                    sprSubject.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            selectedCategoryModel = null;
                            depNameSelected = null;
                            sprSubject.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onError(String error) {
                // The response can arrive after the fragment is detached, when getActivity returns
                // null and no toast can be built.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both fragment-level listener methods are empty; spinner selections are handled by the
     * anonymous listener set in GetCategoriesFromServer.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * With null arguments categoryID and departmentName stay null.
     */
    private void initExtra(Bundle args) {
        if (args != null) {
            categoryID = args.getString("EXTRA_CATEGORY_ID");
            departmentName = args.getString(BlankActivity.DEP_NAME);

        }
    }

    private void initBtnSend(View view) {
        btnSend = (Button) view.findViewById(R.id.btnSubmit);
        btnSend.setText(mLanguage.getText("btn_send_question"));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty department reaches validation and posting. Otherwise, when
                // online, the user is told to pick one and categories are requested again, so a
                // spinner left empty by an earlier failed request can still be filled.
                if (depNameSelected != null && !depNameSelected.equals("")) {
                    onBtnSendClick();
                } else {
                    //İNTERNET BAĞLANTISI VARSA
                    if (isNetworkAvailable(getActivity())) {
                        //BASE ACTIVITY VARSA
                        if (getBaseActivity() != null) {
                            Toast.makeText(getBaseActivity(), mLanguage.getText("department_not_selected"), Toast.LENGTH_SHORT).show();
                        }
                        // Rebuilds the spinner adapter and listener from a fresh server response.
                        GetCategoriesFromServer();
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), mLanguage.getText("no_internet_connection"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void initAnonymous(View rootView) {
        switchCompat = (SwitchCompat) rootView.findViewById(R.id.switchCompat1);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    anonymous = true;
                } else {
                    anonymous = false;
                }
            }
        });
    }

    private void initTvGuideQuestion(View rootView) {
        guideMessage = (TextView) rootView.findViewById(R.id.guideMessage);
        guideMessage.setText(mLanguage.getText("ask_guide_message_question"));
    }

    private void initEdtQuestion(View rootView) {
        edtQuestion = (EditText) rootView.findViewById(R.id.edtQuestion);
        // LengthFilter stops typed or pasted text at maxCount characters, so the remaining count
        // computed in afterTextChanged stays at or above zero.
        edtQuestion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        // Must run after edtQuestion is found, since the counter attaches its watcher to that
        // field.
        m_init_tvTextCounter(rootView);
    }

    // Text Counter
    protected void m_init_tvTextCounter(View rootView) {
        tvCounter = (TextView) rootView.findViewById(R.id.txtCounter);
        edtQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int aft) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Example: with maxCount 500 and 120 characters typed, mCounter is 380 and the
                // label shows "380/500". The label keeps its layout text until the first edit.
                int mCounter = maxCount - s.toString().length();
                // A negative remainder leaves the label unchanged.
                if (mCounter >= 0) {
                    tvCounter.setText((maxCount - s.toString().length()) + "/" + maxCount);
                }
            }
        });
    }

    private void initEdtTitleQuestion(View rootView) {
        edtQuestionTitle = (EditText) rootView.findViewById(R.id.edtQuestionTitle);
    }

    /**
     * Hiding the send button blocks a second submit while a post is pending. Every PostQuestion
     * callback calls hideLoading to bring it back.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        btnSend.setVisibility(View.VISIBLE);
    }

    private void onBtnSendClick() {
        // Both fields are trimmed, so whitespace-only input counts as empty. The body is checked
        // before the title, so when both are empty only the body message appears.
        final String question = edtQuestion.getText().toString().trim();
        String questionTitle = edtQuestionTitle.getText().toString().trim();
        if (question.equals("")) {
            ErrorHandler.getInstance(getContext()).showToast(mLanguage.getText("question_is_empty"));
        } else if (questionTitle.equals("")) {
            ErrorHandler.getInstance(getContext()).showToast(mLanguage.getText("question_title_is_empty"));
        } else {
            showLoading();
            // Reached only through the send button's check, so depNameSelected is non-empty here.
            // anonymous is the switch state at the moment of sending.
            new PostQuestion(getActivity()).sendRequest(questionTitle, question, anonymous, depNameSelected, new PostQuestion.Listener() {
                @Override
                public void onSuccess(QuestionsModel questionsModel) {
                    hideLoading();
                    btnSendDialog(questionsModel);
                }

                @Override
                public void onFail(Throwable t) {
                    hideLoading();
                    showOnFailError();
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                    // The server's error text is shown to the user.
                    showOnError(mLanguage.getText(error));
                }
            });

        }
    }

    /**
     * Because the dialog is not cancelable, back and outside taps do nothing; the only way out is
     * OK, which opens the customer questions screen and finishes the current activity.
     */
    private void btnSendDialog(QuestionsModel questionModel) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(mLanguage.getText("new_question"));
        alertDialog.setMessage(mLanguage.getText("question_waiting_confirm"));
        alertDialog.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                CustomerQuestionsActivity.startCustomerQuestionsActivity(getBaseActivity());
                alertDialog.dismiss();
                getActivity().finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showOnFailError() {
        ErrorHandler.getInstance(getContext()).showToast(mLanguage.getText("login_txt_try_later"));
    }

    private void showOnError(String error) {
        ErrorHandler.getInstance(getContext()).showToast(error);
    }


    @Override
    protected void refreshContent() {
    }

    protected ArrayList<TagModel> getTagModels() {
        return tagModels;
    }

    /**
     * The empty bundle gives initExtra non-null arguments whose values read as null.
     */
    public static NewQuestionFragment newInstance() {
        NewQuestionFragment fragment = new NewQuestionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The name is stored under BlankActivity.DEP_NAME, which initExtra reads back into
     * departmentName.
     */
    public static NewQuestionFragment newInstance(String departmentName) {

        NewQuestionFragment fragment = new NewQuestionFragment();
        Bundle args = new Bundle();
        args.putString(BlankActivity.DEP_NAME, departmentName);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Looks up an instance by the simple class name tag. If one is found it is returned unchanged
     * and isAdd and the container are ignored. Otherwise a new instance is added to the container
     * or replaces its content, depending on isAdd.
     */
    public static NewQuestionFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        final String FRAGMENT_TAG = NewQuestionFragment.class.getSimpleName();
        NewQuestionFragment fragment = (NewQuestionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance();
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }

    /**
     * As above, but when an instance already exists it keeps its original arguments, so a
     * different departmentName is not applied.
     */
    public static NewQuestionFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd, String departmentName) {
        final String FRAGMENT_TAG = NewQuestionFragment.class.getSimpleName();
        NewQuestionFragment fragment = (NewQuestionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance(departmentName);
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }


    /**
     * Defaults to replacing the container's content rather than adding to it.
     */
    public static NewQuestionFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

}
