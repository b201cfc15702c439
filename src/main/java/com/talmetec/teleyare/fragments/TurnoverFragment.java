/*
 * Shows a user's recent transactions in a list headed by a view with credit, today's date and a
 * request button. onCreate restores the expert passed through newInstance. onCreateView builds the
 * header, list, empty text and loading view, then calls refreshContent, which asks
 * GetLastTransactions for the current user's transactions. A successful reply reaches the adapter
 * through an OnReceiveTurnovers callback; an empty reply, a failure or a server error writes a
 * message into tvEmpty. The request button opens ExpertPonyRequestDialog when a network is
 * available.
 */
package com.talmetec.teleyare.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.TurnoverAdapter;
import com.talmetec.teleyare.classes.expert.transaction.GetLastTransactions;
import com.talmetec.teleyare.classes.expert.transaction.TransactionModel;
import com.talmetec.teleyare.dialogs.ExpertPonyRequestDialog;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Date;

public class TurnoverFragment extends BaseSwipeRefreshFragment {

    /**
     * Arguments key for the serialized User; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_EXPERT = "ARG_EXPERT";

    private User mExpert;

    private View listViewHeader;

    private ListView listView;

    private TurnoverAdapter mAdapter;

    private View loadingView;

    private TextView tvEmpty;

    /**
     * Callback through which refreshContent receives the list from m_makeRequestForTurnoverList,
     * keeping the request apart from how the adapter is filled.
     */
    public interface OnReceiveTurnovers {
        void onReceiveTurnovers(ArrayList<TransactionModel> turnovers);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the expert from the arguments rather than the field set in newInstance, because
        // only the arguments survive when the system re-creates the fragment; getArguments() must
        // be non-null, which newInstance ensures.
        mExpert = (User) getArguments().getSerializable(ARG_EXPERT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_turnover, container, false);

        initSwipeRefreshLayout(rootView);

        // The steps run in this order because refreshContent, called last, uses tvEmpty and
        // mAdapter; calling it earlier would hit null fields.
        m_init_listView(rootView);

        m_init_tvEmpty(rootView);

        m_init_loadingView(rootView);

        refreshContent();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshContent() {
        // Clears a message left by an earlier failed or empty load before the new request starts.
        tvEmpty.setVisibility(View.GONE);

        m_makeRequestForTurnoverList(new OnReceiveTurnovers() {
            @Override
            public void onReceiveTurnovers(ArrayList<TransactionModel> turnovers) {
                mAdapter.setItems(turnovers);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, boolean isVisiting) {
        // Both axes get the same factor, so the list shrinks evenly while the pager moves.
        listView.setScaleX(ViewManager.getRatio(positionOffset, 0.8f, 1.0f));
        listView.setScaleY(ViewManager.getRatio(positionOffset, 0.8f, 1.0f));
    }

    private void m_init_listView(View rootView) {
        // The header is inflated without a parent; the ListView gives it layout params when it is
        // added.
        listViewHeader = LayoutInflater.from(getBaseActivity()).inflate(R.layout.header_turnover, null, false);

        initLanguage(listViewHeader);

        Button money = (Button) listViewHeader.findViewById(R.id.btnPonyRequest);
        // Only experts see the request button; the click listener below is attached either way.
        if (!Social.getInstance(getContext()).isExpert()) {
            money.setVisibility(View.GONE);
        }
        money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, so a click then does
                // nothing.
                if (getActivity() != null) {
                    if (isNetworkAvailable(getActivity())) {
                        ponyRequestDialog();
                    } else {
                        Toast.makeText(getActivity(), mLanguage.getText("no_internet_connection"), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });




        ((TextView) listViewHeader.findViewById(R.id.tvCredit)).setText(
                String.format(mLanguage.getText("format_d_dollar"), Social.getInstance(getBaseActivity()).getCredit()));
        ((TextView) listViewHeader.findViewById(R.id.tvDate)).setText(Helper.getStringDate(new Date().getTime(), "%02d/%02d/%02d"));
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView once an adapter is set; it then takes list position 0, so row positions
        // are shifted by one.
        listView = (ListView) rootView.findViewById(R.id.recyclerView);
        listView.addHeaderView(listViewHeader);
        mAdapter = new TurnoverAdapter(getBaseActivity());
        listView.setAdapter(mAdapter);
    }

    private void m_init_loadingView(View rootView) {
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void m_init_tvEmpty(View rootView) {
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
    }

    private void showError(String error) {
        // Shows the message in place of the list and stops the swipe spinner, so a failed load
        // does not leave the refresh indicator running.
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(error);
        hideRefresh();
    }

    private void m_makeRequestForTurnoverList(final OnReceiveTurnovers onReceiveTurnovers) {
        // Transactions are fetched for the signed-in user's uuid from Social, not for mExpert.
        String userUuid = Social.getInstance(getBaseActivity()).getUserUuid();

        new GetLastTransactions(getActivity())
                .sendRequest(userUuid, new GetLastTransactions.Listener() {
                    @Override
                    public void onSuccess(ArrayList<TransactionModel> transactionModels) {

                        // The spinner is hidden here only when a callback is given; refreshContent
                        // always passes one.
                        if (onReceiveTurnovers != null) {
                            onReceiveTurnovers.onReceiveTurnovers(transactionModels);
                            hideRefresh();
                        }

                        // An empty list is still handed to the adapter first, clearing old rows,
                        // and then the not_found text is shown.
                        if (transactionModels.size() == 0) {
                            showError(mLanguage.getText("not_found"));
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        // Any failure, whatever the throwable, shows the same not_found text.
                        showError(mLanguage.getText("not_found"));
                    }

                    @Override
                    public void onError(String error) {
                        // The server's error string is used as a key into the language table.
                        showError(mLanguage.getText(error));
                    }
                });
    }

    /**
     * new request for pony
     */
    private void ponyRequestDialog() {
        final ExpertPonyRequestDialog.Builder builder = new ExpertPonyRequestDialog.Builder(getBaseActivity());
        builder.setTitle(mLanguage.getText("pony_request"));
        builder.setSendButton(mLanguage.getText("send_request"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog through the same builder that showed it.
                builder.dismiss();
            }
        });


        builder.setCancelable(true);
        builder.show();

    }


    //region new instance

    public static TurnoverFragment newInstance(String title, User expert) {
        // Sets mTitle and mExpert directly for immediate use and also stores both in the
        // arguments, the copy onCreate reads after a re-creation.
        TurnoverFragment fragment = new TurnoverFragment();

        fragment.mTitle = title;
        fragment.mExpert = expert;
        Bundle args = new Bundle();
        args.putSerializable("BaseFragment:title", title);
        args.putSerializable(ARG_EXPERT, expert);
        fragment.setArguments(args);
        return fragment;
    }

    public static TurnoverFragment attach(FragmentManager fm, int frameContentResId, String title, User expert) {
        String FRAGMENT_TAG = TurnoverFragment.class.getSimpleName();
        // Looks up an existing instance by the class's simple name; when one is found it is
        // returned unchanged and the given title and expert are ignored.
        TurnoverFragment fragment = (TurnoverFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = TurnoverFragment.newInstance(title, expert);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            // commit() only schedules the transaction, so a newly created fragment is not yet
            // attached when attach returns.
            ft.commit();
        }

        return fragment;
    }

    //endregion

}
