/*
 * Shows the current user's customer call logs in a ListView with pull-to-refresh. onCreateView
 * binds the views, lazily builds a CallLogAdapter1 and at once calls refreshContent, which sends
 * the user's uuid through GetCustomerCallLogs. A successful reply comes back through
 * OnWebServiceCallLogListener1 into onReceivedCallLogs, which replaces the adapter rows and shows
 * or hides the empty text. Failures stop the refresh indicator and show a toast. The static attach
 * helpers put the fragment into a container, reusing one already registered under the class's
 * simple name.
 */
package com.talmetec.teleyare.fragments;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.CallLogAdapter1;
import com.talmetec.teleyare.classes.expert.callLogs.CallLog;
import com.talmetec.teleyare.classes.expert.callLogs.CustomerCallLogModel;
import com.talmetec.teleyare.classes.expert.callLogs.GetCustomerCallLogs;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.CallLogModel;

import java.util.ArrayList;
import java.util.List;

public class CallLogFragment1 extends BaseSwipeRefreshFragment {

    private static final String STATE_ARRAY_PARCELABLE = "STATE_ARRAY_PARCELABLE";

    protected TextView tvTitle;
    protected TextView tvEmpty;
    protected ListView listView;
    /**
     * Created lazily by getAdapter1 and only ever assigned a CallLogAdapter1 there, which is what
     * makes the cast in getAdapter1 hold.
     */
    protected ListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_log, container, false);

        initSwipeRefreshLayout(rootView);

        // tvEmpty must be bound before refreshContent runs, because the request callback calls
        // initEmptyResults, which writes to it.
        m_init_tvEmpty(rootView);
        m_init_tvTitle(rootView);
        m_init_listView(rootView);

        // Loading starts as soon as the view exists; rows arrive later through the listener passed
        // in refreshContent.
        refreshContent();
        return rootView;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home button finishes the hosting activity, and the item is still handed on to
            // super afterwards.
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void refreshContent() {
        // Uses the uuid of the signed-in user held by Social; only the success path reaches this
        // listener.
        m_makeRequest(Social.getInstance(getActivity()).getUserUuid(), new OnWebServiceCallLogListener1() {
            @Override
            public void onReceiveCallLogs(ArrayList<CustomerCallLogModel> callLogList) {
                onReceivedCallLogs(callLogList);
            }
        });
    }


    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);

    }

    public void initEmptyResults(boolean isEmpty) {
        if (isEmpty) {
            tvEmpty.setText(mLanguage.getText("no_call_logs"));
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }


    /**
     * Only onSuccess forwards to the given listener. onFail shows a fixed "ERR" toast and onError
     * shows the server's message, and both stop the refresh indicator here, so callers never hear
     * of failures.
     */
    protected void m_makeRequest(String userUuid, final OnWebServiceCallLogListener1 callLogListener1) {

        new GetCustomerCallLogs(getActivity()).getCustomer(userUuid, new CallLog.CallLogsListener() {
            @Override
            public void onSuccess(ArrayList<CustomerCallLogModel> customerCallLogModel) {
                callLogListener1.onReceiveCallLogs(customerCallLogModel);
            }

            @Override
            public void onFail(Throwable t) {
                hideRefresh();
                Toast.makeText(getActivity(), "ERR", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String message) {
                hideRefresh();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Clearing before addAll replaces the rows wholesale, so repeated refreshes do not duplicate
     * entries; an empty list leaves the adapter empty with the empty text shown. hideRefresh runs
     * only if the adapter calls complete.
     */
    protected void onReceivedCallLogs(ArrayList<CustomerCallLogModel> callLogList) {
        // Passing false hides tvEmpty; passing true shows it.
        initEmptyResults(callLogList.size() == 0);
        try {
            getAdapter1().clear();
            getAdapter1().addAll(callLogList);
            hideRefresh();
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), "ERR", Toast.LENGTH_LONG).show();
        }

    }

    private void m_init_tvTitle(View rootView) {
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
    }

    private void m_init_tvEmpty(View rootView) {
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
    }

    private void m_init_listView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.recyclerView);
        listView.setAdapter(m_getAdapter());
    }

    /**
     * Wires row taps to onSelectCallLog and returns the adapter that getAdapter1 has just ensured
     * exists.
     */
    private ListAdapter m_getAdapter() {
        getAdapter1().setOnAdapterListener1(
                new CallLogAdapter1.AdapterListener1() {
                    @Override
                    public void onItemClick(View v, CustomerCallLogModel callLog) {
                        onSelectCallLog(callLog);
                    }
                }
        );

        return mAdapter;
    }
    protected CallLogAdapter1 getAdapter1() {
        if (mAdapter == null) {
            mAdapter = new CallLogAdapter1(getActivity());
        }

        return (CallLogAdapter1) mAdapter;
    }

    /**
     * A row tap ends at this hook; it does nothing here, and being protected it can be overridden.
     */
    protected void onSelectCallLog(CustomerCallLogModel callLog) {

    }


    public static CallLogFragment1 newInstance() {
        CallLogFragment1 fragment = new CallLogFragment1();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The tag is the class's simple name, so at most one instance is found and reused per
     * FragmentManager; when one exists no transaction runs and the container is left as it is.
     * commit() is asynchronous, so a new fragment returned here may not be attached yet.
     */
    public static CallLogFragment1 attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = CallLogFragment1.class.getSimpleName();
        CallLogFragment1 fragment;
        fragment = (CallLogFragment1) fm.findFragmentByTag(FRAGMENT_TAG);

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
     * Defaults to replacing whatever the container holds.
     */
    public static CallLogFragment1 attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    /**
     * Carries the successful result from m_makeRequest back to refreshContent.
     */
    public interface OnWebServiceCallLogListener1 {
        void onReceiveCallLogs(ArrayList<CustomerCallLogModel> callLogList);
    }
    public interface OnWebServiceCallLogListener {
        void onReceiveCallLogs(List<? extends CallLogModel> callLogs);
    }

}
