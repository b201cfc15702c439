/*
 * Shows the stored chat partners in a list built in code, with an empty-state text laid over it.
 * onResume loads the partners from Database at once, registers with the SyncPartners singleton and
 * starts a sync; when the sync finishes, the list reloads. onPause unregisters. Database results
 * are posted to the main thread before they touch the list and the adapter. A tap waits for
 * ExpertProfileWebService to return the profile before it opens the conversation.
 */
package com.talmetec.teleyare.messaging.vm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetec.teleyare.activities.MessageActivity;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.messaging.SyncPartners;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.messaging.model.Partner;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;

/**
 * The conversations tab: the chat partners stored locally, newest first as the database gives
 * them. Tapping one looks the partner up by uuid and opens MessageActivity with it.
 */
public class PartnerFragment extends BaseFragment {
    /**
     * This is the adapter's backing list. It is only changed on the main thread, inside the
     * runnable that m_loadPartners posts, and each change is followed by notifyDataSetChanged.
     */
    private final ArrayList<Partner> mPartners = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private TextView tvEmpty;

    /**
     * Reuses a fragment already registered under the class's simple name, so calling attach twice
     * does not stack copies. isAddToContainer decides whether a new fragment is added over the
     * container's content or replaces it. commit is asynchronous, so a newly created fragment is
     * returned before it is attached.
     */
    public static PartnerFragment attach(FragmentManager fm, int frameContentResId, boolean isAddToContainer) {
        final String FRAGMENT_TAG = PartnerFragment.class.getSimpleName();
        PartnerFragment fragment = (PartnerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PartnerFragment();
            FragmentTransaction ft = fm.beginTransaction();
            if (isAddToContainer) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and the empty text share one FrameLayout. The text is added last, so it is
        // drawn above the list.
        FrameLayout root = new FrameLayout(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // 16 dp is converted to pixels, so a density of 2.0 gives 32 px of padding on each
                // side.
                int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Partner partner = mPartners.get(position);
                // A null last message shows as an empty second line.
                String lastMessage = partner.getLastMessage() == null ? "" : partner.getLastMessage();
                // The unseen count is appended only when it is above zero, so a count of 3 shows
                // as the name followed by " (3)".
                String unSeen = partner.getUnSeenCount() > 0 ? " (" + partner.getUnSeenCount() + ")" : "";
                ((TextView) holder.itemView).setText(partner.getFullname() + unSeen + "\n" + lastMessage);
                // The click listener is set on every bind, which replaces the listener of whatever
                // partner the recycled row showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_openConversation(partner.getPartnerUUID());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mPartners.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        tvEmpty = new TextView(getContext());
        tvEmpty.setText(mLanguage.getText("not_found"));
        tvEmpty.setGravity(Gravity.CENTER);
        root.addView(recyclerView);
        root.addView(tvEmpty);
        return root;
    }

    /** Shows the stored partners at once, then again when they are synced from the server. */
    @Override
    public void onResume() {
        super.onResume();
        final Context context = getContext().getApplicationContext();
        // Stored rows are shown first, so the list is not blank while the sync runs.
        m_loadPartners(context);
        SyncPartners syncPartners = SyncPartners.getInstance(context);
        // Only onFinished reacts. Start, database-update and failure events leave the list as it
        // is.
        syncPartners.setListener(new SyncPartners.SyncPartnerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinished() {
                m_loadPartners(context);
            }

            @Override
            public void onDatabaseUpdated() {
            }

            @Override
            public void onFail() {
            }
        });
        syncPartners.synchronize(0);
    }

    @Override
    public void onPause() {
        // Removing the listener keeps a sync that finishes while the fragment is paused from
        // reloading the list.
        SyncPartners.getInstance(getContext().getApplicationContext()).setListener(null);
        super.onPause();
    }

    private void m_loadPartners(Context context) {
        Database.getInstance(context).getPartners(new Database.DatabaseSelectPartnerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(final ArrayList<Partner> partners) {
                // onFinish may run off the main thread, so the list and the views are updated
                // through a handler on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mPartners.clear();
                        // A null result is treated as an empty list, which shows the empty text.
                        if (partners != null) mPartners.addAll(partners);
                        mAdapter.notifyDataSetChanged();
                        tvEmpty.setVisibility(mPartners.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void m_openConversation(String partnerUUID) {
        // The conversation opens only once the profile arrives. Not-found and failure do nothing.
        new ExpertProfileWebService(getContext()).makeRequestForExpertProfileByUuid(partnerUUID,
                new ExpertProfileWebService.OnWebServiceExpertListener() {
                    @Override
                    public void onReceiveUserProfile(User expertProfile) {
                        // The context check skips the start if the fragment was detached while the
                        // request ran.
                        if (getContext() != null) MessageActivity.startActivity(getContext(), expertProfile);
                    }

                    @Override
                    public void onNotFoundExpert() {
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                });
    }
}
