/*
 * Sign-in step 1. onSendClick takes the typed number, converts Persian digits, checks it, stores
 * it in Social and asks AuthenticationWebService to send an SMS code. Each reply is routed to a
 * verification screen, the sign-up form or a snackbar. While a request runs, the loading view
 * shows and the send button is disabled. When CodeVerificationActivity reports success,
 * onActivityResult either returns RESULT_SIGNED_IN to the first-run caller or restarts the app at
 * MainSplashActivity.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.SignUpFragment;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.AuthenticationWebService;
import com.talmetec.teleyare.views.ViewManager;

/**
 * Sign-in step 1: takes the mobile number, has the server send a verification code by SMS and
 * opens CodeVerificationActivity. An unknown number gets the sign-up form. On the first run (from
 * MainSplashActivity) the user may also go on as a guest.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set by m_newIntent; it decides whether Up and the guest button are shown and what happens
     * after sign-in.
     */
    private static final String EXTRA_FIRST_RUN = "EXTRA_FIRST_RUN";
    /**
     * Matched in onActivityResult against the reply of CodeVerificationActivity.
     */
    public static final int REQUEST_CODE_VERIFICATION = 5817;
    /**
     * Results for MainSplashActivity: signed in (the splash restarts) or going on as a guest.
     */
    public static final int RESULT_SIGNED_IN = 100;
    public static final int RESULT_GUEST = 200;
    /**
     * Country calling code sent with the number (Iran).
     */
    private static final String COUNTRY_CODE = "98";

    private EditText etPhoneNumber;
    private TextView btnSend;
    private View loadingView;
    private boolean mIsFirstRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mIsFirstRun = getIntent().getBooleanExtra(EXTRA_FIRST_RUN, false);
        // On the first run there is no screen to go back to.
        initActionBar(!mIsFirstRun, !mIsFirstRun);
        setTitle(mLanguage.getText("login"));

        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        btnSend = (TextView) findViewById(R.id.btnSend);
        loadingView = findViewById(R.id.loadingView);
        etPhoneNumber.setHint(mLanguage.getText("enter_your_phone_number"));
        btnSend.setText(mLanguage.getText("login_txt_send_code"));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClick();
            }
        });
        etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done key on the keyboard sends the same as the button. Returning false
                // leaves the event unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    onSendClick();
                return false;
            }
        });

        TextView btnSkip = (TextView) findViewById(R.id.btnSkip);
        btnSkip.setText(mLanguage.getText("enter_as_guest"));
        // The guest button exists only on the first run.
        btnSkip.setVisibility(mIsFirstRun ? View.VISIBLE : View.GONE);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller sees RESULT_GUEST and carries on without an account.
                setResult(RESULT_GUEST);
                finish();
            }
        });
    }

    private void onSendClick() {
        hideSoftKeyboard();
        // Persian digits become Latin before the check, so a number typed on a Persian keyboard
        // passes too.
        String phoneNumber = Helper.ConvertPesianNumberToLatin(etPhoneNumber.getText().toString().trim());
        // Only 10 or 11 plain digits pass, e.g. "9123456789" or "09123456789". "+989123456789"
        // fails because of the plus sign and its length.
        if (!phoneNumber.matches("\\d{10,11}")) {
            ViewManager.getInstance().showSnack(btnSend, "invalid_phone_number");
        } else {
            m_makeRequestForVerificationCode(phoneNumber);
        }
    }

    private void m_makeRequestForVerificationCode(final String phoneNumber) {
        loadingView.setVisibility(View.VISIBLE);
        // Disabling the button stops a second tap from sending a second SMS request while one is
        // running.
        btnSend.setEnabled(false);
        // The sign-up form reads the number from here.
        Social.getInstance(this).setPhoneNumber(phoneNumber);
        new AuthenticationWebService(this).requestForSendVerificationCodeBySMS(phoneNumber, COUNTRY_CODE,
                new AuthenticationWebService.VerificationCodeListener() {
                    @Override
                    public void onResponse() {
                        // On any server reply, the controls come back here. The outcome callbacks
                        // below only route or report.
                        m_setNormalMode();
                    }

                    @Override
                    public void onSentSuccessfully() {
                        // The user goes on to enter the SMS code; its result comes back in
                        // onActivityResult.
                        CodeVerificationActivity.startActivityForResult(LoginActivity.this, REQUEST_CODE_VERIFICATION, phoneNumber, COUNTRY_CODE);
                    }

                    @Override
                    public void onUserNotFound(String errorKey) {
                        // An unknown number gets the sign-up form in frameContent; that form reads
                        // the number stored in Social above.
                        SignUpFragment.attach(getSupportFragmentManager(), R.id.frameContent);
                    }

                    @Override
                    public void onSendCodeUnderOneHour(String errorKey) {
                        // Rate-limit replies (within an hour or a minute of the last code) only
                        // show the server's message key.
                        ViewManager.getInstance().showSnack(btnSend, errorKey);
                    }

                    @Override
                    public void onSendCodeUnderOneMin(String errorKey) {
                        ViewManager.getInstance().showSnack(btnSend, errorKey);
                    }

                    @Override
                    public void onWebServiceError(String errorKey) {
                        ViewManager.getInstance().showSnack(btnSend, errorKey);
                    }

                    @Override
                    public void onFail() {
                        // A failed request also restores the controls itself before showing the
                        // timeout message.
                        m_setNormalMode();
                        ViewManager.getInstance().showMessageErrorForTimeout(btnSend);
                    }
                });
    }

    private void m_setNormalMode() {
        loadingView.setVisibility(View.GONE);
        btnSend.setEnabled(true);
    }

    /**
     * After a successful sign-in the app starts again as the signed-in user: the first-run splash
     * does it itself on RESULT_SIGNED_IN, otherwise the splash is opened on a new task.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, e.g. the user backing out of verification, leaves this screen open for
        // another try.
        if (requestCode == REQUEST_CODE_VERIFICATION && resultCode == CodeVerificationActivity.RESULT_AUTHENTICATE_SUCCESSFULLY) {
            if (mIsFirstRun) {
                setResult(RESULT_SIGNED_IN);
                finish();
            } else {
                startActivity_andFinishOldActivities(new Intent(this, MainSplashActivity.class));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen outside the first run: with Up, without the guest option.
     */
    public static void startActivity(BaseActivity activity) {
        startActivity(activity, false);
    }

    public static void startActivity(BaseActivity activity, boolean isFirstRun) {
        activity.startActivity(m_newIntent(activity, isFirstRun));
    }

    /**
     * Used when the caller needs RESULT_SIGNED_IN or RESULT_GUEST back.
     */
    public static void startActivityForResult(BaseActivity activity, boolean isFirstRun, int requestCode) {
        activity.startActivityForResult(m_newIntent(activity, isFirstRun), requestCode);
    }

    /**
     * Both starters build their intent here, so EXTRA_FIRST_RUN is always present.
     */
    private static Intent m_newIntent(BaseActivity activity, boolean isFirstRun) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_FIRST_RUN, isFirstRun);
        return intent;
    }
}
