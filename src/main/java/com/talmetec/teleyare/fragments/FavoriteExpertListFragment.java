/*
 * Lists the current user's favorite experts by reusing ExpertListFragment's list and replacing its
 * data source. newInstance turns the feature flag off, and m_init_recyclerView drops the inherited
 * scroll listener so nothing pages. makeRequest asks the web service for the favorites of the
 * signed-in user's uuid. The options menu adds no items, and the home button closes the hosting
 * activity.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.Command;
import com.talmetec.teleyare.models.srearch.freatures.WebserviceSearchFeatureModel;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;

public class FavoriteExpertListFragment extends ExpertListFragment {

    public static FavoriteExpertListFragment newInstance() {
        FavoriteExpertListFragment fragment = new FavoriteExpertListFragment();
        Bundle args = new Bundle();
        // "ARG_FEATURE" is set to false for every instance built here.
        args.putBoolean("ARG_FEATURE", false);
        fragment.setArguments(args);
        return fragment;
    }

    public static FavoriteExpertListFragment attach(FragmentManager fm, int frameResId) {
        return attach(fm, frameResId, false);
    }

    /**
     * Reuses the fragment found under the class's simple name; only a new one gets the open
     * transition and is added or swapped into frameResId, depending on isAddingMode.
     */
    public static FavoriteExpertListFragment attach(FragmentManager fm, int frameResId, boolean isAddingMode) {
        String FRAGMENT_TAG = FavoriteExpertListFragment.class.getSimpleName();

        FavoriteExpertListFragment favoriteExpertListFragment = (FavoriteExpertListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (favoriteExpertListFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            favoriteExpertListFragment = FavoriteExpertListFragment.newInstance();

            if (isAddingMode) {
                ft.add(frameResId, favoriteExpertListFragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameResId, favoriteExpertListFragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return favoriteExpertListFragment;
    }

    @Override
    protected void m_init_recyclerView(View rootView) {
        super.m_init_recyclerView(rootView);
        // Removing the inherited scroll listener means reaching the end of the list never triggers
        // another request.
        recyclerView.setOnScrollListener(null);
    }

    @Override
    protected void makeRequest(WebserviceSearchFeatureModel webserviceSearchFeatureModel) {
        // The search model passed in is not read; the whole favorites list arrives in one reply
        // and replaces the shown users through m_reInitUi.
        ExpertListFragment.OnWebserviceUsersListener onWebserviceUsersListener = new ExpertListFragment.OnWebserviceUsersListener() {
            @Override
            public void onReceiveUsers(ArrayList<User> users) {
                hideRefresh();
                m_reInitUi(users);
            }

            @Override
            public void onFail(Exception exception) {
                // A failure only stops the refresh indicator, passing true unlike the success
                // path.
                hideRefresh(true);
            }
        };
        Command.getFavoriteUser(getActivity(), Social.getInstance(getActivity()).getUserUuid(), onWebserviceUsersListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // do nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home arrow finishes the activity, and the item is still handed to the parent
                // class afterwards.
                getActivity().finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
