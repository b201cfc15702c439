/*
 * Runs the phone verification screen. A four-character code typed into the field is sent to an
 * authentication web service, together with the phone number and country code taken from the
 * launching intent. On success, the returned profile is written into the Social singleton and the
 * activity finishes with RESULT_AUTHENTICATE_SUCCESSFULLY. Tapping the second description asks the
 * same service to deliver the code by phone call and starts a one-second Handler tick that counts
 * down the wait. Two counters guard submission: three four-character submits lock the form for 30
 * seconds, and a fifth one closes the screen, while all counters are saved in the instance state
 * and restored before the views are bound.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.AuthenticationWebService;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

/**
 * This Activity takes the phone number and the country code that the user selected and sends the
 * entered verification code to the server to authenticate the user. When the user taps the description
 * link, a verification call is requested and a timer displays the waiting time until another call can be requested.
 */
public class CodeVerificationActivity extends BaseActivity {

    //extra names
    private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    private static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";
    //state name
    private static final String STATE_REPEAT_VALIDATE_CODE = "STATE_REPEAT_VALIDATE_CODE";
    /**
     * Each counter and flag is written under these keys in onSaveInstanceState and read back with
     * the same keys in m_init_state; a key that does not match reads back as 0 or false.
     */
    private static final String STATE_SENT_CODE_VERIFICATION_MORE_THAN_3_TIMES = "STATE_SENT_CODE_VERIFICATION_MORE_THAN_3_TIMES";
    private static final String STATE_STOP_TIMER = "STATE_STOP_TIMER";
    private static final String STATE_ATTEMPT = "STATE_ATTEMPT";
    private static final String STATE_TIMER_DOWN_COUNTER = "STATE_TIMER_DOWN_COUNTER";
    private static final String STATE_CALL_COUNTER = "STATE_CALL_COUNTER";
    /**
     * Records whether a tick Handler was ever created, not whether it is still ticking; onCreate
     * restarts the tick from it only while fewer than three call waits have finished.
     */
    private static final String STATE_TIMER_STARTED = "STATE_TIMER_STARTED";

    /**
     * Seconds of the wait after the first call request; each later wait is reloaded with 120
     * seconds when the previous countdown reaches zero.
     */
    private static final int FIRST_DOWN_COUNTER = 59;
    private static final int SECOND_DOWN_COUNTER = 120;
    private static final int Third_DOWN_COUNTER = 120;

    public EditText etVerificationCode;
    private TextView main_txt_counter;
    private ProgressBar loadingView;
    private TextView txtDescription;
    private TextView txtDescription2;
    private TextView btnSend;
    private String mPhoneNumber = "";
    private String countryCode = "";
    /**
     * Four-character submits since the last 30-second lock was released; reaching 3 triggers the
     * lock.
     */
    private int mRepeatValidationCode;
    private int mTimerDownCounter = FIRST_DOWN_COUNTER;
    /**
     * When true, the next tick does nothing and does not re-post, which ends the tick chain;
     * onResume clears it but does not restart a chain that already ended.
     */
    private boolean mStopTimer;
    /**
     * Counts four-character submits that pass the lock check and is never reset, so it keeps
     * counting across locks; the fifth one ends the activity.
     */
    protected int mAttempt = 0;
    /**
     * Number of countdowns that reached zero; at 3 the tick stops for good.
     */
    private int mCallCounter = 0;
    private boolean mIsSentCodeValidationMoreThan3Times;
    /**
     * Created once by m_init_timer and never set back to null, so a non-null value means a tick
     * chain was started.
     */
    private Handler mTimerHandler;

    /**
     * Result code set only after a successful authentication.
     */
    public static final int RESULT_AUTHENTICATE_SUCCESSFULLY = 87874;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are bound so that the timer check below sees the saved call
        // counter and remaining seconds.
        m_init_state(savedInstanceState);

        // getStringExtra returns null when the launcher left the extra out, replacing the
        // empty-string defaults.
        mPhoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        countryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
        // Clears any stored user profile each time the activity is created, including recreation
        // from saved state.
        Social.getInstance(this).clearUserProfile();
        setContentView(R.layout.activity_code_verification);
        initActionBar();

