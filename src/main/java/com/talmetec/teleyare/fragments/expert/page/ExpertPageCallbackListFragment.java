/*
 * Lists an expert's callback requests instead of call logs, reusing the expert handling, view
 * setup and page scaling of ExpertPageCallLogFragment. It swaps in an ExpertCallbackAdapter whose
 * refresh callback runs the request again and hands the result to onReceivedCallLogs. It also
 * replaces m_makeRequest with a GET to a v2 endpoint whose URL does not include the uuid it is
 * given. Its factories build this subclass, so these overrides take effect, and attach reuses or
 * replaces a fragment under the tag the parent also uses.
 */
package com.talmetec.teleyare.fragments.expert.page;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.adapter.ExpertCallbackAdapter;
import com.talmetec.teleyare.fragments.CallLogFragment;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.ExpertCallLogModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExpertPageCallbackListFragment extends ExpertPageCallLogFragment {


    @Override
    protected ExpertCallbackAdapter getAdapter() {
        if (mAdapter == null) {
            // When the adapter asks for a refresh, the list is requested again and the new results
            // go through onReceivedCallLogs.
            mAdapter = new ExpertCallbackAdapter(getBaseActivity(), mExpert, new ExpertCallbackAdapter.ExpertCallbackAdapterListener() {
                @Override
                public void onNeedRefresh(){
                    m_makeRequest(
                            Social.getInstance(getActivity()).getUserUuid(),
                            new OnWebServiceCallLogListener() {
                                @Override
                                public void onReceiveCallLogs(List<? extends CallLogModel> callLogList) {
                                    onReceivedCallLogs(callLogList);
                                }
                            }
                    );
                }
            });
        }
        return (ExpertCallbackAdapter) mAdapter;
    }

    @Override
    protected void m_makeRequest(String expertUuid, final OnWebServiceCallLogListener callLogListener) {
        ModuleWebservice module = new ModuleWebservice(getActivity());
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {

            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                // The raw response body is written to the log at info level.
                Log.i("callBack", "expert call back log result = " + data);
                try {
                    // Kept local because the parent's callLogList field is private, so that field
                    // is left unchanged here.
                    ArrayList<ExpertCallLogModel> callLogList = ExpertCallLogModel.fromJson(data);
                    callLogListener.onReceiveCallLogs(callLogList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls the listener's own onFail, so a parse error hides the refresh and
                    // shows the timeout message.
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                hideRefresh();
                ViewManager.getInstance().showMessageErrorForTimeout(getView());
            }
        };

        // expertUuid is unused, and the URL is the v2 base followed by
        // "getExpertCallbackRequests/0/100".
        module.setUrl(G.BASE_URL_MOBILE_API_v2 + "getExpertCallbackRequests/" + "0/100");
        module.setOnModuleWebserviceListener(listener);
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }


    /**
     * Builds this subclass rather than calling the parent factory, which would create a plain call
     * log fragment.
     */
    public static ExpertPageCallbackListFragment newInstance(String title, User expert) {
        ExpertPageCallbackListFragment fragment = new ExpertPageCallbackListFragment();

        fragment.mTitle = title;
        fragment.mExpert = expert;

        Bundle args = new Bundle();
        args.putString("BaseFragment:title", title);
        args.putSerializable(ARG_EXPERT, expert);

        fragment.setArguments(args);

        return fragment;
    }
    /**
     * With empty arguments onCreate reads a null expert, so onCreateView skips
     * onReceiveUserProfile and the adapter is built with a null expert.
     */
    public static ExpertPageCallbackListFragment newInstance() {
        ExpertPageCallbackListFragment fragment = new ExpertPageCallbackListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public static ExpertPageCallbackListFragment attach(FragmentManager fm, int frameContentResId, String title, User expert) {
        // Same tag as the parent's attach. Anything registered under it that is not a callback
        // list is replaced.
        String FRAGMENT_TAG = CallLogFragment.class.getSimpleName();
        // A parent call log fragment under this tag fails the instanceof check and is replaced.
        Object existing = fm.findFragmentByTag(FRAGMENT_TAG);
        ExpertPageCallbackListFragment fragment = existing instanceof ExpertPageCallbackListFragment
                ? (ExpertPageCallbackListFragment) existing : null;
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = ExpertPageCallbackListFragment.newInstance(title, expert);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }

}
