/*
 * Shows the same call-log list as CallLogFragment, with its own factory and attach method, where
 * choosing an entry opens the comment screen for that call.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talmetec.teleyare.activities.CommentActivity;
import com.talmetec.teleyare.models.CallLogModel;

public class CallLogCommentFragment extends CallLogFragment {

    @Override
    protected void onSelectCallLog(CallLogModel callLog) {
        CommentActivity.startActivity(getBaseActivity(), callLog);
    }

    public static CallLogCommentFragment newInstance() {
        // The arguments bundle is empty; it is set so getArguments() returns a non-null bundle.
        CallLogCommentFragment fragment = new CallLogCommentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public static CallLogCommentFragment attach(FragmentManager fm,
                                                int frameContentResId) {
        // The tag is CallLogFragment's name, not this class's, so an existing comment fragment
        // under that tag is returned; any other fragment under it is replaced with a new one.
        final String FRAGMENT_TAG = CallLogFragment.class.getSimpleName();
        Fragment found = fm.findFragmentByTag(FRAGMENT_TAG);
        CallLogCommentFragment fragment = found instanceof CallLogCommentFragment
                ? (CallLogCommentFragment) found : null;

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            fragment = newInstance();
            // Always replaces the container's contents; commit() is asynchronous, so the new
            // fragment is returned before it is attached.
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }

        return fragment;
    }
}
