/*
 * Sends the user's name, family name, email and gender to the profile update service. On success
 * it copies them into the Social singleton before calling onChangeUserProfileSuccessfully. On a
 * timeout or a server error it shows a message on the given view, enables the submit button again
 * and hides the loading view so the form can be resubmitted.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.AuthenticationWebService;
import com.talmetec.teleyare.views.ViewManager;

public class FullNameFragment extends SignUpFragment {

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void makeRequest(final View aView, @NonNull String phoneNumber, final String name,
                               final String family, final String email,final int genderType) {
        AuthenticationWebService authenticationWebService = new AuthenticationWebService(getActivity());
        // Only name, family, email and genderType reach the request; the three leading arguments
        // are passed as null.
        authenticationWebService.makeRequestForUpdateUser(null, null, null, name, family, email,genderType,
                new AuthenticationWebService.SignUpListener() {
                    @Override
                    public void onSentSuccessfully() {
                        // Local values are stored only after the server accepts them, so a failed
                        // request leaves the saved profile unchanged.
                        Social.getInstance(getActivity()).setName(name);
                        Social.getInstance(getActivity()).setFamily(family);
                        Social.getInstance(getActivity()).setEmail(email);
                        Social.getInstance(getActivity()).setGender(genderType);
                        onChangeUserProfileSuccessfully(name,family,email,genderType);
                    }

                    @Override
                    public void onFail() {
                        // Shows the timeout message for transport failures, then unlocks the form
                        // again.
                        ViewManager.getInstance().showMessageErrorForTimeout(aView);
                        btnSubmit.setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onWebServiceError(String errorKey) {
                        // The server's error key is shown as the snack text.
                        ViewManager.getInstance().showSnack(aView, errorKey);
                        btnSubmit.setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /*
     * ------------------------------------------------------------
     * --------------------   public statics   --------------------
     * ------------------------------------------------------------
     */
    public static FullNameFragment newInstance() {
        FullNameFragment fullNameFragment = new FullNameFragment();
        Bundle bundle = new Bundle();
        fullNameFragment.setArguments(bundle);
        return fullNameFragment;
    }

    /**
     * Replaces the container's content only when no fragment with this class's simple name exists;
     * an existing one is left as it is, and nothing is returned.
     */
    public static void attach(FragmentManager fm, int frameContentResId) {
        String FRAGMENT_TAG = FullNameFragment.class.getSimpleName();

        FullNameFragment fullNameFragment = (FullNameFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fullNameFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            fullNameFragment = FullNameFragment.newInstance();

            ft.replace(frameContentResId, fullNameFragment, FRAGMENT_TAG);

            ft.commit();
        }
    }
}
