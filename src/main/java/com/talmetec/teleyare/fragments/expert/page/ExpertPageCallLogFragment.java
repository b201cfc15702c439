/*
 * Shows an expert's call log list on top of CallLogFragment and keeps the adapter in step with the
 * expert profile it is given. The expert travels through the fragment arguments: newInstance
 * stores it, onCreate reads it back, and onReceiveUserProfile rewrites it and passes it on to the
 * adapter once a view exists. m_makeRequest fetches the logs with a GET request, parses them into
 * ExpertCallLogModel objects and hands them to the caller's listener. On failure it hides the
 * refresh indicator and shows a timeout message. attach reuses a fragment already registered under
 * the shared tag, or replaces the container's content with a new one.
 */
package com.talmetec.teleyare.fragments.expert.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.adapter.ExpertCallLogAdapter;
import com.talmetec.teleyare.fragments.CallLogFragment;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.ExpertCallLogModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

import org.json.JSONException;

public class ExpertPageCallLogFragment extends CallLogFragment implements ExpertProfileWebService.OnWebServiceExpertListener {
    protected static final String ARG_EXPERT = "ARG_EXPERT";

    private static final String STATE_USER_NOT_FOUND = "";
    private ArrayList<ExpertCallLogModel> callLogList;
    protected User mExpert;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The expert is read from the arguments, not from the field newInstance set, because a
        // recreated fragment loses its fields but keeps its arguments bundle; onReceiveUserProfile
        // keeps that bundle current.
        mExpert = (User) getArguments().getSerializable(ARG_EXPERT);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so onReceiveUserProfile can tell whether the view has been built yet.
        this.rootView = rootView;
        // Pushes the expert into the adapter now that the view exists.
        if(mExpert != null) {
            onReceiveUserProfile(mExpert);
        }
        return rootView;

    }

    @Override
    public void onSelectCallLog(CallLogModel callLog) {

    }

    @Override
    protected void m_makeRequest(String expertUuid, final OnWebServiceCallLogListener callLogListener) {
        ModuleWebservice module = new ModuleWebservice(getActivity());
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {

            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    // The parsed list is stored in the field as well as passed to the listener.
                    callLogList = ExpertCallLogModel.fromJson(data);
                    callLogListener.onReceiveCallLogs(callLogList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This resolves to the anonymous listener's onFail, not the fragment's empty
                    // one, so a parse error is handled like a network failure.
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                hideRefresh();
                ViewManager.getInstance().showMessageErrorForTimeout(getView());
            }
        };

        // For an expertUuid of "abc" the path is "getExpertCallLog/abc/0/50" appended to the v1
        // base URL; the trailing segments are fixed.
        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getExpertCallLog/" + expertUuid + "/0/50");
        module.setOnModuleWebserviceListener(listener);
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }

    @Override
    protected ExpertCallLogAdapter getAdapter() {
        // Created lazily once, with whatever mExpert holds at that moment; later expert changes
        // arrive through setExpert.
        if (mAdapter == null) {
            mAdapter = new ExpertCallLogAdapter(getBaseActivity(), mExpert);
        }
        return (ExpertCallLogAdapter) mAdapter;
    }

    @Override
    public void onReceiveUserProfile(User expert) {
        mExpert = expert;
        // Updating the arguments means a recreated fragment starts from the latest profile, not
        // the one passed to newInstance.
        getArguments().putSerializable(ARG_EXPERT, expert);
        // Before onCreateView the adapter is not created here; when it is created later it picks
        // up mExpert through getAdapter.
        if(rootView != null) {
            getAdapter().setExpert(expert);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onNotFoundExpert() {
    }

    @Override
    public void onFail(Exception e) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, boolean isVisiting) {
        //scale the list with the page offset
        listView.setScaleX(ViewManager.getRatio(positionOffset, 0.8f, 1));
        // X and Y get the same value, so the list keeps its aspect ratio while it scales.
        listView.setScaleY(ViewManager.getRatio(positionOffset, 0.8f, 1));
    }

    public static ExpertPageCallLogFragment newInstance(String title, User expert) {
        ExpertPageCallLogFragment fragment = new ExpertPageCallLogFragment();

        // The fields serve the current instance, and the arguments let a recreated instance
        // restore the expert in onCreate.
        fragment.mTitle = title;
        fragment.mExpert = expert;

        Bundle args = new Bundle();
        args.putString("BaseFragment:title", title);
        args.putSerializable(ARG_EXPERT, expert);

        fragment.setArguments(args);

        return fragment;
    }

    public static ExpertPageCallLogFragment attach(FragmentManager fm, int frameContentResId, String title, User expert) {
        // ExpertPageCallbackListFragment.attach uses this tag too. A callback list found here
        // passes the check because it is a subclass; any other fragment under it is replaced.
        String FRAGMENT_TAG = CallLogFragment.class.getSimpleName();
        // A fragment found under the tag is returned as it is; its title and expert are not
        // updated to the new arguments.
        Object existing = fm.findFragmentByTag(FRAGMENT_TAG);
        ExpertPageCallLogFragment fragment = existing instanceof ExpertPageCallLogFragment
                ? (ExpertPageCallLogFragment) existing : null;
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = ExpertPageCallLogFragment.newInstance(title, expert);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            // commit() runs asynchronously, so the returned new fragment may not be attached yet.
            ft.commit();
        }
        return fragment;
    }
}
