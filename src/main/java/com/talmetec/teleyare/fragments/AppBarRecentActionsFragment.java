/*
 * Builds an app bar screen that nests a recent-actions list and a banner slider, and shows a
 * search row that opens the total search screen. While the fragment is started it is registered on
 * the default EventBus, so any BannerModel posted there is shown as a toast of its data link. The
 * static attach method adds the fragment at most once per fragment manager, using the class name
 * as its tag.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.TotalSearchActivity;
import com.talmetec.teleyare.banner.slider.model.BannerModel;
import com.talmetec.teleyare.banner.slider.ui.SliderFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppBarRecentActionsFragment extends BaseFragment {

    private View lySearch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView    = inflater.inflate(R.layout.fragment_app_bar_recent_action, container, false);
        m_init_lySearch(rootView);
        // The recent-actions list and the slider both go through the child fragment manager,
        // so they are nested in this fragment's own view.
        RecentActionsFragment.attach(getChildFragmentManager(), R.id.frameContent);
        SliderFragment.attach(R.id.slider_frame, getChildFragmentManager());

        return rootView;
    }

    @Subscribe
    public void onClick(BannerModel model) {
        //Toast display here in place of clicked event
        Toast.makeText(getActivity(), model.getData_link(), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the calls paired, so banner
        // events arrive only between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the search row, forces it visible and opens TotalSearchActivity on click through
     * getBaseActivity, which requires the host to be a BaseActivity.
     */
    private void m_init_lySearch(View rootView) {
        lySearch = rootView.findViewById(R.id.lySearch);

        lySearch.setVisibility(View.VISIBLE);


        lySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TotalSearchActivity.startActivity(getBaseActivity());
            }
        });
    }

    public static AppBarRecentActionsFragment newInstance(String title) {
        AppBarRecentActionsFragment fragment = new AppBarRecentActionsFragment();

        Bundle bundle = new Bundle();
        bundle.putString(AppBarRecentActionsFragment.ARG_TITLE, title);
        fragment.setArguments(bundle);
        // The field is set as well as the argument so getTitle works at once; attach passes null
        // here.
        fragment.mTitle = title;

        return fragment;
    }

    public static AppBarRecentActionsFragment attach(FragmentManager fm, int frameContentResId) {
        String FRAGMENT_TAG = AppBarRecentActionsFragment.class.getSimpleName();
        AppBarRecentActionsFragment fragment = (AppBarRecentActionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        // A fragment already holding the tag is returned untouched; only a missing one is created,
        // replaced into the container and put on the back stack under the tag, so pressing Back
        // pops this transaction.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragment = AppBarRecentActionsFragment.newInstance(null);
            ft.addToBackStack(FRAGMENT_TAG);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }


        return fragment;
    }

}
