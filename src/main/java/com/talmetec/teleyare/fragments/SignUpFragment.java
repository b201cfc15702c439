/*
 * Collects a user's name, family name, optional email and gender for sign-up, prefilled from the
 * Social singleton, and sends them through AuthenticationWebService. onCreate reads the stored
 * phone number before onCreateView runs the m_init_* helpers, each of which finds one view and
 * fills or wires it. A submit click validates the fields locally, then shows the loading view and
 * disables the button before makeRequest sends the data. The request callbacks either open
 * CodeVerificationActivity or re-enable the button and hide the loading view. The protected init
 * methods and hooks let subclasses replace single steps, and attach adds the fragment to a
 * container at most once, found by its class-name tag.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.CodeVerificationActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.AuthenticationWebService;
import com.talmetec.teleyare.models.GenderModel;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-up form screen; its fields are protected so subclasses overriding the m_init_* steps can
 * reach the same views.
 */
public class SignUpFragment extends BaseFragment {

    protected TextView btnSubmit;
    protected EditText etName;

    protected EditText etFamily;
    protected EditText etEmail;
    /**
     * Read once in onCreate and used only to display the number; onSubmitClick reads the number
     * from Social again when it builds the request.
     */
    protected String mPhoneNumber;
    protected Spinner spinnerGender;
    protected View loadingView;

    /**
     * Implemented by the host activity; onChangeUserProfileSuccessfully forwards to it only when
     * the activity implements this interface.
     */
    public interface SignUpListener {
        void onChangeUserProfile(String name,
                                 String family,
                                 String email,
                                 int genderType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mPhoneNumber is already set when
        // m_init_tvPhoneNumber reads it.
        mPhoneNumber = Social.getInstance(getActivity()).getPhoneNumber();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*******************************************************************************************

         Inflate Layout

         *******************************************************************************************/
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        /*******************************************************************************************

         Call some initializing Methods

         *******************************************************************************************/
        m_init_etName(rootView);
        m_init_etFamily(rootView);
        m_init_etEmail(rootView);
        m_init_btnSubmit(rootView);
        m_init_loadingView(rootView);
        // Uses mLanguage from BaseFragment for the item labels, so that field must be ready before
        // onCreateView runs.
        m_init_spinnerGender(rootView);
        m_init_tvPhoneNumber(rootView);

        /*******************************************************************************************

         Return View

         *******************************************************************************************/
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        /*******************************************************************************************

         Set language of views

         *******************************************************************************************/
        m_init_language();
    }

