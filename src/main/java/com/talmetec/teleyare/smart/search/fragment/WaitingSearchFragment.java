/*
 * Shows a horizontal carousel of candidate experts while a smart call search runs, and polls the
 * server for that call's status every four seconds. newInstance and attach pack the expert list
 * and call reference into the fragment arguments. onCreateView reads them back and starts a Timer
 * whose ticks hop to the UI thread and call initSmartCallStatus. Each GetSmartCallStatus callback
 * updates the status text and gif, advances the carousel when the reported expert changes, and
 * either shows the accept dialog or swaps the cancel slider for an OK button. The flags
 * mPollingStopped and startPeofileActivityState end polling for good once the call finishes or an
 * expert accepts; onPause cancels the timer and onResume restarts it unless polling has stopped.
 */
package com.talmetec.teleyare.smart.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.ExpertAcceptDialog;
import com.talmetec.teleyare.fragments.BaseSwipeRefreshFragment;
import com.talmetec.teleyare.smart.search.CancelSmartCall;
import com.talmetec.teleyare.smart.search.GetSmartCallStatus;
import com.talmetec.teleyare.smart.search.SmartSearch;
import com.talmetec.teleyare.smart.search.adapter.WaitingSearchAdapter;
import com.talmetec.teleyare.smart.search.model.SmartExpertsModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ng.max.slideview.SlideView;

import travel.ithaka.android.horizontalpickerlib.PickerLayoutManager;

public class WaitingSearchFragment extends BaseSwipeRefreshFragment {

    /**
     * Passed as both the delay and the period to Timer.schedule, so the first status request goes
     * out 4000 ms after scheduling and then every 4000 ms.
     */
    private static final long TIMER_INTERVAL = 4000;

    private RecyclerView recyclerView;

    /**
     * Both are filled only by initExtra from the arguments. initExpertImagesList reads element 0,
     * so the list must be present and non-empty by the time onCreateView runs.
     */
    private ArrayList<SmartExpertsModel> mExperts;
    private String mRefrence;

    private View rootView;
    private TextView tvStatus;

    /**
     * Static, so every instance of this fragment shares it. It is the adapter position the
     * carousel scrolls to; initExpertImagesList resets it to 0 and onSkipExpert increments it.
     */
    private static int currentListViewPosition;
    public static String EXTRA_SMART_EXPERT_MODEL = "SMART_EXPERT_MODEL";
    public static String EXTRA_SMART_REFRENCE = "SMART_REFRENCE";

    /**
     * Static UUID of the expert treated as current. It is seeded from the first expert in the list
     * and replaced by each different UUID a status poll reports; polls compare against it to
     * detect a skip.
     */
    public static String currentExpertUUID = "mosson";
    /**
     * Each initSchaduleStatus cancels the previous Timer before creating this one, so this
     * fragment keeps at most one polling timer running.
     */
    private Timer mTimer;
    private Button btnOk;

    private int mCurrentItem = 0;
    private SlideView mSlider;

    /**
     * Set on the first in-progress or ringing report so later polls cannot open the accept dialog
     * again. It is set even when no base activity is available, so the dialog is attempted only
     * once.
     */
    private boolean startPeofileActivityState = false;

    /**
     * Set once the call has finished or an expert has accepted; onResume checks it so polling is
     * not restarted after that.
     */
    private boolean mPollingStopped = false;

