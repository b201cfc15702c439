/*
 * Abstract base for the app's fragments that keeps shared state and wires them to the host
 * activity, which every cast here requires to be a BaseActivity. onAttach fetches the Language
 * instance, onCreate restores the title from the arguments and builds the Log and BaseClass
 * helpers, and onResume asks the activity to check internet access, then applies the language to
 * the fragment's view. Further helpers cover the soft keyboard, tab fonts, toolbar setup, and
 * empty hooks that subclasses override.
 */
package com.talmetec.teleyare.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.common.log.Log;
import com.talmetec.teleyare.core.BaseClass;
import com.talmetec.teleyare.language.Language;

public abstract class BaseFragment extends Fragment {

    public static final String ARG_TITLE = "BaseFragment:title";

    protected BaseClass baseClass;
    protected Toolbar mToolbar;
    protected Log log;
    protected Language mLanguage;
    protected String mTitle;

    public String getTitle() {
        return mTitle;
    }

    /**
     * Writing the title into the arguments as well lets onCreate restore it when the fragment is
     * recreated; with no arguments only the field changes.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (getArguments() != null) {
            getArguments().putString(ARG_TITLE, title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
        }
        initLog();
        initBaseClass();
    }

    private void initBaseClass() {
        baseClass = new BaseClass();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so mLanguage is ready by the time a subclass inflates its
        // views.
        mLanguage = Language.getInstance(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).checkForInternetAccess();
        initLanguage(getView());
    }

    /**
     * Called to do initialize views with custom languages.
     */
    public void initLanguage(View rootView) {
        ((BaseActivity) getActivity()).initLanguage(rootView);
    }

    /**
     * Check Network Connectivity
     */
    public boolean isNetworkAvailable(Context context) {
        return ((BaseActivity)getActivity()).isNetworkAvailable(context);
    }

    /**
     * Passing false shows the keyboard and true hides it; both set the window's soft input mode
     * first and then act on the focused view, so with nothing focused only the mode changes. A
     * null Boolean throws on unboxing.
     */
    public void hideSoftKeyboard(Boolean isHide){
        if (!isHide){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
            }
        }else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Empty hooks, like onPageScrolled and onPageSelected below, that subclasses override to react
     * to floating button clicks and pager events.
     */
    public void onFloatingActionButtonClick(View view) {

    }

    private void initLog() {
        log = new Log();
        log.setLogPrefix("BASE_FRAGMENT");
    }

    public void changeTabsFont(TabLayout tabLayout) {

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font_iran_sans_old.ttf");

        // Reaches into the TabLayout's view tree: its first child holds one ViewGroup per tab, and
        // each TextView inside gets the bundled font and size 17, in scaled pixels by default.
        // Tabs added later keep the default font.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                    ((TextView) tabViewChild).setTextSize(17);
                }
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, boolean isCallFragment) {
    }

    public void onPageSelected(int position) {
    }

    public void initActionBar(View rootView) {
        // Defaults to using the back icon and showing it.
        initActionBar(rootView, true, true);
    }

    public void initActionBar(View rootView, boolean useBackIcon, boolean backIconVisibility) {
        // The view must contain R.id.toolbar; the Toolbar is kept in mToolbar for subclasses and
        // handed to the activity to set up.
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        getBaseActivity().initActionBar(mToolbar, useBackIcon, backIconVisibility);
    }


    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
