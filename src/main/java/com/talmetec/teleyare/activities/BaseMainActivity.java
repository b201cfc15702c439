/*
 * Main screen of the app, holding a navigation drawer, a bottom navigation bar that swaps
 * fragments through BottomNavigationFragmentAdapter, and the back-press exit confirmation.
 * onCreate fixes the order of work. It first reads the personal-expert flag from the launching
 * intent, then builds the adapter and drawer, then picks the bottom menu for the current user role
 * (guest, expert, registered or personal registered), and last applies any start-tab extras.
 * Social.getInstance is read throughout for role, gender and profile state. Bottom tab taps and
 * the intro methods both route through showHomeFragment plus m_animateUiOnSelectItem, so the
 * content and the bar highlight stay in step.
 */
package com.talmetec.teleyare.activities;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.talmetec.teleyare.Age;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.BottomNavigationFragmentAdapter;
import com.talmetec.teleyare.classes.Credit;
import com.talmetec.teleyare.classes.common.firebase.fcm.FCM;
import com.talmetec.teleyare.classes.user.info.GetCustomerForceCredit;
import com.talmetec.teleyare.classes.user.info.GetUserFullname;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.ChargeCreditDialog;
import com.talmetec.teleyare.fragments.CallLogPageFragment;
import com.talmetec.teleyare.fragments.ChooseTypeCallFragment;
import com.talmetec.teleyare.fragments.HomeFragment;
import com.talmetec.teleyare.fragments.NavigationFragment;
import com.talmetec.teleyare.fragments.PersonalExpertsFragment;
import com.talmetec.teleyare.fragments.TopExpertListFragment;
import com.talmetec.teleyare.fragments.expert.page.ExpertPageFragment;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.push.notification.PushNotificationController;
import com.talmetec.teleyare.messaging.vm.PartnerFragment;
import com.talmetec.teleyare.question.and.answers.fragments.QuestionListFragment;
import com.x.widgets.BottomNavigationLayout;

