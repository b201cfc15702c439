/*
 * Builds and switches the bottom-navigation screens that share one container, R.id.frameContent,
 * through a single FragmentManager. The constructor attaches the screens up front and keeps them
 * in mFragments, in a fixed order that depends on guest and expert status from Social.
 * showHomeFragment attaches a screen on demand if its class is missing. It then hides every known
 * fragment and shows the first one whose class equals the requested class. Fragments are hidden
 * rather than removed, so each one stays attached while it is not visible.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talmetec.teleyare.Age;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.BaseCategoryFragment;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.fragments.BaseSwipeRefreshFragment;
import com.talmetec.teleyare.fragments.CallLogPageFragment;
import com.talmetec.teleyare.fragments.ChooseTypeCallFragment;
import com.talmetec.teleyare.fragments.HomeFragment;
import com.talmetec.teleyare.fragments.PersonalExpertsFragment;
import com.talmetec.teleyare.fragments.expert.page.ExpertPageFragment;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.vm.PartnerFragment;
import com.talmetec.teleyare.question.and.answers.fragments.QuestionListFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BottomNavigationFragmentAdapter {
    /**
     * Fragments in the order they were attached. Lookups elsewhere match by exact runtime class,
     * and the first match wins.
     */
    private ArrayList<Fragment> mFragments;
    private final FragmentManager mFragmentManager;


    public BottomNavigationFragmentAdapter(Context mContext, FragmentManager fm, boolean showPersonalExpert) {
        mFragmentManager = fm;

        if (mFragments == null) {
            mFragments = new ArrayList<>();
            // Slot 0 is the start screen chosen by showBaseCategory. Slots 1 to 3 are the home,
            // question list and personal experts screens, which every user gets.
            mFragments.add(showBaseCategory(mFragmentManager, mContext, showPersonalExpert));
            mFragments.add(HomeFragment.attach(mFragmentManager, R.id.frameContent, true));
            mFragments.add(QuestionListFragment.attachFrom(mFragmentManager, R.id.frameContent, true, true));
            mFragments.add(PersonalExpertsFragment.attach(mFragmentManager, R.id.frameContent, true));

            // Guests end up with four fragments. Signed-in users get a fifth, the partner screen,
            // and a sixth: the expert page for experts and the call log page for everyone else.
            if (!Social.getInstance(mContext).isGuestMode()) {
                mFragments.add(PartnerFragment.attach(mFragmentManager, R.id.frameContent, true));

                if(Social.getInstance(mContext).isExpert()){
                    mFragments.add(ExpertPageFragment.attach(mFragmentManager, R.id.frameContent, true));
                }else{
                    mFragments.add(CallLogPageFragment.attach(mFragmentManager, R.id.frameContent, true));
                }

            }
        }
    }


    /**
     * Chooses the start screen. Only a signed-in non-expert with showPersonalExperts true gets
     * PersonalExpertsFragment, and no event is posted in that case. Every other case (guest,
     * expert, or flag false) posts an Age event on the default EventBus and attaches
     * ChooseTypeCallFragment. The attached fragment is returned so the constructor can store it.
     */
    public BaseFragment showBaseCategory(FragmentManager fm, Context mContext, boolean showPersonalExperts) {
        BaseSwipeRefreshFragment mBaseFragment;
        if (Social.getInstance(mContext).isGuestMode()) {
            EventBus.getDefault().post(new Age());
            mBaseFragment = ChooseTypeCallFragment.attach(fm, R.id.frameContent, true);
        } else {
            if (!Social.getInstance(mContext).isExpert()) {
                if (showPersonalExperts) {
                    mBaseFragment = PersonalExpertsFragment.attach(fm, R.id.frameContent, true);
                } else {
                    EventBus.getDefault().post(new Age());
                    mBaseFragment = ChooseTypeCallFragment.attach(fm, R.id.frameContent, true);
                }
            } else {
                EventBus.getDefault().post(new Age());
                mBaseFragment = ChooseTypeCallFragment.attach(fm, R.id.frameContent, true);
            }
        }

        return mBaseFragment;
    }

    /**
     * Hiding everything before showing keeps one screen visible at a time. Example: HomeFragment
     * is requested and already listed, so nothing is added, each fragment gets a hide commit, and
     * then the HomeFragment entry gets a show commit. If no entry matches, every fragment stays
     * hidden.
     */
    public void showHomeFragment(Class containFragment) {
        m_addToListIfNotExist(containFragment);
        m_hideAllFragments();

        try {
            for (Fragment fragment : mFragments) {
                // Class equality is exact, so an instance of a subclass does not match a request
                // for its parent class.
                if (fragment.getClass().equals(containFragment)) {
                    mFragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_NONE)
                            .show(fragment)
                            .commit();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns on the first fragment whose class equals the request. Only when none matches does it
     * append a new one through m_addToList.
     */
    private void m_addToListIfNotExist(Class containFragment) {
        if (mFragments != null) {
            for (Fragment fragment : mFragments) {
                if (fragment.getClass().equals(containFragment)) {
                    return;
                }
            }
        }
        m_addToList(containFragment);
    }

    /**
     * Only these four classes can be attached on demand, and each is appended at the end of the
     * list. Any other class adds nothing, so showHomeFragment then finds no match for it.
     */
    private void m_addToList(Class containFragment) {
        if (containFragment.equals(HomeFragment.class)) {
            mFragments.add(HomeFragment.attach(mFragmentManager, R.id.frameContent, true));
        } else if (containFragment.equals(QuestionListFragment.class)) {
            mFragments.add(QuestionListFragment.attachFrom(mFragmentManager, R.id.frameContent, true, true));
        } else if (containFragment.equals(CallLogPageFragment.class)) {
            mFragments.add(CallLogPageFragment.attach(mFragmentManager, R.id.frameContent, true));
        } else if (containFragment.equals(BaseCategoryFragment.class)) {
            mFragments.add(BaseCategoryFragment.attach(mFragmentManager, R.id.frameContent, true));
        }
    }

    /**
     * Commits one separate hide transaction per fragment rather than a single batched transaction.
     */
    private void m_hideAllFragments() {
        try {
            for (Fragment fragment : mFragments) {
                mFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_NONE)
                        .hide(fragment)
                        .commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
