/*
 * Home screen fragment whose behavior all comes from BaseHomeFragment; this class adds only an
 * empty-argument factory and attach helpers that show at most one instance, found by its
 * class-name tag.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class HomeFragment extends BaseHomeFragment {

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static HomeFragment attach(FragmentManager fm, int frameContentResId) {
        // Defaults to replacing whatever is in the container.
        return attach(fm, frameContentResId, false);
    }

    public static HomeFragment attach(FragmentManager fm, int frameContentResId, boolean isAddToContainer) {
        String FRAGMENT_TAG = HomeFragment.class.getSimpleName();
        HomeFragment fragment = (HomeFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        // An instance already present under this tag is returned as it is, and no transaction is
        // made.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = HomeFragment.newInstance();

            if (isAddToContainer) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            // Commit schedules the transaction, so the returned fragment may not be attached yet.
            ft.commit();
        }

        return fragment;
    }

}
