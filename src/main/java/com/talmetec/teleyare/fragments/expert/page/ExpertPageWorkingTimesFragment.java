/*
 * Shows one expert's working times as a list on a swiped page, and lets the user add, edit or
 * delete entries. The expert comes from the fragment arguments, and every newer profile delivered
 * to onReceiveUserProfile is written back there, so a recreated fragment restores the latest one
 * in onCreate. Adding and editing open ChangeWorkingTimeActivity for a result, and
 * onActivityResult copies the returned working times into mExpert and the adapter. Deleting asks
 * for confirmation, rebuilds the expert's working-times string without the entry and sends it to
 * the web service. Local state and the list change only after the server reports success.
 */
package com.talmetec.teleyare.fragments.expert.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.ChangeWorkingTimeActivity;
import com.talmetec.teleyare.adapter.ExpertWorkingTimesAdapter;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

/**
 * Acts as the profile web-service listener, so profile, not-found and failure callbacks all arrive
 * in this fragment.
 */
public class ExpertPageWorkingTimesFragment extends BaseFragment implements ExpertProfileWebService.OnWebServiceExpertListener {

    private static final String ARG_EXPERT = "ARG_EXPERT";
    /**
     * Tags the ChangeWorkingTimeActivity launch so that onActivityResult ignores results for any
     * other request.
     */
    private static final int REQUEST_CODE_CHANGE_WORKING_TIME = 22542;
    /**
     * Holds the expert whose times are shown. newInstance sets it directly, onCreate reloads it
     * from the arguments, and onReceiveUserProfile replaces it.
     */
    private User mExpert;
    private ListView listView;
    private View loadingView;
    private View btnAdd;
    private ExpertWorkingTimesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments always exist when the fragment comes from newInstance, and they carry the
        // newest profile because onReceiveUserProfile stores it there.
        mExpert = (User) getArguments().getSerializable(ARG_EXPERT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expert_working_times, container, false);
        loadingView = rootView.findViewById(R.id.loadingView);
        // The list and its adapter must exist before the replay below, since onReceiveUserProfile
        // calls mAdapter.setItems once loadingView is set.
        m_init_listView(rootView);
        m_init_fabAdd(rootView);
        // Replays the known expert through the normal callback, so a profile that arrived before
        // the view existed is shown now.
        if (mExpert != null) {
            onReceiveUserProfile(mExpert);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, boolean isVisiting) {
        // Both axes get the same value, so the list keeps its proportions while the page is
        // swiped.
        listView.setScaleX(ViewManager.getRatio(positionOffset, 0.8f, 1.0f));
        listView.setScaleY(ViewManager.getRatio(positionOffset, 0.8f, 1.0f));
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onReceiveUserProfile(User expert) {
        mExpert = expert;
        // Saving the profile in the arguments lets onCreate pick it up again after the fragment is
        // recreated.
        getArguments().putSerializable(ARG_EXPERT, expert);
        // A null loadingView means the view is not built yet. The list is filled later when
        // onCreateView replays mExpert.
        if (loadingView != null) {
            mAdapter.setItems(expert.getWorkingTimesAsList());
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNotFoundExpert() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            ViewManager.getInstance().showSnack(loadingView, mLanguage.getText("you_are_suspend"));
        }
    }

    @Override
    public void onFail(Exception e) {
        ViewManager.getInstance().showMessageErrorForTimeout(loadingView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHANGE_WORKING_TIME) {
            // Any result that carries an intent is applied, whatever the result code. A launch
            // that returns no intent leaves the list unchanged.
            if (data != null) {
                User e = (User) data.getSerializableExtra("EXTRA_EXPERT");
                // Only the working times are taken from the returned expert; the other fields of
                // mExpert stay as they were.
                mExpert.setWorkingTimes(e.getWorkingTimes());
                mAdapter.setItems(e.getWorkingTimesAsList());
            }
        }
    }

    private void m_init_listView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(m_getAdapter());
    }

