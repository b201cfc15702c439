/*
 * Base screen combining a drawer layout, an attached NavigationFragment and a content frame;
 * subclasses can swap the layout through getContentView and fill R.id.frameContent through
 * m_init_contentFragment. onCreate keeps a fixed order: the push controller is fetched before its
 * init runs, and btnWarning is looked up before the push init can reveal it. The drawer is wired
 * before the fragment is attached, which works because the drawer listener reads
 * mNavigationFragment only when a slide happens. Back presses and activity results go to the
 * drawer and the fragment first. Last, if no gender is stored, it is fetched from the server.
 */
package com.talmetec.teleyare.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.user.info.GetUserFullname;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.fragments.NavigationFragment;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.push.notification.PushNotificationController;
import com.talmetec.teleyare.views.ViewManager;
import com.x.widgets.BottomNavigationLayout;

public class NavigationActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{

    /**
     * Found in initDrawerLayout; onBackPressed and onNavigationItemSelected use it, so the layout
     * must contain R.id.drawer_layout.
     */
    protected DrawerLayout mDrawerLayout;

    protected NavigationFragment mNavigationFragment;

    private PushNotificationController mPushNotificationController;

    private View btnWarning;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPushNotificationController = PushNotificationController.getInstance(this);

        // The layout from getContentView must include drawer_layout and btnWarning, since the
        // following setup steps call methods on both.
        setContentView(getContentView());

        m_init_btnWarning();

        initActionBar();

        m_init_snackBarForUpdateGooglePlayService();

        m_init_incompleteProfile();

        m_init_navigationFragment();
        m_init_bottomNavigation();

        m_init_contentFragment(R.id.frameContent);

        m_makeRequestForGetUserGender();
    }

    @Override
    public void initActionBar()
    {
        initDrawerLayout(true);
    }

    /**
     * With useToggle true, a drawer toggle tied to the toolbar is synced and registered; with
     * false only the slide listener below is installed.
     */
    protected void initDrawerLayout(boolean useToggle)
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        super.initActionBar();

        if (useToggle)
        {
            ActionBarDrawerToggle toggle =
                    new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            // syncState matches the toggle icon to the drawer's current open or closed state
            // before it starts receiving drawer events.
            toggle.syncState();
            mDrawerLayout.addDrawerListener(toggle);
        }

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                // slideOffset runs from 0 when closed to 1 when fully open, and is passed straight
                // to the fragment.
                mNavigationFragment.onSliding(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {

            }

            @Override
            public void onDrawerClosed(View drawerView)
            {

            }

            @Override
            public void onDrawerStateChanged(int newState)
            {

            }
        });
    }


    /**
     * Every item only closes the drawer; returning true marks the tapped item as handled and shown
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed()
    {
        // A back press first closes an open drawer; only when it is already closed does the
        // default back handling run.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
        {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result reaches the navigation fragment before the base class sees it.
        mNavigationFragment.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs only when Social reports no gender. It asks the server for the stored user's name and
     * gender and ignores failures and errors, which leave the stored gender untouched.
     */
    private void m_makeRequestForGetUserGender()
    {
        if (Social.getInstance(this)
                .isNullGenderType())
        {
            final String uuid = Social.getInstance(NavigationActivity.this)
                    .getUserUuid();

            new GetUserFullname(getApplicationContext()).sendRequest(uuid, new GetUserFullname.Listener()
            {
                @Override
                public void onFail(Throwable t)
                {

                }

                @Override
                public void onError(String error)
                {

                }

                @Override
                public void onSuccess(String fullName, final int genderType)
                {
                    // Writes the gender only when it differs from the stored value.
                    if (Social.getInstance(getBaseContext()).getGender() != genderType)
                    {
                        Social.getInstance(getBaseContext()).setGender(genderType);
                    }
                }
            });
        }
    }

    private void m_init_navigationFragment()
    {
        mNavigationFragment = NavigationFragment.attach(getSupportFragmentManager());
    }

    /**
     * Empty hook; subclasses override it to place their content into the frame with the given id.
     */
    protected void m_init_contentFragment(final int frameContentResId)
    {
        // contract method
    }

    protected int getContentView()
    {
        return R.layout.activity_navigation;
    }

    protected void m_init_bottomNavigation()
    {
        final View bottomView = findViewById(R.id.bottomNavigation);

        if (bottomView != null && bottomView instanceof BottomNavigationLayout)
        {
            BottomNavigationLayout bottomNavigationLayout = (BottomNavigationLayout) bottomView;

        }
    }


    /**
     * Only reveals btnWarning when the controller reports Google Play services are not valid. It
     * never hides the button, so on a valid device it keeps its layout visibility.
     */
    private void m_init_snackBarForUpdateGooglePlayService()
    {
        mPushNotificationController.init(new PushNotificationController.PushNotificationGooglePlayInitListener()
        {
            @Override
            public void onFinishInit(boolean isValidGooglePlayServiceOnDevice)
            {
                if (!isValidGooglePlayServiceOnDevice)
                {
                    btnWarning.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void m_init_btnWarning()
    {
        btnWarning = findViewById(R.id.btnWarning);
        btnWarning.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewManager.getInstance()
                        .showMessage_notValidGooglePlayService(NavigationActivity.this, new Runnable()
                        {
                            @Override
                            public void run()
                            {

                            }
                        });
            }
        });
    }

    /**
     * Runs on every onCreate, so an incomplete profile raises a swipe-dismissable, vibrating error
     * alert each time the screen is created.
     */
    private void m_init_incompleteProfile()
    {
        Social mSocial = Social.getInstance(this);

        if (mSocial.isProfileIncomplete())
        {
            Alert.with(getActivity())
                    .enableSwipeToDismiss()
                    .enableVibration()
                    .error("incomplete_profile_message");
        }
    }

    private Activity getActivity()
    {
        return this;
    }
}
