/*
 * Shows a message conversation with one expert using the behavior of MessageConversationFragment,
 * supplying only its layout and a factory that stores the expert as a serializable argument.
 * attach adds it with an open transition and a back-stack entry, so Back returns to the previous
 * screen.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.messaging.vm.MessageConversationFragment;
import com.talmetec.teleyare.models.user.User;

public class MessageFragment extends MessageConversationFragment {


   private static final String ARG_EXPERT = "ARG_EXPERT";

     public static MessageFragment newInstance(User expert) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        // The expert travels in the arguments so the fragment can be rebuilt from it after
        // recreation.
        args.putSerializable(ARG_EXPERT, expert);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageFragment attach(FragmentManager fm, int frameContentResId, User expert) {
        String FRAGMENT_TAG = MessageFragment.class.getSimpleName();
        // If a conversation fragment is already under this tag it is returned unchanged, even when
        // a different expert is passed in.
        MessageFragment fragment = (MessageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragment = newInstance(expert);
            // Putting the replace on the back stack lets Back restore the replaced fragment.
            ft.addToBackStack(FRAGMENT_TAG);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }
    
    @Override
    protected int m_getLayoutResId() {
        return R.layout.fragment_message;
    }
}