    private void m_init_fabAdd(View rootView) {
    }

    /**
     * Creates the adapter once, so the same instance and its items are reused each time the view
     * is rebuilt.
     */
    private ExpertWorkingTimesAdapter m_getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ExpertWorkingTimesAdapter(getBaseActivity()) {
                @Override
                public void onAddClick(int dayOfWeek) {
                    // A new entry is opened for the tapped day of the week, while editing passes
                    // the existing model instead.
                    ChangeWorkingTimeActivity.startActivityForResult(ExpertPageWorkingTimesFragment.this, REQUEST_CODE_CHANGE_WORKING_TIME, mExpert, dayOfWeek);
                }

                @Override
                public void onEditClick(ExpertWorkingTimeModel expertWorkingTimeModel) {
                    ChangeWorkingTimeActivity.startActivityForResult(ExpertPageWorkingTimesFragment.this, REQUEST_CODE_CHANGE_WORKING_TIME, mExpert, expertWorkingTimeModel);
                }

                @Override
                public void onDeleteClick(final ExpertWorkingTimeModel expertWorkingTimeModel) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(mLanguage.getText("delete"));
                    alertDialog.setMessage(mLanguage.getText("sure_delete_message"));
                    alertDialog.setPositiveButton(mLanguage.getText("delete"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Working times are stored as one semicolon-separated string of model
                            // toString() values. An entry followed by a semicolon is removed first;
                            // the second replace removes a last entry with its preceding semicolon,
                            // and the third an entry with no semicolon. For example, deleting A
                            // from "A;B" gives "B", deleting B from "A;B" gives "A", and deleting
                            // A from "A" gives "".
                            String newWorkingTimes = mExpert.getWorkingTimes().replace(expertWorkingTimeModel.toString() + ";", "");
                            newWorkingTimes = newWorkingTimes.replace(";" + expertWorkingTimeModel.toString(), "");
                            newWorkingTimes = newWorkingTimes.replace(expertWorkingTimeModel.toString(), "");
                            // The reassigned local can't be captured by the inner listener, so its
                            // final copy is what onSuccess applies.
                            final String finalWorkingTimes = newWorkingTimes;
                            // The wait dialog is shown before the request, and both callbacks hide
                            // it.
                            ViewManager.getInstance().showPleaseWaitDialog(getBaseActivity());
                            new ExpertProfileWebService(getBaseActivity()).makeRequestForChangeWorkingTimeOfExpert(newWorkingTimes, new ExpertProfileWebService.OnChangeWorkingTimeListener() {
                                @Override
                                public void onSuccess(String allWorkingTimesOfExpert) {
                                    ViewManager.getInstance().hidePleaseWaitDialog();
                                    Toast.makeText(getActivity(), mLanguage.getText("success_message"), Toast.LENGTH_SHORT).show();
                                    // The locally computed string is applied rather than the one
                                    // the server returns. On failure mExpert keeps the deleted
                                    // entry.
                                    mExpert.setWorkingTimes(finalWorkingTimes);
                                    mAdapter.setItems(mExpert.getWorkingTimesAsList());
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFail(Exception e) {
                                    ViewManager.getInstance().hidePleaseWaitDialog();
                                    Toast.makeText(getActivity(),
                                            mLanguage.getText("not_success_message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    alertDialog.setNegativeButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                }
            };
        }
        return mAdapter;
    }

    /**
     * Title and expert are set on the fields for immediate use and also saved in the arguments,
     * which Android keeps when it recreates the fragment.
     */
    public static ExpertPageWorkingTimesFragment newInstance(String title, User expert) {
        ExpertPageWorkingTimesFragment fragment = new ExpertPageWorkingTimesFragment();
        fragment.mTitle = title;
        fragment.mExpert = expert;
        Bundle args = new Bundle();
        args.putString("BaseFragment:title", title);
        args.putSerializable(ARG_EXPERT, expert);
        fragment.setArguments(args);
        return fragment;
    }


}
