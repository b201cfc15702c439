/*
 * Lists the current user's call logs from the web service in a ListView with pull-to-refresh.
 * onCreateView finds the views, binds the adapter, and starts refreshContent. refreshContent sends
 * a GET through ModuleWebservice; the JSON reply is parsed into CallLogModel objects, handed back
 * through OnWebServiceCallLogListener, and copied into the adapter, with an empty-list message
 * when nothing came back. Clicking an entry calls onSelectCallLog, which subclasses may override,
 * and clicking an avatar opens that expert's profile.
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
import com.talmetec.teleyare.activities.CommentActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.adapter.CallLogAdapter;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CallLogFragment extends BaseSwipeRefreshFragment {

    // region - Constant
    private static final String STATE_ARRAY_PARCELABLE = "STATE_ARRAY_PARCELABLE";

    // endregion

    // region - Fields
    protected ListAdapter mAdapter;

    protected ListView listView;
    protected TextView tvEmpty;

    protected TextView tvTitle;


    // endregion

    // region - Constructor
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // endregion

    // region - Base
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_log, container, false);

        // tvEmpty and the list must be set up before refreshContent, since the reply path writes
        // to them.
        initSwipeRefreshLayout(rootView);
        m_init_tvEmpty(rootView);
        m_init_tvTitle(rootView);
        m_init_listView(rootView);

        refreshContent();
        return rootView;
    }

    // region [Options Menu]
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // Here the up button closes the whole activity; super is still called afterward.
                getActivity().finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    @Override
    protected void refreshContent() {
        // The user uuid from Social fills the uuid part of the request path.
        m_makeRequest(Social.getInstance(getActivity()).getUserUuid(), new OnWebServiceCallLogListener() {
            @Override
            public void onReceiveCallLogs(List<? extends CallLogModel> callLogList) {
                onReceivedCallLogs(callLogList);
            }
        });
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);


    }

    /**
     * True shows the localized "no_call_logs" text; false hides it.
     */
    public void initEmptyResults(boolean isEmpty) {
        if (isEmpty) {
            tvEmpty.setText(mLanguage.getText("no_call_logs"));
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    // endregion

    // region - Functions
    protected void m_makeRequest(String expertUuid, final OnWebServiceCallLogListener callLogListener) {

        ModuleWebservice module = new ModuleWebservice(getActivity());
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {

                try {

                    // A JSONException goes to onFail, which leaves the list unchanged but stops
                    // the spinner and shows the error message.
                    ArrayList<CallLogModel> callLogList = (ArrayList<CallLogModel>) CallLogModel.fromJson_V1(data);
                    callLogListener.onReceiveCallLogs(callLogList);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                // A network failure or parse error ends the spinner and shows the timeout message.
                hideRefresh(true);
            }
        };
        // Request path is the v1 mobile API base plus "getCustomerCallLogs/" plus the given uuid.
        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getCustomerCallLogs/" + expertUuid);
        module.setOnModuleWebserviceListener(listener);
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();

    }

    protected void onReceivedCallLogs(List<? extends CallLogModel> callLogList) {
        // A zero-size list shows the empty message, but the adapter is still cleared so old
        // entries disappear.
        initEmptyResults(callLogList.size() == 0 ? true : false);
        try {
            getAdapter().clear();
            getAdapter().addAll(callLogList);
            // If a NullPointerException is thrown above, this call is skipped and only the "ERR"
            // toast is shown.
            hideRefresh();
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), "ERR", Toast.LENGTH_LONG).show();
        }
    }
    // endregion

    // region - GUI
    private void m_init_tvTitle(View rootView) {
        tvTitle= (TextView) rootView.findViewById(R.id.tvTitle);
    }

    private void m_init_tvEmpty(View rootView) {
        tvEmpty= (TextView) rootView.findViewById(R.id.tvEmpty);
    }
    private void m_init_listView(View rootView) {


        listView = (ListView) rootView.findViewById(R.id.recyclerView);
        listView.setAdapter(m_getAdapter());
    }

    private ListAdapter m_getAdapter() {
        // Every call sets a new listener on the same lazily created adapter.
        getAdapter().setOnAdapterListener(new CallLogAdapter.AdapterListener() {
            @Override
            public void onItemClick(View v, CallLogModel callLog) {
                onSelectCallLog(callLog);
            }

            @Override
            public void onAvatarClick(View view, CallLogModel callLog) {
                if(getBaseActivity() != null){
                    // The expert number becomes the profile's string id; nothing opens once the
                    // fragment is detached from its activity.
                    ExpertProfileActivity.startActivity(getBaseActivity(),null,""+callLog.getExpertNumber());
                }
            }
        });

        return mAdapter;
    }
    // endregion

    // region - Adapter
    protected CallLogAdapter getAdapter() {
        // Created once on first use and then reused, so refreshes refill the same adapter. Any
        // other value stored in mAdapter must also be a CallLogAdapter for the cast below.
        if (mAdapter == null) {
            mAdapter = new CallLogAdapter(getActivity());
        }

        return (CallLogAdapter) mAdapter;
    }


    // endregion

    // region - Event Click

    protected void onSelectCallLog(CallLogModel callLog) {
        // Default action opens the comment screen for the chosen call.
        CommentActivity.startActivity(getBaseActivity(), callLog);
    }

    // endregion

    public static CallLogFragment newInstance() {
        CallLogFragment fragment = new CallLogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);


        return fragment;
    }

    public static CallLogFragment attach(FragmentManager fm,
                                         int frameContentResId) {
        // Defaults to replacing the container's contents.
        return attach(fm, frameContentResId, false);
    }

    public static CallLogFragment attach(FragmentManager fm,
                                         int frameContentResId, boolean isAdd) {
        final String FRAGMENT_TAG = CallLogFragment.class.getSimpleName();
        // CallLogCommentFragment uses the same tag, so a comment fragment already under it passes
        // this cast and is returned instead of a new one.
        CallLogFragment fragment = (CallLogFragment) fm
                .findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            fragment = newInstance();
            if (isAdd)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);

            // commit() is asynchronous, so a newly created fragment is returned before it is
            // attached.
            ft.commit();
        }

        return fragment;
    }

    /**
     * Receives the parsed call logs from m_makeRequest; it is called only when parsing succeeds.
     */
    public interface OnWebServiceCallLogListener {
        public void onReceiveCallLogs(List<? extends CallLogModel> callLogList);
    }


}
