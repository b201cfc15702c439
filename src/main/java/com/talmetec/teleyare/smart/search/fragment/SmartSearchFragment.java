/*
 * Builds a screen where the user picks a consultation subject, an age on a horizontal number
 * picker and a gender, then asks for a smart call. Listeners, CategoryDialog callbacks and
 * EventBus events fill the shared selection fields: category id, price, age text and gender.
 * startSmartCall runs a chain of checks and then opens a confirmation dialog that shows the
 * longest call the user's credit can pay for. Confirming sends a StartSmartCall request, which
 * opens WaitingSearchActivity on success. The fragment registers on EventBus in onStart and
 * unregisters in onDestroyView.
 */
package com.talmetec.teleyare.smart.search.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talmetec.teleyare.Age;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.CategoryActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.classes.categories.GetSubCategories;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.classes.common.Gender;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.fragments.BaseSwipeRefreshFragment;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.smart.search.CategoryDialog;
import com.talmetec.teleyare.smart.search.SmartSearch;
import com.talmetec.teleyare.smart.search.StartSmartCall;
import com.talmetec.teleyare.smart.search.activities.WaitingSearchActivity;
import com.talmetec.teleyare.smart.search.adapter.PickerAdapter;
import com.talmetec.teleyare.smart.search.adapter.SpinnerAdapter;
import com.talmetec.teleyare.smart.search.model.SmartExpertsModel;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import travel.ithaka.android.horizontalpickerlib.PickerLayoutManager;

public class SmartSearchFragment extends BaseSwipeRefreshFragment implements CategoryDialog.Listener {
    private static final String ARG_CATEGORY = "ARG_CATEGORY";
    private static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";
    /**
     * Window in milliseconds (15 seconds) after mNow during which m_isCallRequestAlreadySent
     * reports a request as already sent.
     */
    protected static final long CALL_REQUEST_TIME = 15000;
    protected int onBackPressed = 0;
    /**
     * Epoch milliseconds at which the user last confirmed the call dialog; 0 until then.
     */
    protected long mNow = 0;
    /**
     * Stays UNKNOWN until a radio button is checked; its code() is what goes into the request.
     */
    private Gender gender = Gender.UNKNOWN;
    /**
     * Latin-digit text of the age the picker last settled on; null until the picker first stops
     * scrolling.
     */
    private String customerAge;

    protected CatModel selectedCategoryModel;

    private TextView sprSubject;
    private Spinner sprDepartment;

    private RecyclerView recyclerView;
    PickerAdapter adapter;

    private Button btnSearch;
    private View scrollView;
    private View loadingView;
    private ArrayList<CatModel> categoryList;
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    /**
     * 0 means no subject chosen; startSmartCall refuses any id below 1. Only onSelected and the
     * CatModel event set it.
     */
    private long selectedCategoryId = 0;
    /**
     * Per-minute cost of the chosen subject, used as the divisor when the dialog computes the
     * maximum call length.
     */
    private long selectedPrice;
    /**
     * Last category received over EventBus; once set, tapping the subject opens CategoryActivity
     * with this model instead of id 0.
     */
    private CatModel catModel;