        etVerificationCode = (EditText) findViewById(R.id.main_edt_code);
        btnSend = (TextView) findViewById(R.id.btnSend);
        main_txt_counter = (TextView) findViewById(R.id.main_txt_counter);
        loadingView = (ProgressBar) findViewById(R.id.main_prg_loading);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtDescription2 = (TextView) findViewById(R.id.txtDescription2);
        // Resumes the countdown after recreation from the saved mTimerDownCounter; once three
        // waits have finished, no tick is restarted.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_TIMER_STARTED) && mCallCounter < 3) {
            m_init_timer();
        }

        txtDescription2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The call request is sent on every tap, but m_init_timer only starts a tick the
                // first time; later taps just show the countdown that is still running.
                onDescriptionClick();
                m_init_timer();
            }
        });
        etVerificationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false lets the editor run its default handling for the action as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmitClick();
                }
                return false;
            }
        });
        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Do nothing...
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Do nothing...
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submits as soon as the field holds exactly four characters, so typing the last
                // digit sends the code without a button press; any edit that leaves the length at
                // 4 does the same.
                if (editable.length() == 4) {
                    onSubmitClick();
                }
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Makes the next tick return without re-posting, ending the countdown before leaving.
        mStopTimer = true;//stop timer
        Social.getInstance(this).setNewRegisteredUser(false);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mStopTimer = false;
        m_init_language();
        checkForUpdate();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so it cannot run and touch views after the activity is gone.
        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The superclass result is returned even when an item was handled here.
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_done: {
                onSubmitClick();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_REPEAT_VALIDATE_CODE, mRepeatValidationCode);
        outState.putBoolean(STATE_SENT_CODE_VERIFICATION_MORE_THAN_3_TIMES, mIsSentCodeValidationMoreThan3Times);
        outState.putBoolean(STATE_STOP_TIMER, mStopTimer);
        outState.putInt(STATE_ATTEMPT, mAttempt);
        outState.putInt(STATE_TIMER_DOWN_COUNTER, mTimerDownCounter);
        outState.putInt(STATE_CALL_COUNTER, mCallCounter);
        outState.putBoolean(STATE_TIMER_STARTED, mTimerHandler != null);
        super.onSaveInstanceState(outState);
    }

    /*********************************** Private Methods *****************************************/
    private void m_init_state(Bundle savedInstanceState) {
        // With no saved state the field initialisers stand: a 59-second first wait and zero
        // counters.
        if (savedInstanceState != null) {
            mRepeatValidationCode = savedInstanceState.getInt(STATE_REPEAT_VALIDATE_CODE);
            mIsSentCodeValidationMoreThan3Times = savedInstanceState.getBoolean(STATE_SENT_CODE_VERIFICATION_MORE_THAN_3_TIMES);
            mStopTimer = savedInstanceState.getBoolean(STATE_STOP_TIMER);
            mAttempt = savedInstanceState.getInt(STATE_ATTEMPT);
            mTimerDownCounter = savedInstanceState.getInt(STATE_TIMER_DOWN_COUNTER);
            mCallCounter = savedInstanceState.getInt(STATE_CALL_COUNTER);
        }
    }

    private void m_init_timer() {
        // This guard allows only one tick chain per activity instance, however many times the call
        // link is tapped.
        if (mTimerHandler == null) {
            mTimerHandler = new Handler();
            Runnable timerTask = new Runnable() {
                @Override
                public void run() {
                    if (!mStopTimer) {
                        if (mTimerDownCounter > 0) {
                            // Example: 65 seconds left gives minute 1 and second 5, shown as "01 :
                            // 5"; 59 gives "00 : 59".
                            int minute = mTimerDownCounter / 60;
                            int second = mTimerDownCounter % 60;
                            main_txt_counter.setText("0" + minute + " : " + second);
                            --mTimerDownCounter;
                        } else if (mTimerDownCounter <= 0) {
                            txtDescription2.setText(String.format(mLanguage.getText("code_description2")));
                            loadingView.setVisibility(View.GONE);
                            main_txt_counter.setVisibility(View.GONE);
                            mCallCounter++;
                            // The counter is reloaded for the next wait and the chain keeps
                            // ticking with the counter view hidden, so a later tap on the call
                            // link reveals time already running down.
                            if (mCallCounter == 1) {
                                mTimerDownCounter = SECOND_DOWN_COUNTER;
                            } else if (mCallCounter == 2) {
                                mTimerDownCounter = Third_DOWN_COUNTER;
                            }
                            // After the third finished wait mStopTimer is set, so the re-post
                            // below is skipped and the chain ends.
                            if (mCallCounter == 3) {
                                mStopTimer = true;
                            }
                        }
                        if (!mStopTimer) {
                            mTimerHandler.postDelayed(this, 1000L);
                        }
                    }
                }
            };

            // The first tick runs one second after the timer is started; each tick then re-posts
            // itself one second later.
            mTimerHandler.postDelayed(timerTask, 1000L);
        }
    }

    private void m_makeRequestFor_sendVerificationCode_byCall() {
        // Asks the service to deliver the verification code by phone call; the code still has to
        // be typed in and submitted.
        AuthenticationWebService authenticationWebService = new AuthenticationWebService(CodeVerificationActivity.this);
        authenticationWebService
                .requestForSendVerificationCodeByCall(mPhoneNumber, countryCode,
                        new AuthenticationWebService.VerificationCodeListener() {
                            @Override
                            public void onSentSuccessfully() {
                                // Passes a text key rather than a message, unlike the rate-limit
                                // callbacks, which pass server text.
                                ViewManager.getInstance().showSnack(etVerificationCode, "incoming_call_verify_code");
                            }

                            // User-not-found, web-service errors and the generic response callback
                            // are ignored for call requests.
                            @Override
                            public void onUserNotFound(String message) {
                            }

                            @Override
                            public void onFail() {
                                ViewManager.getInstance().showMessageErrorForTimeout(etVerificationCode);
                            }

                            @Override
                            public void onWebServiceError(String message) {
                            }

                            @Override
                            public void onResponse() {
                            }

                            // Both rate-limit callbacks show the server's message unchanged.
                            @Override
                            public void onSendCodeUnderOneMin(String message) {
                                ViewManager.getInstance().showSnack(etVerificationCode, message);
                            }

                            @Override
                            public void onSendCodeUnderOneHour(String message) {
                                ViewManager.getInstance().showSnack(etVerificationCode, message);
                            }
                        });
    }

    private void m_init_language() {
        // Runs on each resume so the text follows the current mLanguage; the phone number is the
        // single format argument.
        txtDescription.setText(String.format(mLanguage.getText("code_description"), mPhoneNumber));
    }


    private void onDescriptionClick() {
        m_makeRequestFor_sendVerificationCode_byCall();
        // Shows the waiting text, spinner and counter right away, without waiting for the call
        // request's callback.
        txtDescription2.setText(String.format(mLanguage.getText("description_waiting_Call")));
        loadingView.setVisibility(View.VISIBLE);
        main_txt_counter.setVisibility(View.VISIBLE);
    }

    private void onSubmitClick() {
        String verificationCode = etVerificationCode.getText().toString();
        int verificationCodeLength = verificationCode.length();
        if (!m_isIncorrect_verificationCode_MoreThan_3_Times()) {
            // Counts every 4-character submit that passes the lock check. Submits
            // one to three raise it 0→1→2→3, so the fourth submit finds 3 and is locked out.
            hideSoftKeyboard();
            // Only exactly four characters count; empty input and other lengths show a message
            // without touching either counter.
            if (verificationCodeLength == 4) {
                mRepeatValidationCode++;
                mAttempt++;
                // Trace: submits 1 to 3 are sent, and the fourth hits the lock. After 30 s
                // mRepeatValidationCode is 0 but mAttempt is 3, so the next four-character submit
                // is attempt 4 and is sent. The one after that is attempt 5, which shows a toast,
                // stops the timer and finishes.
                if (mAttempt <= 4) {
                    m_makeRequestForAuthentication(mPhoneNumber, verificationCode);
                } else if (mAttempt >= 4) {
                    Toast.makeText(getApplicationContext(), mLanguage.getText("enter_your_phone_number_again"), Toast.LENGTH_LONG).show();
                    mStopTimer = true;
                    finish();
                } else {
                    ViewManager.getInstance().showMessage_invalidVerificationCode(txtDescription);
                }
            } else if (verificationCodeLength == 0) {
                ViewManager.getInstance().showMessage_forEmptyVerificationCode(txtDescription);
            } else {
                ViewManager.getInstance().showMessage_forInvalidLengthOfVerificationCode(txtDescription);
            }
        }
    }

    private void m_makeRequestForAuthentication(String phoneNumber, String verificationCode) {
        // Disables the send button and shows the spinner until one of the listener callbacks below
        // runs.
        loadingView.setVisibility(View.VISIBLE);
        btnSend.setText(mLanguage.getText("login_txt_enter_cheking_code"));
        btnSend.setEnabled(false);

        AuthenticationWebService.AuthenticateListener authenticateListener = new AuthenticationWebService.AuthenticateListener() {
            @Override
            public void onAuthenticateSuccessfully(String userUuId, String name, String family, String email, int genderType, String credit, ArrayList<String> userTypes) {
                // Copies each returned field into the Social singleton; the phone number comes
                // from the intent, not the response.
                Social mSocial = Social.getInstance(getBaseContext());
                mSocial.setUserUuId(userUuId);
                mSocial.setFamily(family);
                mSocial.setName(name);
                mSocial.setEmail(email);
                mSocial.setPhoneNumber(mPhoneNumber);
                mSocial.setGender(genderType);
                mSocial.setCredit(credit);
                mSocial.setAutoLoginStatus(true);
                mSocial.setUserTypes(userTypes);
                // Stops the countdown so no tick runs while the activity is finishing.
                mStopTimer = true;
                // The result is set before finish so the launcher receives
                // RESULT_AUTHENTICATE_SUCCESSFULLY in its result callback.
                setResult(RESULT_AUTHENTICATE_SUCCESSFULLY);

                finish();
            }

            @Override
            public void onInvalidVerificationCode(String message) {
                ViewManager.getInstance().showSnack(txtDescription, message);
                m_setNormalModeUIs();
            }

            @Override
            public void onUserNotFound(String message) {
                ViewManager.getInstance().showSnack(txtDescription, message);
                m_setNormalModeUIs();
            }

            @Override
            public void onFail() {
                ViewManager.getInstance().showMessageErrorForTimeout(txtDescription);
                m_setNormalModeUIs();
            }

            @Override
            public void onWebServiceError(String message) {
                ViewManager.getInstance().showSnack(txtDescription, message);
                m_setNormalModeUIs();
            }

            // Shared by all four failure callbacks to undo the busy state set before the request.
            private void m_setNormalModeUIs() {
                loadingView.setVisibility(View.GONE);
                btnSend.setText(mLanguage.getText("login_txt_send_code"));
                btnSend.setEnabled(true);
            }
        };

        AuthenticationWebService authenticationWebService = new AuthenticationWebService(this);
        authenticationWebService.makeRequestFor_authenticateByPhoneNumber(phoneNumber, verificationCode, countryCode, authenticateListener);
    }

    private boolean m_isIncorrect_verificationCode_MoreThan_3_Times() {
        boolean isIncorrect = false;
        // Locks when three four-character submits have accumulated or a lock is already active.
        // Every call during the lock shows the message again and posts another 30-second release.
        // The first release to run re-enables the button and zeroes the counter.
        if (mRepeatValidationCode == 3 || mIsSentCodeValidationMoreThan3Times) {
            mIsSentCodeValidationMoreThan3Times = true;
            ViewManager.getInstance().showMessage_forMoreThanThreeTimes(etVerificationCode);
            btnSend.setEnabled(false);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    btnSend.setEnabled(true);
                    mIsSentCodeValidationMoreThan3Times = false;
                    mRepeatValidationCode = 0;
                }
            };
            handler.postDelayed(runnable, 30000L);
            // Returning true makes onSubmitClick skip the keyboard hiding and both counters.
            isIncorrect = true;
        }
        return isIncorrect;
    }

    private boolean m_isCorrectUUID(String userUuId) {
        // True only for a non-null id of exactly 20 characters.
        return userUuId != null && userUuId.length() == 20;
    }

    /************************************** Public Methods ****************************************/
    public static void startActivityForResult(BaseActivity activity, int requestCode, String phoneNumber, String countryCode) {
        // Extras are added only when non-null; a missing one arrives as null in onCreate.
        Intent intent = new Intent(activity, CodeVerificationActivity.class);
        if (phoneNumber != null)
            intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);

        if (countryCode != null)
            intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);

        // The caller's request code is passed through, so the caller pairs it with
        // RESULT_AUTHENTICATE_SUCCESSFULLY when the result comes back.
        activity.startActivityForResult(intent, requestCode);
    }
}
