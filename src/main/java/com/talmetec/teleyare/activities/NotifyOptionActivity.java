/*
 * Lets a signed-in user subscribe to notifications about new questions in one department. A
 * department spinner filled from the server, a send-frequency spinner and push/email check boxes
 * feed state into depIdSelected, timeSelected, pushType and emailType. Submitting first checks
 * guest mode, then validates those values in order and sends them through AddToReceiver while a
 * loading layout replaces the submit layout. Both spinners keep a placeholder at position 0 that
 * resets their state, so nothing counts as chosen until the user picks a real entry. The options
 * menu opens the list of existing subscriptions, or login for guests.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.categories.GetSubCategories;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.question.and.answers.adapter.FilterSpinnerAdapter;
import com.talmetec.teleyare.question.and.answers.classes.AddToReceiver;
import com.talmetec.teleyare.smart.search.adapter.SpinnerAdapter;
import com.uniquestudio.library.CircleCheckBox;

import java.util.ArrayList;

public class NotifyOptionActivity extends BaseActivity
{
    /**
     * Each spinner is paired with a hint TextView that is visible while its spinner sits on the
     * placeholder and hidden once a real entry is picked.
     */
    private Spinner sprDepartment, sprTime;
    private TextView sprSubject, sprTimeSubject;

    /**
     * Empty string means no frequency chosen; otherwise it holds one of DAILY, WEEKLY or
     * IMMEDIATELY, the value sent to the server.
     */
    private String timeSelected = "";
    /**
     * Wire values passed to AddToReceiver; QUESTION_SUBJECT is sent as the subject on every
     * request.
     */
    private String QUESTION_SUBJECT = "question", IMMEDIATELY = "immediately",
            DAILY = "daily", WEEKLY = "weekly";
    /**
     * Each constant carries the value a delivery channel contributes to the notify types string.
     * empty contributes nothing, so an unticked box leaves an empty slot between separators.
     */
    public enum CbType
    {
        push("push", "push"),
        email("email", "email"),
        empty("empty", "");

        private String stringValue;
        private String cbValue;

        CbType(String toString, String value)
        {
            stringValue = toString;
            cbValue = value;
        }

        public String getCbValue()
        {
            return cbValue;
        }
    }
    /**
     * Both start as empty, are switched by the check box listeners, and are then read in
     * addToReceiver.
     */
    private CbType emailType = CbType.empty;
    private CbType pushType = CbType.empty;

    private CircleCheckBox cbEmail, cbPush;
    /**
     * 0 means no department chosen; onClickSubmit refuses to send while it is 0.
     */
    private long depIdSelected;
    protected CatModel selectedCategoryModel;
    private String selectedTimeModel;
    private ArrayList<CatModel> categoryList;
    private Button btnSubmit;
    /**
     * Application context used to build both requests and to show toasts; it is set before the
     * category request starts.
     */
    private Context mContext;
    private ViewGroup lyLoading, lySubmit;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_option);

        initActionBar();
        setTitle("notifications_option");

        mContext = getApplicationContext();

        lyLoading = (ViewGroup) findViewById(R.id.lyLoading);
        lySubmit = (ViewGroup) findViewById(R.id.lySubmit);

        // The category request is sent before the other views are wired; its callback only touches
        // sprDepartment and sprSubject, which it looks up itself first.
        GetCategoriesFromServer();
        getSortCategory();
        initiateTimeTypes();
        initiateSumbit();
    }

    private void initiateTimeTypes()
    {
        cbEmail = (CircleCheckBox) findViewById(R.id.cbEmail);
        cbPush = (CircleCheckBox) findViewById(R.id.cbPush);

        // Each box maps to its own CbType field: ticked gives the channel's constant, unticked
        // resets it to empty.
        cbEmail.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                 if(isChecked)
                     emailType = CbType.email;
                 else
                     emailType = CbType.empty;
            }
        });

        cbPush.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(isChecked)
                    pushType = CbType.push;
                else
                    pushType = CbType.empty;
            }
        });
    }

    private void GetCategoriesFromServer()
    {
        sprDepartment = (Spinner) findViewById(R.id.sprDepartment);
        sprSubject = (TextView) findViewById(R.id.sprSubject);

        // Passes 0L as the id. A failure toasts a connection message and an error toasts the
        // server's error string used as a language key; either way the spinner is left without an
        // adapter.
        new GetSubCategories(mContext).sendRequest(0L, new GetSubCategories.Listener()
        {
            @Override
            public void onFail(Exception e)
            {
                if (mContext != null)
                {
                    Toast.makeText(mContext, mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error)
            {
                if (mContext != null)
                {
                    Toast.makeText(mContext, mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ArrayList<CatModel> categoryModel, boolean cached, boolean firstRequest)
            {
                // A placeholder goes at index 0, so the spinner starts on it. Position 0 sets
                // depIdSelected back to 0, so it is 0 until a real department is picked.
                categoryList = new ArrayList<CatModel>();
                categoryList.add(new CatModel("", "", 11));
                categoryList.addAll(categoryModel);

                // Spinner positions equal categoryList indices because the placeholder is in the
                // list, so position 2 is the second category from the server.
                sprDepartment.setAdapter(new SpinnerAdapter(mContext, R.layout.cat_spinner_item, categoryList));

                sprDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Picking a real department hides the hint and stores its id; for example,
                        // position 1 stores the first server category's id.
                        if (position > 0)
                        {
                            selectedCategoryModel = categoryList.get(position);

                            if (selectedCategoryModel != null)
                            {
                                if (sprSubject != null && position > 0)
                                {
                                    sprSubject.setVisibility(View.GONE);

                                    depIdSelected = selectedCategoryModel.getId();
                                }
                                else
                                {
                                    sprSubject.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                        {
                            selectedCategoryModel = null;
                            depIdSelected = 0;
                            sprSubject.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
            }
        });
    }

    /**
     * Builds the frequency spinner from a fixed list: a blank placeholder followed by three
     * labels.
     */
    private void getSortCategory()
    {
        sprTime = (Spinner) findViewById(R.id.sprTime);
        sprTimeSubject = (TextView) findViewById(R.id.sprTimeSubject);

        final ArrayList<String> categories = new ArrayList<String>();
        // Index 0 is a blank placeholder that sets timeSelected back to "", so it is "" until a
        // real choice is made.
        categories.add(" ");
        categories.add("روزانه");
        categories.add("هفتگی");
        categories.add("به محض ارسال سوال جدید");

        sprTime.setAdapter(new FilterSpinnerAdapter(mContext, R.layout.filter_spinner_item, categories));

        sprTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A real choice hides the hint and maps the label by exact text: position 1 gives
                // DAILY, 2 gives WEEKLY and 3 gives IMMEDIATELY. The labels compared here must
                // match those added to the list, otherwise timeSelected falls back to the empty
                // string.
                if (position > 0)
                {
                    selectedTimeModel = categories.get(position);

                    if (selectedTimeModel != null)
                    {
                        if (sprTimeSubject != null && position > 0)
                        {
                            sprTimeSubject.setVisibility(View.GONE);
                            if(selectedTimeModel.equals("روزانه"))
                            {
                                timeSelected = DAILY;
                            }else if(selectedTimeModel.equals("هفتگی")) {
                                timeSelected = WEEKLY;
                            }else if(selectedTimeModel.equals("به محض ارسال سوال جدید")) {
                                timeSelected = IMMEDIATELY;
                            }else {
                                timeSelected = "";
                            }
                        }
                        else
                        {
                            sprTimeSubject.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else
                {
                    timeSelected = "";
                    sprTimeSubject.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Guests are sent to the login screen instead of submitting.
     */
    private void initiateSumbit()
    {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Social.getInstance(mContext).isGuestMode())
                {
                    LoginActivity.startActivity(NotifyOptionActivity.this);
                }
                else
                {
                    onClickSubmit();
                }
            }
        });
    }

    /**
     * Checks run in order: department, then frequency, then at least one delivery box, read from
     * the boxes' checked state rather than from pushType and emailType. The first failure shows
     * one toast and nothing is sent; only when all pass does addToReceiver run.
     */
    private void onClickSubmit()
    {
        if (depIdSelected == 0)
        {
            if (mContext != null)
                Toast.makeText(mContext, mLanguage.getText("department_not_selected"), Toast.LENGTH_SHORT).show();
        }
        else
            if (timeSelected.equals(""))
            {
                if (mContext != null)
                    Toast.makeText(mContext, mLanguage.getText("زمان ارسال را انتخاب کنید"), Toast.LENGTH_SHORT).show();
            }
            else
                if (!cbPush.isChecked() && !cbEmail.isChecked())
                {
                    if (mContext != null)
                        Toast.makeText(mContext, mLanguage.getText("نوع ارسال را انتخاب کنید"), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    addToReceiver();
                }
    }

    private void addToReceiver()
    {
        // The push slot comes first, then email, each followed by ';': both ticked gives
        // 'push;email;', only email gives ';email;', and only push gives 'push;;'.
        String notifyTypes = pushType.getCbValue() + ";" + emailType.getCbValue() + ";";
        // The submit layout is hidden while the request runs, and each of the three callbacks
        // restores it and hides the loading layout.
        lySubmit.setVisibility(View.GONE);
        lyLoading.setVisibility(View.VISIBLE);

        // Sends the department id, frequency, QUESTION_SUBJECT, the notify types string and 0L.
        new AddToReceiver(mContext).sendRequest(depIdSelected, timeSelected, QUESTION_SUBJECT,
                notifyTypes, 0L, new AddToReceiver.Listener()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Selections are not cleared after success; only the layouts are switched
                        // back.
                        if (mContext != null)
                        {
                            Toast.makeText(mContext, mLanguage.getText("success_message"), Toast.LENGTH_SHORT).show();
                        }

                        lySubmit.setVisibility(View.VISIBLE);
                        lyLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(Throwable t)
                    {
                        if (mContext != null)
                        {
                            Toast.makeText(mContext, mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                        }

                        lySubmit.setVisibility(View.VISIBLE);
                        lyLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String error)
                    {
                        if (mContext != null)
                        {
                            Toast.makeText(mContext, mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                        }

                        lySubmit.setVisibility(View.VISIBLE);
                        lyLoading.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Adds the menu that holds the notify list action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_notify_list, menu);

        return true;
    }

    /**
     * Home finishes the screen; the list item opens the subscription list, or login for guests.
     * Every item then also goes through the base class handling, whose return value is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_notify_list:
                if (Social.getInstance(mContext).isGuestMode())
                {
                    LoginActivity.startActivity(NotifyOptionActivity.this);
                }
                else
                {
                    NotifyOptionListActivity.startActivity(NotifyOptionActivity.this);
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as a service or
     * the application context.
     */
    public static void startNotifyOptionActivity(Context context)
    {
        Intent intent = new Intent(context, NotifyOptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