    public SmartSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_smart_search_new, container, false);
        scrollView = rootView.findViewById(R.id.scrollView);
        sprSubject = (TextView) rootView.findViewById(R.id.sprSubject);
        loadingView = rootView.findViewById(R.id.loadingView);
        ViewCompat.setNestedScrollingEnabled(scrollView, true);

        // initSearchButton must run before the click listener below is set, because it is the only
        // place btnSearch gets assigned.
        initNumberPicker(rootView);
        initSearchButton(rootView);
        initGender(rootView);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSmartCall();
            }
        });
        sprSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 is passed when no category has arrived yet.
                long catId = 0;
                if (catModel != null) {
                    CategoryActivity.startActivity(getBaseActivity(), catModel);
                } else
                    CategoryActivity.startActivity(getBaseActivity(), catId);
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initNumberPicker(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pickerLayoutManager.setChangeAlpha(true);
        pickerLayoutManager.setScaleDownBy(0.99f);
        pickerLayoutManager.setScaleDownDistance(0.8f);

        pickerLayoutManager.setInitialPrefetchItemCount(5);

        // Items are the strings "10" through "99", so adapter position n holds age n + 10.
        adapter = new PickerAdapter(getActivity(), getPickerData(100), recyclerView);

        // The snap helper stops the list with one item centred, and that item is the one handed to
        // selectedView.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(pickerLayoutManager);
        recyclerView.setAdapter(adapter);
        pickerLayoutManager.setOnScrollStopListener(new PickerLayoutManager.onScrollStopListener() {
            @Override
            public void selectedView(View view) {
                if (view != null) {
                    // The label goes through Helper.ConvertPesianNumberToLatin before it is
                    // stored, because the request later reads it with Integer.parseInt.
                    customerAge = Helper.ConvertPesianNumberToLatin(((TextView) view).getText().toString());
                }
            }

        });
    }

    private void initGender(View rootView) {
        RadioButton radioMale = (RadioButton) rootView.findViewById(R.id.radioMale);
        RadioButton radioFemale = (RadioButton) rootView.findViewById(R.id.radioFemale);

        // Only the button that becomes checked writes gender; the unchecked callback (b false) is
        // ignored, so the last checked button wins.
        radioMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gender = Gender.MALE;
                }
            }
        });
        radioFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gender = Gender.FEMALE;
                }
            }
        });

    }

    private void isSmartSearch() {
    }

    private void GetCategoriesFromServer() {
        //Send a request to server for getting categories
        new GetSubCategories(getActivity()).sendRequest(0, new GetSubCategories.Listener() {

            @Override
            public void onFail(Exception e) {
                // The callback can arrive after the fragment has left its activity, so the toast
                // is shown only while an activity is still attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(ArrayList<CatModel> categoryModel, boolean fromCache, boolean firstRequest) {
                categoryList = new ArrayList<CatModel>();
                categoryList.addAll(categoryModel);


                sprDepartment.setAdapter(new SpinnerAdapter(
                        getActivity(),
                        R.layout.search_spinner_item,
                        categoryList));

                sprDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0 keeps the subject label visible; any later spinner entry
                        // hides it.
                        if (i >= 0) {
                            selectedCategoryModel = categoryList.get(i);
                            if (sprSubject != null && i > 0)
                                sprSubject.setVisibility(View.GONE);
                            else
                                sprSubject.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    private void initSprDepartment(View rootView) {

        sprDepartment = (Spinner) rootView.findViewById(R.id.sprDepartment);

    }

    private void initSearchButton(View rootView) {

        btnSearch = (Button) rootView.findViewById(R.id.btnSearch);

    }

    private void startSmartCall() {

        // Checks run in order and the first one that fails wins: no network, then guest mode (sent
        // to login), then call maintenance, then no subject. For example, a guest with no network
        // sees only the no-internet dialog.
        if (!isNetworkAvailable(getActivity())) {
            ViewManager.getInstance().showMessage_notInternetAccessDialog(btnSearch,mLanguage.getText("call"));
        }  else if(Social.getInstance(getActivity()).isGuestMode()){
            LoginActivity.startActivity(getBaseActivity());
        } else if (getBaseActivity().maintenance.isCall()) {
            getBaseActivity().maintenance.showMaintenanceDialog();
        } else if (selectedCategoryId < 1) {
            Alert.with(getActivity()).enableSwipeToDismiss().enableVibration().warning("consultation_subject_not_selected");
        } else {
            SmartCallRequestDialog();
        }

    }

    private void SmartCallRequestDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(mLanguage.getText("smart_call"));
        long userCredit = Social.getInstance(getActivity()).getCredit();
        // selectedPrice is narrowed to int here; a price of 0 is handled inside the helper.
        String maximumCallingLengthToExpert = m_getMaximumLengthToCallToExpert(userCredit, (int) selectedPrice);
        alertDialog.setMessage(mLanguage.getText("smart_message_dialog") + "\n\n" + maximumCallingLengthToExpert);

        alertDialog.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records the confirmation time that m_isCallRequestAlreadySent compares against.
                mNow = new Date().getTime();

                alertDialog.enableLoading(true);
                // If the picker never stopped on a value, age "0" is sent.
                if (customerAge == null) {
                    customerAge = "0";
                }
                // Sends age, gender code and category id; every listener branch below first turns
                // off the dialog's loading state.
                new StartSmartCall(getActivity()).sendRequest(Integer.parseInt(customerAge),
                        gender.code(), selectedCategoryId, new StartSmartCall.CallRequestListener() {

                            @Override
                            public void onSuccess(ArrayList<SmartExpertsModel> mExperts, String refrence) {
                                alertDialog.enableLoading(false);
                                // Navigation happens when either the expert list or the reference
                                // is present; if both are null the dialog stays open with loading
                                // turned off.
                                if (mExperts != null || refrence != null) {
                                    WaitingSearchActivity.startActivity(getActivity(), mExperts, refrence);
                                }
                            }

                            @Override
                            public void onWebServiceError(String errorKey) {
                                alertDialog.enableLoading(false);
                                alertDialog.dismiss();
                                ViewManager.getInstance().showOKDialog(getContext(), mLanguage.getText("error"), mLanguage.getText(errorKey));
                            }

                            @Override
                            public void onWebServiceErrorCreditIsNotEnough(String errorKey) {
                                alertDialog.enableLoading(false);
                                alertDialog.dismiss();
                                ViewManager.getInstance().showCreditIsNotEnoughDialog(getBaseActivity(), null, errorKey);
                            }

                            @Override
                            public void onFail(Throwable t) {
                                alertDialog.enableLoading(false);
                                alertDialog.dismiss();
                                ViewManager.getInstance().showMessageErrorForTimeout(btnSearch);
                            }
                        });
            }
        });
        alertDialog.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void SaveCallToPref(ArrayList<SmartExpertsModel> mExperts, String refrence) {
        // Serialises the expert list to JSON with Gson, then stores it in SmartSearch along with
        // the reference and a running flag.
        Gson gson = new Gson();
        String expertJson = gson.toJson(mExperts);
        SmartSearch smartSearch = new SmartSearch(getActivity());
        smartSearch.setExperts(expertJson);
        smartSearch.setRunning(true);
        smartSearch.setRefrence(refrence);
    }

    private boolean m_isCallRequestAlreadySent() {
        // True for 15000 ms after mNow. With mNow still 0 it is false for any current clock.
        return mNow + CALL_REQUEST_TIME > new Date().getTime();
    }

    /**
     * Divides credit by cost per minute to get minutes. For example, credit 1000 at cost 20 gives
     * 50.0, so the minute format is used with 50; credit 9000 at cost 50 gives 180.0, so the hours
     * format is used with 3 and 0.
     */
    private String m_getMaximumLengthToCallToExpert(long credit, int costPerMin) {

        if (costPerMin == 0)
            costPerMin = 1; // this prevent division by zero

        double curr = Double.valueOf(credit);
        double min = curr / Double.valueOf((double) costPerMin);

        // A negative credit would give negative minutes, so it is clamped to 0, which reads as a
        // zero-length call.
        if (min < 0)
            min = 0;

        String rtValue = "";
        if (min < 60.0) { // min
            String format = mLanguage.getText("format_max_call_length_in_min");
            // Casting truncates, so 59.9 minutes shows as 59.
            int minutes = (int) min;
            rtValue = String.format(format, minutes);
        } else { // hours and minutes
            String format = mLanguage.getText("format_max_call_length_in_hours");
            int hours = (int) (min / 60.0);
            // The double remainder is truncated too: 125.5 minutes gives 2 hours and 5 minutes.
            int minutes = (int) (min % 60.0);
            rtValue = String.format(format, hours, minutes);
        }
        return rtValue;
    }

    /**
     * endNumber is exclusive and the list always starts at 10, so any endNumber of 10 or less
     * yields an empty list.
     */
    public ArrayList<String> getPickerData(int endNumber) {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 10; i < endNumber; i++) {
            data.add(String.valueOf(i));
        }
        return data;
    }

    private static SmartSearchFragment newInstance() {
        SmartSearchFragment fragment = new SmartSearchFragment();
        return fragment;
    }

    /**
     * Reuses the fragment found under its simple class name as tag, without a transaction;
     * otherwise it adds or replaces into the container depending on isAdd. Because commit() is
     * asynchronous, a newly created fragment is returned before its view exists.
     */
    public static SmartSearchFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        final String FRAGMENT_TAG = SmartSearchFragment.class.getSimpleName();
        SmartSearchFragment fragment =
                (SmartSearchFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        // Without this lookup, each call would stack another copy of the fragment into the
        // container.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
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

    @Override
    protected void refreshContent() {

    }

    @Override
    public void onSelected(String categoryTitle, long price, long categoryId) {
        sprSubject.setText(categoryTitle);
        selectedCategoryId = categoryId;
        selectedPrice = price;
    }

    /**
     * Delivered on the main thread, so the label can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CatModel category) {
        // Stored so that the next tap on the subject reopens CategoryActivity on this category.
        catModel = category;
        sprSubject.setText(category.getTitle());
        selectedCategoryId = category.getId();
        selectedPrice = category.getSmartPrice();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Age age) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(10);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, and the isRegistered guard
        // keeps the fragment from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops events from reaching handlers that touch sprSubject and
        // recyclerView once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