    public WaitingSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.setLogPrefix(getClass().getName() + "==>");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_waiting_search, container, false);

        // Must run before initSchaduleStatus and initExpertImagesList, which read mRefrence and
        // mExperts.
        initExtra();

        btnOk = rootView.findViewById(R.id.btnOk);

        mSlider = rootView.findViewById(R.id.slider2);

        // Setting a listener makes the view clickable, so taps on it are consumed here and have no
        // effect.
        rootView.findViewById(R.id.viewKiri).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        initSchaduleStatus(rootView);
        initCancelButton(rootView);
        initExpertImagesList(rootView);
        initGifLoading(rootView, R.drawable.ic_smart_search_on);

        return rootView;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Forces the window's soft input mode to hidden, then, if a view has focus, asks the input
     * method manager to hide the keyboard for that view's window token.
     */
    private void hideKeyBoard(){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initExtra(){
        // Without arguments both fields stay null: no status requests or cancel requests are sent,
        // and the expert list cannot be built.
        if (getArguments() != null){
            mExperts = getArguments().getParcelableArrayList(EXTRA_SMART_EXPERT_MODEL);
            mRefrence = getArguments().getString(EXTRA_SMART_REFRENCE);
        }
    }

    /**
     * The new UUID is stored at once, so the next poll reporting the same expert does not advance
     * the carousel a second time.
     */
    private void onSkipExpert(String mCurrentExpertUUID, String newExpertUUID){
        currentExpertUUID = newExpertUUID;

        log.info("" + currentListViewPosition);
        // The increment and the scroll both happen later on the UI thread. After a reset to 0,
        // the first change scrolls to 1.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                currentListViewPosition++;
                recyclerView.smoothScrollToPosition(currentListViewPosition);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // rootView is null until onCreateView has run. On the first resume this replaces the timer
        // started in onCreateView, so the first poll comes 4000 ms after resume.
        if (rootView != null && !mPollingStopped)
            initSchaduleStatus(rootView);
    }

    //request the current call status
    private void initSmartCallStatus(final View rootView){

        // The status view is looked up again on every poll. With no reference no request is sent,
        // so the status text never changes.
        tvStatus = rootView.findViewById(R.id.txtStatus);

        if (mRefrence != null)
            new GetSmartCallStatus(getActivity()).sendRequest(mRefrence, new GetSmartCallStatus.CallStatusListener() {
                @Override
                public void onSuccess(String status, String expertUUID, String expertNum) {

                    // Example: current is "A" and the server reports "B", so the carousel moves
                    // one position and current becomes "B"; a later report of "B" leaves it alone.
                    if (!currentExpertUUID.equals(expertUUID)){
                        log.info("onSkip");
                        onSkipExpert(currentExpertUUID, expertUUID);
                    }

                    tvStatus.setText(mLanguage.getText("smart_call_status_trying"));
                }

                @Override
                public void onSuccess(String expertUUID, String expertNum) {

                }

                @Override
                public void onTrying(String expertUUID, String expertNum) {
                    initGifLoading(rootView, R.drawable.ic_smart_search_on);
                    tvStatus.setText(mLanguage.getText("smart_call_status_trying"));
                }

                @Override
                public void onSkip(String expertUUID, String expertNum) {
                    initGifLoading(rootView, R.drawable.ic_smart_search_off);
                    tvStatus.setText(mLanguage.getText("smart_call_status_skip"));
                }

                @Override
                public void onFinished(String expertUUID, String expertNum, String reason) {

                    // On a finished status the slider is hidden and the OK button is shown.
                    // Polling is then stopped and flagged, so onResume will not restart it.
                    mSlider.setVisibility(View.GONE);
                    btnOk.setVisibility(View.VISIBLE);

                    tvStatus.setText(mLanguage.getText("smart_call_status_finished"));
                    initGifLoading(rootView, R.drawable.ic_smart_search_off);

                    mPollingStopped = true;
                    cancelTimer();

                    if (getActivity() != null)
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), mLanguage.getText("smart_call_status_finished"), Toast.LENGTH_LONG).show();
                            }
                        });

                    // The OK button gets its listener only here, so it closes the activity only
                    // after a finished status.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().finish();
                        }
                    });
                }

                @Override
                public void onInProgress(String expertUUID, String expertNum, String expertAvatar, String fullName, String shortBio) {
                    //in progress e.g call accept
                    startProfileActivity(expertNum ,expertAvatar, fullName, shortBio);

                    tvStatus.setText(mLanguage.getText("expert_accept_call"));
                }

                @Override
                public void onDestinationRinging(String expertUUID, String expertNum, String expertAvatar, String fullName, String shortBio) {
                    // Ringing and in-progress both route through startProfileActivity, whose flag
                    // limits the dialog to one showing.
                    startProfileActivity(expertNum , expertAvatar, fullName, shortBio);

                    tvStatus.setText(mLanguage.getText("expert_accept_call"));
                }

                @Override
                public void onError(String errorKey) {

                }

                @Override
                public void onFail(Throwable t) {
                    t.printStackTrace();
                }
            });
    }

    /**
     * Despite its name, this shows the accept dialog rather than starting an activity, and it also
     * stops polling. Both happen only when a base activity is available.
     */
    private void startProfileActivity(String expertNum, String expertAvatar, String fullName, String shortBio){
        if (!startPeofileActivityState) {

            startPeofileActivityState = true;

            if (getBaseActivity() != null) {

                showExpertAcceptDialog(expertAvatar, fullName, shortBio, expertNum);

                mPollingStopped = true;
                cancelTimer();
            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose message is the localized text for the reason key.
     * Pressing OK finishes the host activity if there is one, then dismisses the dialog.
     */
    private void showReasonDialog(final String reason){

        if (getActivity() != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(mLanguage.getText("search_result"));

            builder.setCancelable(false);

            builder.setMessage(mLanguage.getText(reason));
            builder.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    if (getActivity() != null)
                        getActivity().finish();

                    builder.dismiss();
                }
            });

            builder.show();
        }
    }

    private void showExpertAcceptDialog(String avatar, String expertName, String shortBio, String expertNumber){

        // Filled with the expert's avatar, name, short bio and number, marked non-cancelable, and
        // shown on the base activity.
        final ExpertAcceptDialog dialog = new ExpertAcceptDialog(getBaseActivity());

        dialog.setAvatar(avatar);
        dialog.setExpertName(expertName);
        dialog.setShortBio(shortBio);
        dialog.setExpertNumber(expertNumber);

        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Hands the running flag to a SmartSearch built on the given activity.
     */
    private void CallSaveToPref(Activity context, boolean isRunning){
        new SmartSearch(context).setRunning(isRunning);
    }

    /**
     * Can be called when no timer exists. Timer.cancel stops future ticks and purge drops the
     * cancelled tasks from its queue. A cancelled Timer cannot be scheduled again, which is why
     * initSchaduleStatus creates a new one.
     */
    public void cancelTimer(){
        if (mTimer != null){
            mTimer.cancel();
            mTimer.purge();
        }
    }

    private void initSchaduleStatus(final View rootView){
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            initSmartCallStatus(rootView);
                        }
                    });
            }
        }, TIMER_INTERVAL, TIMER_INTERVAL);
    }

    private void initExpertImagesList(View rootView){

        // Because the position is static, it is reset here so a newly created view starts at the
        // first expert.
        currentListViewPosition = 0;

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // The picker fades and scales down items away from the centre and prefetches four items.
        // The snap helper below settles the nearest item into place after each scroll.
        PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(getActivity(), PickerLayoutManager.HORIZONTAL, false);
        pickerLayoutManager.setChangeAlpha(true);
        pickerLayoutManager.setScaleDownBy(1.99f);
        pickerLayoutManager.setScaleDownDistance(2.8f);
        pickerLayoutManager.setInitialPrefetchItemCount(4);
        // Seeding the current UUID with the first expert means a poll that reports that same
        // expert does not advance the carousel.
        currentExpertUUID = mExperts.get(0).getExpertUUID();

        for (SmartExpertsModel expert : mExperts)
            log.info(expert.getExpertUUID() + " ExpertName=" + expert.getExpertName() );

        WaitingSearchAdapter adapter = new WaitingSearchAdapter(getActivity(), mExperts, recyclerView);

        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(pickerLayoutManager);
        recyclerView.setAdapter(adapter);

        // Posted with a delay so the scroll runs after the list has been laid out. The position is
        // read when each runnable runs, so a skip recorded in the meantime is picked up by both
        // scrolls.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(currentListViewPosition);

                //scroll once more after a short delay
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(currentListViewPosition);
                    }
                }, 300);
            }
        }, 200);
    }
    
    /**
     * When offline, sliding just finishes the activity without sending a request. When online with
     * a reference, a cancel request is sent: success vibrates for 100 ms, disables the slider and
     * finishes the activity, while an error re-enables the slider and restores its text. When
     * online without a reference, nothing happens.
     */
    private void initCancelButton(View rootView) {

        mSlider.setText(mLanguage.getText("smart_cancel_slider"));

        mSlider.setOnSlideCompleteListener(new SlideView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(final SlideView slideView) {

                if (isNetworkAvailable(getActivity())) {

                    if (mRefrence != null) {
                        new CancelSmartCall(getActivity()).sendRequest(mRefrence, new CancelSmartCall.Listener() {
                            @Override
                            public void onSuccess() {

                                if (getActivity() != null) {

                                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(100);

                                    slideView.setEnabled(false);

                                    slideView.setText(mLanguage.getText("smart_call_cancel"));

                                    getActivity().finish();

                                }
                            }

                            @Override
                            public void onError(String errorKey) {
                                slideView.setEnabled(true);
                                slideView.setText(mLanguage.getText("smart_cancel_slider"));

                            }

                            @Override
                            public void onFail(Throwable t) {
                            }
                        });

                    }
                } else {

                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
    }

    /**
     * Loads the drawable as an animated gif into imgLoad, caching the source data on disk. It does
     * nothing when the fragment has no activity for Glide.with.
     */
    private void initGifLoading(View rootView, int resourceId){
        if (getActivity() != null) {
            ImageView imgLoader = rootView.findViewById(R.id.imgLoad);
            Glide.with(getActivity())
                    .load(resourceId)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imgLoader);
        }

    }

    @Override
    public void onPause() {
        // Polling halts while the fragment is paused; onResume schedules a fresh timer unless
        // polling has been stopped.
        super.onPause();
        cancelTimer();
    }

    /**
     * Values are passed through the arguments bundle, which the fragment keeps when it is
     * recreated, so initExtra can read them again.
     */
    public static WaitingSearchFragment newInstance(ArrayList<SmartExpertsModel> model, String refrence){
        WaitingSearchFragment fragment = new WaitingSearchFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_SMART_EXPERT_MODEL, model);
        args.putString(EXTRA_SMART_REFRENCE, refrence);
        fragment.setArguments(args);

        return fragment;
    }

    public static WaitingSearchFragment attach(FragmentManager fm, @IdRes int frameContentResId,
                                          boolean isAdd, ArrayList<SmartExpertsModel> model, String refrence){
        // The tag is the class's simple name. If a fragment with that tag already exists, it is
        // returned as is and the given model and reference are not applied.
        final String FRAGMENT_TAG = WaitingSearchFragment.class.getSimpleName();

        WaitingSearchFragment fragment
                = (WaitingSearchFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance(model, refrence);
            if (isAdd)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);

            // commit schedules the transaction rather than running it at once, so the returned
            // fragment may not be attached yet.
            ft.commit();
        }

        return fragment;
    }

    public static WaitingSearchFragment attach(FragmentManager fm, @IdRes int frameContentResId,
                                          ArrayList<SmartExpertsModel> model, String refrence){

        // Defaults to replace, so any fragment already in the container is removed.
        return attach(fm, frameContentResId, false, model, refrence);
    }
}
