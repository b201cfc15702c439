/*
 * Shows the customer's callback requests by reusing the call-log page of ExpertPageCallLogFragment
 * with a customer adapter and a different web request. getAdapter lazily builds a
 * CustomerCallbackAdapter whose refresh callback calls m_makeRequest again and feeds the result
 * into onReceivedCallLogs. m_makeRequest sends a GET to the customer callback endpoint, parses the
 * JSON into ExpertCallLogModel items and hands them to the caller's listener. A parse failure
 * takes the same path as a network failure, and tapping an entry does nothing.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.adapter.CustomerCallbackAdapter;
import com.talmetec.teleyare.adapter.ExpertCallbackAdapter;
import com.talmetec.teleyare.fragments.expert.page.ExpertPageCallLogFragment;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.ExpertCallLogModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CustomerPageCallbackListFragment extends ExpertPageCallLogFragment {
    @Override
    protected CustomerCallbackAdapter getAdapter() {
        // The adapter is created once and cached in mAdapter, so mExpert must hold its value
        // before the first call; later calls return the same instance.
        if (mAdapter == null)
            mAdapter = new CustomerCallbackAdapter(getBaseActivity(), mExpert, new ExpertCallbackAdapter.ExpertCallbackAdapterListener() {
                @Override
                public void onNeedRefresh() {
                    // A refresh reloads the whole list using the signed-in user's uuid and routes
                    // the result into onReceivedCallLogs.
                    m_makeRequest(Social.getInstance(getActivity()).getUserUuid(), new CallLogFragment.OnWebServiceCallLogListener() {
                        @Override
                        public void onReceiveCallLogs(List<? extends CallLogModel> callLogList) {
                            onReceivedCallLogs(callLogList);
                        }
                    });
                }
            });

        return ((CustomerCallbackAdapter) mAdapter);
    }

    @Override
    public void onSelectCallLog(CallLogModel callLog) {
    }

    @Override
    protected void m_makeRequest(String expertUuid, final CallLogFragment.OnWebServiceCallLogListener callLogListener) {
        ModuleWebservice module = new ModuleWebservice(getActivity());
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String result, boolean isFromCache) {
                Log.i("callBack", "customer callback log result = " + result);
                try {
                    // fromJson throws JSONException on malformed text; that case is sent to
                    // onFail, so the refresh indicator is hidden and the timeout message shown
                    // exactly as for a network failure.
                    ArrayList<ExpertCallLogModel> callLogList = ExpertCallLogModel.fromJson(result);
                    callLogListener.onReceiveCallLogs(callLogList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                // Every failure hides the refresh indicator and shows the timeout error on this
                // fragment's view, whatever the actual cause.
                hideRefresh();
                ViewManager.getInstance().showMessageErrorForTimeout(getView());
            }
        };

        // The URL is the v1 mobile API base plus a fixed endpoint name, with no query parameters
        // added here.
        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getCustomerCallbackRequests");
        module.setOnModuleWebserviceListener(listener);
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }

    /**
     * Sets mTitle and mExpert on the fields directly, so getAdapter can use them before arguments
     * are read, and also copies both into the arguments bundle.
     */
    public static CustomerPageCallbackListFragment newInstance(String title, User expert) {
        CustomerPageCallbackListFragment fragment = new CustomerPageCallbackListFragment();
        fragment.mTitle = title;
        fragment.mExpert = expert;

        Bundle args = new Bundle();
        args.putString("BaseFragment:title", title);
        args.putSerializable("ARG_EXPERT", expert);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This form leaves mTitle and mExpert unset, so the adapter built by getAdapter receives
     * whatever mExpert holds at that time.
     */
    public static CustomerPageCallbackListFragment newInstance() {
        CustomerPageCallbackListFragment fragment = new CustomerPageCallbackListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A fragment already found under the tag is returned unchanged, even if its title or expert
     * differ from these arguments; otherwise a new one replaces the container's contents and is
     * committed asynchronously.
     */
    public static CustomerPageCallbackListFragment attach(FragmentManager fm, int frameContentResId, String title, User expert) {
        // The tag is CallLogFragment's simple name, not this class's. Anything registered under
        // that tag that is not a customer callback list is replaced.
        String FRAGMENT_TAG = CallLogFragment.class.getSimpleName();
        Object existing = fm.findFragmentByTag(FRAGMENT_TAG);
        CustomerPageCallbackListFragment fragment = existing instanceof CustomerPageCallbackListFragment
                ? (CustomerPageCallbackListFragment) existing : null;

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = CustomerPageCallbackListFragment.newInstance(title, expert);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }

        return fragment;
    }
}