    /**
     * The submit control is a TextView acting as a button; it is disabled while a request is
     * pending.
     */
    protected void m_init_btnSubmit(View rootView) {
        btnSubmit = (TextView) rootView.findViewById(R.id.signup_txt_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick(view);
            }
        });
    }

    /**
     * Empty hook, called on every onResume so subclasses can reapply localized texts each time the
     * fragment returns to the foreground.
     */
    protected void m_init_language() {

    }

    protected void m_init_loadingView(View rootView) {
        loadingView = rootView.findViewById(R.id.loadingView);
    }

    protected void m_init_etName(View rootView) {
        etName = (EditText) rootView.findViewById(R.id.etName);
        etName.setText(Social.getInstance(getActivity()).getName());
    }

    protected void m_init_etFamily(View rootView) {
        etFamily = (EditText) rootView.findViewById(R.id.etFamily);
        etFamily.setText(Social.getInstance(getActivity()).getFamily());
    }

    protected void m_init_etEmail(View rootView) {
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action hides the keyboard; returning false lets the editor's
                // default handling of the action continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((BaseActivity) getActivity()).hideSoftKeyboard();
                }
                return false;
            }
        });
        etEmail.setText(Social.getInstance(getActivity()).getEmail());
    }

    protected void m_init_spinnerGender(View rootView) {
        spinnerGender = (Spinner) rootView.findViewById(R.id.spinnerGender);
        ArrayList<GenderModel> genders = new ArrayList<>();
        genders.add(new GenderModel(mLanguage.getText("unknown"), 0));
        genders.add(new GenderModel(mLanguage.getText("male"), 1));
        genders.add(new GenderModel(mLanguage.getText("female"), 2));
        ArrayAdapter<GenderModel> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, genders);
        spinnerGender.setAdapter(adapter);
        spinnerGender.setSelection(Social.getInstance(getActivity()).getGender());
    }

    protected void m_init_tvPhoneNumber(View rootView) {
        TextView tvPhoneNumber = (TextView) rootView.findViewById(R.id.tvPhoneNumber);
        // A null or empty number leaves the view showing whatever text the layout gives it.
        if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
            Long.parseLong(mPhoneNumber);
            tvPhoneNumber.setText(mPhoneNumber);
        }
    }

    /**
     * Checks run in a fixed order: empty name first, then gender value 0 ("unknown"), and the
     * email only when it is non-empty. For example, name "Ali", male and an empty email skip the
     * email check and go straight to the request.
     */
    protected void onSubmitClick(View view) {
        ((BaseActivity) getActivity()).hideSoftKeyboard();
        String name = etName.getText().toString();
        String family = etFamily.getText().toString();
        String email = etEmail.getText().toString();
        // The cast holds because the adapter set in m_init_spinnerGender contains only GenderModel
        // items.
        int genderType = ((GenderModel) spinnerGender.getSelectedItem()).getValue();
        if (name.equals("")) {
            Snackbar
                    .make(view, mLanguage.getText("empty_name"), Snackbar.LENGTH_INDEFINITE)
                    .show();
        } else if (genderType == 0) {
            Snackbar
                    .make(view, mLanguage.getText("empty_gender"), Snackbar.LENGTH_INDEFINITE)
                    .show();
        } else if (!email.equals("")) {
            if (!m_isValidEmail(email)) {
                ViewManager.getInstance().showSnack(btnSubmit, "invalid_email");
            } else {
                loadingView.setVisibility(View.VISIBLE);
                String phoneNumber = Social.getInstance(getActivity()).getPhoneNumber();
                // Disabling blocks repeated submissions; the makeRequest callbacks turn the button
                // back on.
                btnSubmit.setEnabled(false);
                makeRequest(view, phoneNumber, name, family, email, genderType);
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            String phoneNumber = Social.getInstance(getActivity()).getPhoneNumber();
            btnSubmit.setEnabled(false);
            makeRequest(view, phoneNumber, name, family, email, genderType);
        }
    }

    protected void makeRequest(final View aView, String phoneNumber, String name, String family, String email, int genderType) {
        AuthenticationWebService authenticationWebService = new AuthenticationWebService(getActivity());
        // The three callbacks cover success, a failed or timed-out call, and a server error key.
        authenticationWebService.makeRequestForSignUp(phoneNumber, name, family, email, genderType, new AuthenticationWebService.SignUpListener() {
            @Override
            public void onSentSuccessfully() {
                // The response can arrive after the fragment has left its activity; with no
                // activity there is nothing to start, so it returns early.
                if (getActivity() == null) {
                    return;
                }
                // The verification result returns to the host activity under
                // LoginActivity.REQUEST_CODE_VERIFICATION.
                CodeVerificationActivity.startActivityForResult((BaseActivity) getActivity(), LoginActivity.REQUEST_CODE_VERIFICATION, phoneNumber, null);
                btnSubmit.setEnabled(true);
            }

            @Override
            public void onFail() {
                // A generic failure is reported to the user as a timeout message.
                ViewManager.getInstance().showMessageErrorForTimeout(aView);
                btnSubmit.setEnabled(true);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onWebServiceError(String errorKey) {
                // The server's error key is handed to showSnack, the same way onSubmitClick passes
                // the "invalid_email" key.
                ViewManager.getInstance().showSnack(aView, errorKey);
                btnSubmit.setEnabled(true);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private boolean m_isValidEmail(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputString = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputString);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Notifies the host only when it implements SignUpListener; otherwise the call does nothing.
     */
    protected void onChangeUserProfileSuccessfully(String name, String family, String email, int genderType) {
        if (getActivity() != null && getActivity() instanceof SignUpListener) {
            ((SignUpListener) getActivity()).onChangeUserProfile(name, family, email, genderType);
        }
    }

    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If a fragment with this tag is already in the manager, nothing changes, so repeated calls do
     * not stack copies; the commit is applied asynchronously by the FragmentManager.
     */
    public static void attach(FragmentManager fm, int frameContentResId) {
        final String FRAGMENT_TAG = SignUpFragment.class.getSimpleName();
        SignUpFragment fragment = (SignUpFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = newInstance();
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
    }
}
