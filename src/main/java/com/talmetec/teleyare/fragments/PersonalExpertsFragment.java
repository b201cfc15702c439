/*
 * Shows the signed-in user's personal experts, using the list screen inherited from
 * ExpertListFragment. Every load request is answered by fetching the personal experts for the
 * current user, whatever search model is passed. Tapping an expert or the call button hands off to
 * the inherited handlers. A delete button asks for confirmation, sends the delete request and, on
 * success, clears and reloads the list. Scroll-driven loading is switched off, so the list comes
 * from a single fetch.
 */
package com.talmetec.teleyare.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.adapter.ExpertListAdapter;
import com.talmetec.teleyare.adapter.PersonalAdapter;
import com.talmetec.teleyare.classes.DeletePersonalExpert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.PersonalExperts;
import com.talmetec.teleyare.models.srearch.freatures.WebserviceSearchFeatureModel;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;

/**
 * The type Personal experts fragment.
 */
public class PersonalExpertsFragment extends ExpertListFragment {



    /**
     * New instance personal experts fragment.
     *
     */
    public static PersonalExpertsFragment newInstance() {
        // The arguments bundle is empty; it is attached only so later code can read arguments
        // without a null check.
        PersonalExpertsFragment fragment = new PersonalExpertsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the three-argument attach, with isAddToContainer false, so any fragment in the
     * container is replaced.
     */
    public static PersonalExpertsFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    /**
     * Reuses a fragment already registered under the class's simple name, so calling this again
     * never stacks a second copy. Only a new fragment is committed, either added on top of the
     * container's contents or replacing them.
     */
    public static PersonalExpertsFragment attach(FragmentManager fm, int frameContentResId, boolean isAddToContainer) {
        final String FRAGMENT_TAG = PersonalExpertsFragment.class.getSimpleName();
        PersonalExpertsFragment fragment = (PersonalExpertsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            fragment = PersonalExpertsFragment.newInstance();

            if (isAddToContainer) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }

            ft.commit();
        }
        return fragment;
    }

    @Override
    protected void m_init_recyclerView(View rootView) {
        super.m_init_recyclerView(rootView);
        // Runs after the base setup, so any scroll listener that setup installed is removed.
        // Scrolling to the end therefore asks for nothing more, which matches the empty
        // onLoadMoreClick below.
        recyclerView.setOnScrollListener(null);
    }

    @Override
    protected ExpertListAdapter m_getAdapter() {
        // The new adapter is stored in the inherited mAdapter field because the delete flow later
        // clears that same instance.
        mAdapter = new PersonalAdapter(recyclerView,getActivity());
        mAdapter.setExpertListAdapterListener(new ExpertListAdapter.ExpertListAdapterListener() {
            @Override
            public void onSelectUser(User user, ImageView userPhoto, TextView tvExpertFullName) {
                onSelectExpert(user, userPhoto, tvExpertFullName);
            }

            @Override
            public void onSelectCall(User user) {
                // mRootView is passed so the inherited call handler has a view to work with.
                btnCallOnClick(user,mRootView);
            }

            @Override
            public void onLoadMoreClick(View view) {
            }

            @Override
            public void onDeleteExpertClick(int expertNumber) {
                showDeleteExpertDialog(expertNumber);
            }
        });

        // The inherited footer fields are refreshed from each new adapter, so footer updates reach
        // the footer row this adapter actually shows.
        lyRootFooter = mAdapter.getFooterViewHolder().rootView;
        tvExplainFooter = mAdapter.getFooterViewHolder().tvExplainFooter;
        loadingViewFooter = mAdapter.getFooterViewHolder().loadingView;

        return mAdapter;
    }

    @Override
    protected void makeRequest(WebserviceSearchFeatureModel webserviceSearchFeatureModel) {
        // The search model is ignored, so refreshes and first loads all go through
        // getPersonalExpert.
        getPersonalExpert();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the Up button the host activity is finished, and the item is still passed to the
        // superclass afterwards.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void showDeleteExpertDialog(final int expertNumber) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("مشاور خصوصی");
        builder.setMessage("آیا مایل به حذف مشاور خصوصی خود می باشید؟");

        builder.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The dialog stays open with its loading state on until the request answers.
                builder.enableLoading(true);

                new DeletePersonalExpert(getActivity()).sendRequest(expertNumber, new DeletePersonalExpert.Listener() {
                    @Override
                    public void onDeleted() {
                        // The activity may be gone by the time the response arrives, so the toast
                        // is shown only while attached.
                        if(getActivity()!=null)
                            Toast.makeText(getActivity(), mLanguage.getText("با موفقیت حذف شد"), Toast.LENGTH_SHORT).show();
                        // The list is emptied before the reload so the deleted expert does not
                        // stay on screen next to the fresh results.
                        if(mAdapter!=  null)
                            mAdapter.clear();
                        getPersonalExpert();
                        builder.dismiss();
                        builder.enableLoading(false);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if(getActivity()!=null)
                            Toast.makeText(getActivity(), mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                        // On failure or error the dialog is left open with loading off, so the
                        // user can retry or press no.
                        builder.enableLoading(false);
                    }

                    @Override
                    public void onError(String error) {
                        if(getActivity()!=null)
                            Toast.makeText(getActivity(), mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                        builder.enableLoading(false);
                    }
                });
            }
        });
        builder.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Gets personal expert.
     *
     */
    private void getPersonalExpert() {
        // In guest mode nothing is requested, and the refresh indicator is left as it is.
        if (!Social.getInstance(getActivity()).isGuestMode()) {
            PersonalExperts.getPersonalExperts(getActivity(), Social.getInstance(getActivity()).getUserUuid(), new OnWebserviceUsersListener() {
                @Override
                public void onReceiveUsers(ArrayList<User> users) {
                    hideRefresh();
                    // The received users replace the list contents through the inherited
                    // m_reInitUi.
                    m_reInitUi(users);

                }

                @Override
                public void onFail(Exception exception) {
                    hideRefresh(true);
                }
            });
        }
    }
}