import org.greenrobot.eventbus.EventBus;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class BaseMainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent extra keys; getExtra only acts when the extra's string value equals the key name
     * itself.
     */
    public static String START_ACTIVITY_VIA_PARTNER_FRAGMENT = "START_ACTIVITY_VIA_PARTNER_FRAGMENT";
    public static String START_ACTIVITY_VIA_SMART_FRAGMENT = "START_ACTIVITY_VIA_SMART_FRAGMENT";
    public static String HAVE_PERSONAL_EXPERT = "HAVE_PERSONAL_EXPERT";
    public BottomNavigationFragmentAdapter mBottomNavigationFragmentAdapter;
    public Context mContext;
    public DrawerLayout mDrawerLayout;
    public BottomNavigationLayout mBottomNavigationLayout;
    public NavigationFragment mNavigationFragment;
    public PushNotificationController mPushNotificationController;
    /**
     * Armed by the first back press and cleared by a runnable 2000 ms later, so the exit path in
     * onBackPressed only runs within that window.
     */
    boolean doubleBackToExitPressedOnce = false;
    private AlertDialog.Builder contactDialog;
    /**
     * Set only from the HAVE_PERSONAL_EXPERT extra in getPersonalExtra; it chooses the personal
     * bottom menu and, in initIntroSmartFragment, the personal experts tab.
     */
    private boolean mPersonalExpert = false;

    /**
     * Setup order matters: mPersonalExpert must be read before the adapter and bottom menu are
     * built, and mBottomNavigationLayout must exist before getExtra, whose intro methods call
     * m_animateUiOnSelectItem on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        mContext = getApplicationContext();

        // Must precede the adapter constructor below, which receives mPersonalExpert, and
        // m_init_bottomNavigation, which picks the menu from it.
        getPersonalExtra();

        // Assigned before m_init_snackBarForUpdateGooglePlayService, which calls init on this
        // controller.
        mPushNotificationController = PushNotificationController.getInstance(this);
        mBottomNavigationFragmentAdapter = new BottomNavigationFragmentAdapter(this, getSupportFragmentManager(), mPersonalExpert);
        initActionBar();

        m_init_snackBarForUpdateGooglePlayService();
        m_init_incompleteProfile();
        m_init_navigationFragment();
        m_init_bottomNavigation();
        m_init_contentFragment(R.id.frameContent);

        m_makeRequestForGetUserGender();
        // Runs after m_init_bottomNavigation so an explicit start tab from the intent replaces
        // whatever the bar shows by default.
        getExtra();
        checkForUpdate();
        initFCM();

    }

    /**
     * Posts a fresh Credit event on the default EventBus on every resume, including the first one
     * after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new Credit());

    }

    private void checkContactAded() {
        boolean isAddedBefore = (Social.getInstance(getApplicationContext()).isAddContact() != 0);
        if (!isAddedBefore) {
            showAddContactDialog();
        }
    }

    /**
     * Only ever turns mPersonalExpert on; a missing bundle or a missing key leaves it false, since
     * getBoolean defaults to false.
     */
    private void getPersonalExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean mPersonal = bundle.getBoolean(HAVE_PERSONAL_EXPERT);
            if (mPersonal) {
                mPersonalExpert = mPersonal;
            }

        }
    }

    /**
     * Dismisses the add-contact dialog if one was built, so it does not outlive the visible
     * activity; onDestroy repeats the same check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (contactDialog != null)
            contactDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contactDialog != null)
            contactDialog.dismiss();

    }

    private void showAddContactDialog() {
        contactDialog = new AlertDialog.Builder(this);
        contactDialog.setTitle(mLanguage.getText("add_to_contact"));
        contactDialog.setMessage(mLanguage.getText("contact_add_desc"));
        contactDialog.setPositiveButton(mLanguage.getText("user_btn_add"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (checkPermission(permission.WRITE_CONTACTS) && checkPermission(permission.READ_CONTACTS)) {
                    Social.getInstance(getApplicationContext()).setAddContactState(1);
                    addContact();
                } else {
                    requestPermission();
                }

                contactDialog.dismiss();
            }
        });
        contactDialog.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Social.getInstance(getApplicationContext()).setAddContactState(2);
                contactDialog.dismiss();
            }
        });
        contactDialog.setCancelable(false);
        contactDialog.show();
    }

    private void requestPermission() {

        final String message = mLanguage.getText("invalid_permission");
        if (mContext != null) {
            askCompactPermission(permission.READ_CONTACTS, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    askCompactPermission(permission.WRITE_CONTACTS, new PermissionResult() {
                        @Override
                        public void permissionGranted() {
                            Social.getInstance(getApplicationContext()).setAddContactState(1);
                            addContact();
                        }

                        @Override
                        public void permissionDenied() {
                            Social.getInstance(getApplicationContext()).setAddContactState(2);
                            if (mContext != null) {
                                Toast.makeText(mContext, message + " " + "مخاطبین", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void permissionForeverDenied() {
                            Social.getInstance(getApplicationContext()).setAddContactState(2);
                            if (mContext != null) {
                                Toast.makeText(mContext, message + " " + "مخاطبین", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                @Override
                public void permissionDenied() {
                    Social.getInstance(getApplicationContext()).setAddContactState(2);
                    if (mContext != null) {
                        Toast.makeText(mContext, message + " " + "مخاطبین", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void permissionForeverDenied() {
                    Social.getInstance(getApplicationContext()).setAddContactState(2);
                    if (mContext != null) {
                        Toast.makeText(mContext, message + " " + "مخاطبین", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    private void addContact() {
    }

    /**
     * Checks against mContext, the application context assigned in onCreate, so it must not be
     * called before onCreate. It returns true only for PERMISSION_GRANTED.
     */
    public boolean checkPermission(String PERMISSION) {
        int res = mContext.checkCallingOrSelfPermission(PERMISSION);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Delegates to initDrawerLayout with the hamburger toggle enabled; BaseActivity's own
     * initActionBar is reached from inside that method.
     */
    @Override
    public void initActionBar() {
        initDrawerLayout(true);
    }

    /**
     * Both extras are checked independently. If both match, the partner tab is shown first and the
     * home tab then replaces it.
     */
    public void getExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String partnerExtra = bundle.getString(START_ACTIVITY_VIA_PARTNER_FRAGMENT);
            String smartExtra = bundle.getString(START_ACTIVITY_VIA_SMART_FRAGMENT);


            if (partnerExtra != null) {
                assert partnerExtra != null;
                if (partnerExtra.equals(START_ACTIVITY_VIA_PARTNER_FRAGMENT)) {
                    initIntroPartnerFragment();
                }
            }

            if (smartExtra != null) {
                assert smartExtra != null;
                if (smartExtra.equals(START_ACTIVITY_VIA_SMART_FRAGMENT)) {
                    initHomeFragment();
                }
            }
        }
    }

    public void initIntroPartnerFragment() {
        mBottomNavigationFragmentAdapter.showHomeFragment(PartnerFragment.class);
        mBottomNavigationLayout.m_animateUiOnSelectItem(R.id.tab_messages);
    }


    public void initHomeFragment() {
        mBottomNavigationFragmentAdapter.showHomeFragment(HomeFragment.class);
        mBottomNavigationLayout.m_animateUiOnSelectItem(R.id.tab_home);
    }

    /**
     * Only a registered non-expert launched with the personal flag gets the personal experts tab.
     * Guests, experts and everyone else land on the call-type chooser.
     */
    public void initIntroSmartFragment() {

        if (Social.getInstance(mContext).isGuestMode())
            initiateChooseType();
        else if (Social.getInstance(mContext).isExpert())
            initiateChooseType();
        else if (mPersonalExpert)
            initiatePersonal();
        else
            initiateChooseType();
    }

    private void initiatePersonal() {
        mBottomNavigationFragmentAdapter.showHomeFragment(PersonalExpertsFragment.class);
        mBottomNavigationLayout.m_animateUiOnSelectItem(R.id.tab_personal_expert);
    }

    /**
     * Besides switching the fragment, this hides the toolbar and posts an Age event, both delayed
     * 200 ms after the switch.
     */
    private void initiateChooseType() {
        mBottomNavigationFragmentAdapter.showHomeFragment(ChooseTypeCallFragment.class);
        mBottomNavigationLayout.m_animateUiOnSelectItem(R.id.tab_categories);
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.setVisibility(View.GONE);
                EventBus.getDefault().post(new Age());
            }
        }, 200);
    }

    /**
     * mDrawerLayout is set here and is used later by onNavigationItemSelected and onBackPressed.
     * With useToggle false, no hamburger toggle is attached and only the slide listener below is
     * installed.
     */
    public void initDrawerLayout(boolean useToggle) {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        super.initActionBar();

        if (useToggle) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.toolbarTextColor));
            toggle.syncState();
            mDrawerLayout.addDrawerListener(toggle);
        }

        // Forwards each slide offset to mNavigationFragment, so that fragment must be attached
        // before the user first drags the drawer.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                mNavigationFragment.onSliding(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Closes the drawer whatever item was chosen; returning true tells NavigationView the item
     * counts as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * An open drawer takes the first back press. Otherwise the press shows the exit_alert toast
     * and arms the flag for 2000 ms.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else {
            // a second back press within two seconds exits the application
            if (doubleBackToExitPressedOnce)
                Social.getInstance(getApplicationContext()).exitApplication(getApplicationContext());
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, mLanguage.getText("exit_alert"), Toast.LENGTH_SHORT).show();
            G.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * The navigation fragment gets the result before the base activity does, so it sees every
     * request code this activity receives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mNavigationFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignored until m_init_bottomNavigation has found a BottomNavigationLayout; before that, or on
     * a layout without one, badges are dropped.
     */
    public void setBadge(int menuItemId, String badgeText) {
        if (mBottomNavigationLayout != null) {
            mBottomNavigationLayout.setBadge(menuItemId, badgeText);
        }
    }

    /**
     * Asks the server for the user's gender only when none is stored. The stored value is written
     * only if it differs. Failures and errors are ignored, so the gender stays unset and the
     * request repeats on the next onCreate.
     */
    private void m_makeRequestForGetUserGender() {
        if (Social.getInstance(this).isNullGenderType()) {
            String uuid = Social.getInstance(this).getUserUuid();
            new GetUserFullname(getApplicationContext())
                    .sendRequest(uuid, new GetUserFullname.Listener() {
                        @Override
                        public void onSuccess(String username, int genderType) {
                            if (Social.getInstance(getBaseContext()).getGender() != genderType)
                                Social.getInstance(getBaseContext()).setGender(genderType);
                        }

                        @Override
                        public void onFail(Throwable t) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
        }
    }

    /**
     * Stores the fragment returned by attach; the drawer slide listener and onActivityResult both
     * dereference it.
     */
    private void m_init_navigationFragment() {
        mNavigationFragment = NavigationFragment.attach(getSupportFragmentManager());
    }

    /**
     * Empty here; onCreate passes R.id.frameContent, so an overriding subclass receives that
     * container id.
     */
    public void m_init_contentFragment(int frameContentResId) {

    }

    /**
     * Layout passed to setContentView in onCreate. It must contain drawer_layout and toolbar, and
     * may contain bottomNavigation.
     */
    public int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * Menu priority is guest, then expert, then registered. A registered user with mPersonalExpert
     * gets the personal variant. The isExpert() == false branch always holds once the expert
     * branch has failed.
     */
    public void m_init_bottomNavigation() {
        View bottomView = findViewById(R.id.bottomNavigation);

        if (bottomView != null && bottomView instanceof BottomNavigationLayout) {
            mBottomNavigationLayout = (BottomNavigationLayout) bottomView;
            if (Social.getInstance(this).isGuestMode())
                mBottomNavigationLayout.setMenuItems(R.menu.menu_main_bottom_navigation_guest_mode);
            else if (Social.getInstance(this).isExpert())
                mBottomNavigationLayout.setMenuItems(R.menu.menu_main_bottom_navigation_expert_mode);
            else if (Social.getInstance(this).isExpert() == false){
                if (mPersonalExpert){
                    mBottomNavigationLayout.setMenuItems(R.menu.menu_main_bottom_navigation_personal_registered_mode);
                }else {
                    mBottomNavigationLayout.setMenuItems(R.menu.menu_main_bottom_navigation_registered_mode);
                }
            }
            mBottomNavigationLayout.setOnNavigationListener(new BottomNavigationLayout.BottomNavigationListener() {
                @Override
                public void onSelectBottomNavigationItem(View view, MenuItem menuItem) {
                    // Each tab shows one fragment class and sets toolbar visibility.
                    // tab_notifications and tab_questions_and_answers both open
                    // QuestionListFragment. tab_home leaves the title unchanged, and ids not
                    // listed here do nothing.
                    switch (menuItem.getItemId()) {
                        case R.id.tab_home:
                            mBottomNavigationFragmentAdapter.showHomeFragment(HomeFragment.class);
                            mToolbar.setVisibility(View.VISIBLE);
                            break;
                        case R.id.tab_categories:
                            mToolbar.setVisibility(View.GONE);
                            mBottomNavigationFragmentAdapter.showHomeFragment(ChooseTypeCallFragment.class);
                            setTitle(mLanguage.getText("smart_call"));
                            // Age is posted 200 ms after the chooser fragment is shown, matching
                            // initiateChooseType; the toolbar here is hidden at once rather than
                            // delayed.
                            G.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new Age());
                                }
                            }, 200);
                            break;
                        case R.id.tab_top_experts:

                            mToolbar.setVisibility(View.VISIBLE);
                            mBottomNavigationFragmentAdapter.showHomeFragment(TopExpertListFragment.class);
                            setTitle(mLanguage.getText("top_experts"));
                            break;
                        case R.id.tab_expert_panel:
                            mToolbar.setVisibility(View.VISIBLE);

                            mBottomNavigationFragmentAdapter.showHomeFragment(ExpertPageFragment.class);
                            setTitle(mLanguage.getText("expert_page"));
                            break;


                        case R.id.tab_messages:
                            mBottomNavigationFragmentAdapter.showHomeFragment(PartnerFragment.class);
                            mToolbar.setVisibility(View.VISIBLE);
                            setTitle(mLanguage.getText("Conversation"));

                            break;
                        case R.id.tab_notifications:
                            mToolbar.setVisibility(View.GONE);
                            mBottomNavigationFragmentAdapter.showHomeFragment(QuestionListFragment.class);
                            setTitle(mLanguage.getText("questions_and_answers"));

                            break;

                        case R.id.tab_questions_and_answers:
                            mToolbar.setVisibility(View.GONE);
                            mBottomNavigationFragmentAdapter.showHomeFragment(QuestionListFragment.class);
                            setTitle(mLanguage.getText("questions_and_answers"));

                            break;
                        case R.id.tab_personal_expert:
                            mToolbar.setVisibility(View.VISIBLE);
                            mBottomNavigationFragmentAdapter.showHomeFragment(PersonalExpertsFragment.class);
                            setTitle(mLanguage.getText("مشاوران خصوصی"));
                            break;

                        case R.id.tab_call_logs:
                            mToolbar.setVisibility(View.VISIBLE);
                            mBottomNavigationFragmentAdapter.showHomeFragment(CallLogPageFragment.class);
                            setTitle(mLanguage.getText("calls"));
                            break;


                    }
                }
            });
        }
    }

    /**
     * Starts the push notification controller; the Google Play validity flag passed to
     * onFinishInit is not acted on here.
     */
    private void m_init_snackBarForUpdateGooglePlayService() {
        mPushNotificationController.init(new PushNotificationController.PushNotificationGooglePlayInitListener() {
            @Override
            public void onFinishInit(boolean isValidGooglePlayServiceOnDevice) {

            }
        });
    }

    /**
     * For an incomplete profile, shows a swipe-dismissable, vibrating error alert for 2000 ms,
     * keyed by incomplete_profile_message.
     */
    private void m_init_incompleteProfile() {
        Social mSocial = Social.getInstance(this);
        if (mSocial.isProfileIncomplete()) {
            Alert.with(getActivity())
                    .enableSwipeToDismiss()
                    .setDuration(2000L)
                    .enableVibration()
                    .error("incomplete_profile_message");
        }
    }

    /**
     * Returns this activity for APIs such as Alert.with that take an Activity.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Launches MainActivity rather than this base class, with a plain intent and no flags or
     * extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private void checkCustomerCredit() {
        new GetCustomerForceCredit(this).sendRequest(new GetCustomerForceCredit.Listener() {
            @Override
            public void onSuccess(boolean forceCredit, long amount) {
                if (forceCredit) {
                    showForceCreditDialog(amount);
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }

    /**
     * The dialog is not cancelable, so the user must either exit the app through the ok button or
     * open ChargeCreditDialog. The amount is formatted as a long into the message, but is cast to
     * int for the charge dialog. That cast keeps only the low 32 bits, so for example 3000000000
     * becomes -1294967296.
     */
    public void showForceCreditDialog(long amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mLanguage.getText("teleyare"));
        builder.setMessage(String.format(mLanguage.getText("customer_not_enough_money"), amount));
        builder.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Social.getInstance(getApplicationContext()).exitApplication(getApplicationContext());
            }
        });
        builder.setPositiveButton(mLanguage.getText("Increase_credit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new ChargeCreditDialog(BaseMainActivity.this).show((int) amount);

            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Search from the toolbar always opens TotalSearchActivity.
     */
    @Override
    public void onSearchClick() {

        TotalSearchActivity.startActivity(this);
    }

    /**
     * Initialises FCM with this activity, then reads the registration id from a second FCM
     * instance and logs it under the tag FCM_ID.
     */
    public void initFCM() {
        new FCM(getApplicationContext()).init(this);
        String registrationId = new FCM(getApplicationContext()).getRegistrationID();
        Log.i("FCM_ID", registrationId);
    }
}
