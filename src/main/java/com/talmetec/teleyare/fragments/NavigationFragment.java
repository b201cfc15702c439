/*
 * Builds the side navigation panel as a vertical RecyclerView driven by a NavigationAdapter. Each
 * selected menu item is sent to the screen, dialog or scanner it opens, and then passed on to the
 * hosting activity. Activity results go through two handlers: one refreshes the adapter header on
 * any result, the other turns a scanned QR text into an expert profile. While the fragment is
 * started, it is registered on the default EventBus, so a posted Credit rebuilds the adapter in
 * refresh mode. attach reuses the fragment found under its class-name tag, or creates one inside
 * frameNavigation.
 */
package com.talmetec.teleyare.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.AboutUsActivity;
import com.talmetec.teleyare.activities.AccountActivity;
import com.talmetec.teleyare.activities.CallLogActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.FavoriteExpertListActivity;
import com.talmetec.teleyare.activities.GiftActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.activities.NavigationActivity;
import com.talmetec.teleyare.activities.NotifyListActivity;
import com.talmetec.teleyare.activities.SettingsActivity;
import com.talmetec.teleyare.activities.TermActivity;
import com.talmetec.teleyare.adapter.NavigationAdapter;
import com.talmetec.teleyare.classes.Credit;
import com.talmetec.teleyare.components.ShowCaseView.CaseModel;
import com.talmetec.teleyare.dialogs.ChargeCreditDialog;
import com.talmetec.teleyare.logic.Social;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * initAdapter swaps in a new instance on each call. onSliding, the account-result handler and
     * the nav_account case always use the current one, and it is null until onCreateView has run.
     */
    private NavigationAdapter mNavigationAdapter;
    private RecyclerView recyclerView;
    /**
     * This code is passed to AccountActivity, but the account-result handler below never checks
     * it.
     */
    private static final int REQUEST_CODE_ACCOUNT_ACTIVITY = 341;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        m_initNavigationMenu(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers run for every result. The account handler ignores the codes, while the QR
        // handler acts only when IntentIntegrator can parse a scan result from them.
        m_onActivityResult_fromAccountActivity(requestCode, resultCode, data);
        m_onActivityResult_fromQrCode(requestCode, resultCode, data);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_category:
                Intent in = new Intent(getBaseActivity(), NavigationActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing
                // NavigationActivity in the task instead of starting a second copy.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                break;
            case R.id.nav_favorites:
                startActivity(new Intent(getBaseActivity(), FavoriteExpertListActivity.class));
                break;
            case R.id.nav_call_logs:
                CallLogActivity.startActivity(getBaseActivity());
                break;
            case R.id.nav_account_charge:
                new ChargeCreditDialog(getBaseActivity()).show();
                break;
            case R.id.nav_qr_code:
                IntentIntegrator scanIntegrator = new IntentIntegrator(getBaseActivity());
                scanIntegrator.initiateScan();
                break;
            case R.id.nav_gift:
                GiftActivity.startGiftFragment(getBaseActivity());
                break;
            case R.id.nav_account:
                // Returns early, so unlike the other cases the host activity is not told about
                // this item. The adapter's user photo view goes along to AccountActivity.
                AccountActivity.startActivity_forResult(REQUEST_CODE_ACCOUNT_ACTIVITY, getBaseActivity(), mNavigationAdapter.getUserPhotoImageView());
                return true;
            case R.id.notifications:
                NotifyListActivity.startActivity(getBaseActivity());
                break;
            case R.id.nav_comments:
                CallLogActivity.startActivity_asCommentMode(getBaseActivity());
                break;
            case R.id.nav_setting:
                // The request code is 0, yet the result still reaches onActivityResult, where the
                // account handler re-requests the header anyway.
                startActivityForResult(new Intent(getBaseActivity(), SettingsActivity.class), 0);
                break;
            case R.id.nav_about_us:
                Intent intent = new Intent(getBaseActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.terms:
                Intent rules = new Intent(getBaseActivity(), TermActivity.class);
                startActivity(rules);
                break;

            case R.id.nav_free_consultation:
            {
                // Guests are sent to login without re-showing the auth screen state; signed-in
                // users see the free-consultation gift view.
                boolean isGuest = Social.getInstance(getContext()).isGuestMode();
                if (isGuest){
                    LoginActivity.startActivity(getBaseActivity(), false);
                } else{
                    GiftActivity.startViewGiftFragment(getBaseActivity());
                }
                break;
            }

            case R.id.nav_login_or_sign_up:
                LoginActivity.startActivity(getBaseActivity(), false);
                break;
        }


        ((NavigationView.OnNavigationItemSelectedListener)getActivity()).onNavigationItemSelected(item);
        // Every case except nav_account reaches this point after the cast above forwards the item
        // to the activity. That cast throws ClassCastException if the host does not implement the
        // listener.
        return true;
    }

    /**
     * Relays the drawer's slide offset to the current adapter. It must not be called before
     * onCreateView, because the adapter does not exist until then.
     */
    public void onSliding(float slideOffset) {
        mNavigationAdapter.onSliding(slideOffset);
    }

    public static NavigationFragment newInstance() {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment is found by its simple class name as tag. If none exists, a new one is
     * committed with replace into R.id.frameNavigation. commit only schedules the transaction, so
     * a newly returned fragment has no views yet.
     */
    public static NavigationFragment attach(FragmentManager fm) {
        String FRAGMENT_TAG = NavigationFragment.class.getSimpleName();
        NavigationFragment fragment = (NavigationFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = NavigationFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.replace(R.id.frameNavigation, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }

    /**
     * Takes the last "/"-separated segment as the expert number: "a/b/1234" gives "1234". Java's
     * split drops trailing empty strings, so "a/1234/" also gives "1234", and text without a slash
     * is used whole.
     */
    private void m_onActivityResult_fromQrCode(int requestCode, int resultCode, Intent data) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            if (scanContent != null) {
                Log.i("LOG", scanContent);
                // the expert number is the last path segment of the scanned url
                String url = scanContent;
                String[] urlSegments = url.split("/");
                String expertNumber = urlSegments[urlSegments.length - 1];
                ExpertProfileActivity.startActivity(getBaseActivity(), null, expertNumber);

            } else {
                Log.i("LOG", "no content");
            }
        }
    }

    /**
     * Only receives events between onStart and onStop. Each Credit replaces the adapter with a new
     * one built with refresh set to true, rather than notifying the existing one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Credit credit) {
        //execute on main thread (have UI)

        //notify adapter
        initAdapterByRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops EventBus from throwing on a second register call if onStart
        // runs while the fragment is already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void m_onActivityResult_fromAccountActivity(int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data are all ignored, so the header is re-requested after
        // any result this fragment receives.
        mNavigationAdapter.requestInitHeader();
    }

    private void m_initNavigationMenu(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a drag starts and row 0 is bound, builds six showcase entries. Each pairs a
                // localized title and description with a "MainTab-n" key and the icon view at
                // adapter position n: imgCreditReload for position 0, imgIcon for positions 1 to
                // 5. If any of positions 1 to 5 has no view holder, the dereference throws. The
                // catch then ends the build, and the later entries are left out.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    RecyclerView.ViewHolder view = recyclerView.findViewHolderForAdapterPosition(0);
                    if(view != null){
                        try {
                            ArrayList<CaseModel> caseModels = new ArrayList<>();

                            //items for viewHolders
                            caseModels.add(new CaseModel(mLanguage.getText("credit_reload"),
                                    mLanguage.getText("show_case_credit_reload_description"),
                                    "MainTab-0",
                                    recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCreditReload)));
                            caseModels.add(new CaseModel(mLanguage.getText("free_consultation"),
                                    mLanguage.getText("show_case_free_consultation_description"),
                                    "MainTab-1",
                                    recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgIcon)));
                            caseModels.add(new CaseModel(mLanguage.getText("favorite_experts"),
                                    mLanguage.getText("show_case_favorite_experts_description"),
                                    "MainTab-2",
                                    recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgIcon)));
                            caseModels.add(new CaseModel(mLanguage.getText("account_settings"),
                                    mLanguage.getText("show_case_account_settings_description"),
                                    "MainTab-3",
                                    recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgIcon)));
                            caseModels.add(new CaseModel(mLanguage.getText("account_charge"),
                                    mLanguage.getText("show_case_account_charge_description"),
                                    "MainTab-4",
                                    recyclerView.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgIcon)));
                            caseModels.add(new CaseModel(mLanguage.getText("account_gift"),
                                    mLanguage.getText("show_case_account_gift_description"),
                                    "MainTab-5",
                                    recyclerView.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imgIcon)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void initAdapter(boolean refresh) {
        // The refresh flag goes straight to the adapter. Setting this fragment as the listener
        // makes taps on adapter items land in onNavigationItemSelected.
        mNavigationAdapter = new NavigationAdapter(getBaseActivity(), recyclerView, refresh);
        recyclerView.setAdapter(mNavigationAdapter);
        mNavigationAdapter.setNavigationItemSelectedListener(this);
    }

    private void initAdapterByRefresh() {
        initAdapter(true);
    }
}
