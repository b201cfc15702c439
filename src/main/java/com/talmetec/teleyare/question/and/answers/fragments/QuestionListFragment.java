/*
 * Creates and attaches question list fragments, putting either a department name or a from-home
 * flag into the arguments under the DEPARTMENT_ID and FROM_HOME keys inherited from
 * BaseQuestionListFragment. Each attach helper first looks for an existing instance by its simple
 * class name tag, and only when none is found does it build a new one and add it or replace the
 * container's content.
 */
package com.talmetec.teleyare.question.and.answers.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class QuestionListFragment extends BaseQuestionListFragment {

    public static QuestionListFragment newInstance(String departmentName) {

        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        // The department name goes under the key named DEPARTMENT_ID.
        args.putString(DEPARTMENT_ID, departmentName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty bundle, so neither a department nor a from-home flag is set.
     */
    public static QuestionListFragment newInstance() {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static QuestionListFragment newInstance(boolean fromHome) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_HOME, fromHome);
        fragment.setArguments(args);
        return fragment;
    }

    public static QuestionListFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        final String FRAGMENT_TAG = QuestionListFragment.class.getSimpleName();
        QuestionListFragment fragment = (QuestionListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance();
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }

    /**
     * An instance that already exists is returned as is, so fromHome takes effect only when the
     * fragment is first created.
     */
    public static QuestionListFragment attachFrom(FragmentManager fm, int frameContentResId, boolean isAdd, boolean fromHome) {
        final String FRAGMENT_TAG = QuestionListFragment.class.getSimpleName();
        QuestionListFragment fragment = (QuestionListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance(fromHome);
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }

    /**
     * Defaults to replace, so this helper never adds the fragment alongside existing content.
     */
    public static QuestionListFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    /**
     * Like the other short form, this uses replace rather than add.
     */
    public static QuestionListFragment attachFrom(FragmentManager fm, int frameContentResId,boolean fromHome) {
        return attachFrom(fm, frameContentResId, false,fromHome);
    }
}
