/*
 * Shows a three-row menu of ways to reach an expert and sends each tapped row to its own screen.
 * onCreateView inflates the layout, gives the RecyclerView a vertical linear layout and calls
 * initiateTypeList. initiateTypeList builds one TypeCallModel per option, with text looked up by
 * key through mLanguage, and hands the rows to CallTypeAdapter with a click listener. A tap comes
 * back through onClickTypes, which matches the row's type id against the three static ids and
 * opens the smart search, category list or total search activity. The static attach helpers create
 * the fragment only when none with its simple-name tag is already in the FragmentManager.
 */
package com.talmetec.teleyare.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.markushi.ui.CircleButton;

import com.talmetec.teleyare.Age;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.CategoryListActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.activities.TotalSearchActivity;
import com.talmetec.teleyare.adapter.CallTypeAdapter;
import com.talmetec.teleyare.models.TypeCallModel;
import com.talmetec.teleyare.smart.search.activities.SmartSearchActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChooseTypeCallFragment extends BaseSwipeRefreshFragment {

    /**
     * Type ids stored in each row model and compared in onClickTypes; the chain there takes the
     * first match, so the three values must stay distinct or later options become unreachable.
     */
    private static int QUICK_ADVICE_ID = 101;
    private static int CATEGORIES_ID = 102;
    private static int SEARCH_ID = 103;

    private RecyclerView listView;
    private CircleButton btnExperts;
    private CircleButton btnSearch;
    private CircleButton btnQuick;

    private View lySearch;
    private View lyCategories;
    private View lyQuick;

    /**
     * callTypes is the list given to the adapter and types is the staging list copied into it;
     * both are recreated on every initiateTypeList call, so views rebuilt by onCreateView start
     * from fresh lists.
     */
    private ArrayList<TypeCallModel> callTypes;
    private ArrayList<TypeCallModel> types;

    /**
     * ************************************************************
     * Fragment
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_type_call, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initiateTypeList();

        return rootView;
    }

    /**
     * Row order on screen follows the add order below: quick advice first, then categories, then
     * search.
     */
    private void initiateTypeList() {
        callTypes = new ArrayList<>();
        types = new ArrayList<>();
        TypeCallModel model = new TypeCallModel();
        model.setTypeId(QUICK_ADVICE_ID);
        model.setTypeCallSubject(mLanguage.getText("quick_advice"));
        model.setTypeCallDesc(mLanguage.getText("quick_advice_desc"));
        model.setTypeCallResId(R.drawable.ic_quick_advice);
        types.add(model);

        model = new TypeCallModel();
        model.setTypeId(CATEGORIES_ID);
        model.setTypeCallSubject(mLanguage.getText("categories"));
        model.setTypeCallDesc(mLanguage.getText("expert_list_desc"));
        model.setTypeCallResId(R.drawable.ic_expert_list);
        types.add(model);

        model = new TypeCallModel();
        model.setTypeId(SEARCH_ID);
        model.setTypeCallSubject(mLanguage.getText("search"));
        model.setTypeCallDesc(mLanguage.getText("search_desc"));
        model.setTypeCallResId(R.drawable.ic_search_black);
        types.add(model);

        // addAll copies the three model references into a separate list, so adding to or removing
        // from types afterwards does not change the rows the adapter shows.
        callTypes.addAll(types);

        CallTypeAdapter callTypeAdapter = new CallTypeAdapter(callTypes, getActivity());
        // Clicks are dispatched by the model's type id, not by adapter position, so reordering the
        // rows needs no change in onClickTypes.
        callTypeAdapter.setListener(new CallTypeAdapter.Listener() {
            @Override
            public void onTypeClick(TypeCallModel typeCallModel) {
                onClickTypes(typeCallModel);
            }
        });

        listView.setAdapter(callTypeAdapter);
    }

    /**
     * A model whose id matches none of the three constants is ignored.
     */
    private void onClickTypes(TypeCallModel typeCallModel) {
        if (typeCallModel.getTypeId() == QUICK_ADVICE_ID) {
            onQuickClick();
        } else if (typeCallModel.getTypeId() == CATEGORIES_ID) {
            onCategoriesClick();
        } else if (typeCallModel.getTypeId() == SEARCH_ID) {
            onSearchClick();
        }
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);
    }

    /**
     * ************************************************************
     * Listener
     */

    private void onQuickClick() {
        // getActivity returns null once the fragment is detached, so the screen is only started
        // while attached.
        if (getActivity() != null) {
            SmartSearchActivity.startActivity(getActivity());
        }

        // get age
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after the click, and runs even when no activity was started above,
                // posting a new Age instance to the default EventBus for whatever is subscribed at
                // that moment.
                EventBus.getDefault().post(new Age());
            }
        }, 200);
    }

    private void onCategoriesClick() {
        if (getBaseActivity() != null) {
            // The category list is opened with the fixed string argument "0".
            CategoryListActivity.startActivity(getBaseActivity(), "0");
        }
    }

    private void onSearchClick() {
        if (getActivity() != null) {
            TotalSearchActivity.startActivity(getActivity());
        }
    }

    /**
     * ************************************************************
     * ActionBar
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            // The toolbar home button hides the keyboard and finishes the host activity; the
            // switch then falls through to the superclass handler, whose result is returned.
            case android.R.id.home: {
                hideSoftKeyboard(true);
                if (getActivity() != null)
                    getActivity().finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ************************************************************
     * Refresh
     */

    @Override
    protected void refreshContent() {

    }

    /**
     * ************************************************************
     * Activity Result
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ************************************************************
     * New Instance
     */

    public static ChooseTypeCallFragment newInstance() {
        // The arguments bundle is empty; this fragment takes no per-instance parameters.
        ChooseTypeCallFragment fragment = new ChooseTypeCallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the fragment already registered under this class's simple name as is; otherwise
     * creates one and either adds it to frameContentResId (isAdd true) or replaces that
     * container's contents. commit is asynchronous, so a newly created fragment is returned before
     * it is attached.
     */
    public static ChooseTypeCallFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = ChooseTypeCallFragment.class.getSimpleName();
        ChooseTypeCallFragment fragment = (ChooseTypeCallFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = ChooseTypeCallFragment.newInstance();
            if (isAdd)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }

        return fragment;
    }

    /**
     * Defaults to replacing the container's current contents.
     */
    public static ChooseTypeCallFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }
}
