/*
 * Shared base for the app's screens. On creation it builds the working-time checker, the global
 * expert search adapter and the language lookup, and checks maintenance status. On every resume it
 * checks connectivity and rewrites the visible texts through the language table. A search bar can
 * be placed in the support action bar; typing in it triggers a delayed web search, and the results
 * fill the same adapter, shown as an auto-complete dropdown. Picking a result opens the expert
 * profile, while its call button runs several checks before sending a call request; mNow links
 * that request to the 15-second resend guard.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.TotalSearchResultAdapter;
import com.talmetec.teleyare.core.BaseClass;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.core.common.update.manager.UpdateManager;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.maintrance.Maintenance;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Date;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Subclasses get the action bar, search bar, language and call-request behaviour by calling
 * setContentView and initActionBar and by overriding onSearchClick.
 */
public abstract class BaseActivity extends ActivityManagePermission {

  /**
   * Window in milliseconds after a call request during which another is refused. For example, a
   * request at time t blocks a second tap at t+10 s but allows one at t+16 s.
   */
  protected static final long CALL_REQUEST_TIME = 15 * 1000;

  /**
   * Used by btnCallOnClick to reject experts who are switched off immediately or outside their
   * working hours.
   */
  protected ExpertWorkingTimeController mExpertWorkingTimeController;
  /**
   * Not assigned in this class. When it is non-null, a successful call request opens the waiting
   * screen with this expert's photo, name and bio instead of the snackbar message.
   */
  protected User mExpert;
  protected TotalSearchResultAdapter mTotalSearchResultAdapter;
  /**
   * Epoch milliseconds of the last call request. Starting at 0 makes m_isCallRequestAlreadySent
   * false until the first request is made.
   */
  protected long mNow = 0L;
  protected Toolbar mToolbar;
  /**
   * Toggled by handleMenuSearch_copy to choose between its open and close branches;
   * handleMenuSearch only ever sets it to true.
   */
  protected boolean isSearchOpened = false;
  protected Language mLanguage;
  /**
   * Captured in onPrepareOptionsMenu and null until the menu has been prepared. Both search
   * methods change its icon between search and close.
   */
  private MenuItem mSearchAction;
  /**
   * Re-bound each time a search bar is inflated. It also serves as the anchor view for the
   * no-internet and already-sent messages in btnCallOnClick, and it is handed to the search web
   * service.
   */
  protected AutoCompleteTextView etSearch;
  /**
   * Keys of the last search sent. Because it starts empty, the first non-empty text in the box
   * triggers a search.
   */
  private String mLastTotalSearchKeys = "";

  public Maintenance maintenance;
  public BaseClass baseClass;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The base class object is created before anything else in onCreate.
    initBaseClass();

    mExpertWorkingTimeController = new ExpertWorkingTimeController();
    mTotalSearchResultAdapter = new TotalSearchResultAdapter(this);
    // Tapping a result row opens that expert's profile. The row's call button goes through the
    // full check chain in btnCallOnClick rather than calling directly.
    mTotalSearchResultAdapter.setExpertListAdapterListener(new TotalSearchResultAdapter.TotalSearchAdapterListener() {
      @Override
      public void onSelectUser(User expert, ImageView imgExpertPhoto, TextView tvExpertFullName) {

        ExpertProfileActivity.startActivity(BaseActivity.this,  null, null, expert);
      }

      @Override
      public void onSelectCall(User user) {
        btnCallOnClick(user);
      }
    });

    // Must be set before onResume relabels the screen and before any search or call message text
    // is looked up.
    mLanguage = Language.getInstance(this);

    // The value false is passed as sendRequest; a dialog appears only if the stored state reports
    // an overall maintenance.
    initMaintenance(false);
  }

  /**
   * With false, the method shows the keyboard and pins the window's soft input state to visible;
   * with true, it hides the keyboard and pins the state to hidden. The window mode changes even
   * when nothing has focus, but the keyboard call is made only for a focused view.
   */
  public void hideSoftKeyboard(Boolean isHide)
  {
    if (!isHide) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      View view = this.getCurrentFocus();

      if (view != null) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
    }
    else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      View view = this.getCurrentFocus();

      if (view != null) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  }

  private void initBaseClass(){
    baseClass = new BaseClass();
  }

  /**
   * Only the resource-id overload is overridden, so only layouts set this way get their optional
   * lySearch view wired up.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    m_init_lySearch();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every return to the screen, so the offline alert reappears each time the activity
    // resumes without a network.
    checkForInternetAccess();

    // Walks the whole content tree and passes every text and hint through the language table again
    // on each resume.
    initLanguage((ViewGroup) findViewById(android.R.id.content));
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Looked up again on every menu preparation so that the search methods always change the icon
    // of the item currently shown.
    mSearchAction = menu.findItem(R.id.action_search);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      // The search item calls the overridable hook, and the event is still passed to super, so the
      // return value is whatever super returns.
      case R.id.action_search:
        onSearchClick();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Empty hook for subclasses. Both the search menu item and the lySearch view call it.
   */
  public void onSearchClick() {

  }

  public void changeTabsFont(TabLayout tabLayout) {
    // The font asset is loaded again on every call.
    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font_iran_sans_old.ttf");
    // Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab.
    // Every TextView found directly inside a tab gets the font and a size of 17 sp.
    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
    int tabsCount = vg.getChildCount();

    for (int j = 0; j < tabsCount; j++) {
      ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
      int tabChildsCount = vgTab.getChildCount();
      for (int i = 0; i < tabChildsCount; i++) {
        View tabViewChild = vgTab.getChildAt(i);
        if (tabViewChild instanceof TextView) {
          ((TextView) tabViewChild).setTypeface(font);
          ((TextView) tabViewChild).setTextSize(17);
        }
      }
    }
  }

  /**
   * Writes into the layout's own tvTitle view, not the framework title, and does nothing if the
   * layout has no such view. Calls that pass a String resolve to this overload rather than
   * Activity.setTitle(CharSequence).
   */
  public void setTitle(String title) {
    TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
    if (tvTitle != null) {
      tvTitle.setText(title);
    }
  }

  public void initMaintenance(boolean sendRequest){
    // Replaces the stored instance; the maintenance dialog is shown only when the overall flag is
    // set.
    maintenance =  new Maintenance(this, sendRequest);
    if(maintenance.isOverall()){
      maintenance.showMaintenanceDialog();
    }
  }

  public void startActivity_andFinishOldActivities(Intent intent) {
    // CLEAR_TASK together with NEW_TASK empties the back stack, so the started activity becomes
    // the only one in its task. setFlags overwrites any flags already on the intent.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    super.startActivity(intent);
  }

  public void startActivity(Intent intent, Pair<View, String>[] sharedElements) {
    // The shared-element transition is used only when elements are given on JELLY_BEAN or later;
    // otherwise the activity starts with the default animation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && sharedElements != null) {
      ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedElements);
      startActivity(intent, transitionActivityOptions.toBundle());
    } else {
      // Swap without transition
      startActivity(intent);
    }
  }

  public Toolbar getToolbar() {
    return mToolbar;
  }

  /**
   * When online, it hides the no-internet message and returns true. When offline, it shows a
   * swipe-dismissable, vibrating error alert and returns false.
   */
  public boolean checkForInternetAccess() {
    boolean rtValue;

    if (isNetworkAvailable(this)) {
      ViewManager.getInstance().hideMessage_notInternetAccess();
      rtValue = true;
    } else {
      Alert.with(this)
              .enableSwipeToDismiss()
              .enableVibration()
              .error("no_internet_connection");
      rtValue = false;
    }

    return rtValue;
  }

  public void initActionBar() {
    // Defaults to showing the chevron navigation icon and the up affordance.
    initActionBar(true, true);
  }

  public void initActionBar(boolean useBackIcon, boolean backIconVisibility) {
    // Stores the toolbar in mToolbar, which the search methods later use as the inflation parent
    // for the search bar.
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    initActionBar(mToolbar, useBackIcon, backIconVisibility);
  }

  /**
   * This overload does not assign mToolbar. A null toolbar leaves the action bar untouched.
   */
  public void initActionBar(Toolbar toolbar, boolean useBackIcon, boolean backIconVisibility) {
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(backIconVisibility);
      getSupportActionBar().setDisplayShowHomeEnabled(useBackIcon);
      // The framework title is turned off because titles are written into tvTitle by setTitle.
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setDisplayUseLogoEnabled(true);
      if (useBackIcon)
        toolbar.setNavigationIcon(R.drawable.ic_chevron_right_black_24dp);
    }
  }

  /**
   * Hides the keyboard without changing the window's soft input mode, unlike
   * hideSoftKeyboard(Boolean).
   */
  public void hideSoftKeyboard() {
    if (getCurrentFocus() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }


  protected void checkForUpdate() {
    // Creates a fresh manager on each call and starts it immediately.
    UpdateManager updateManager = new UpdateManager(this);

    updateManager.initiate();
  }

  public boolean isDirectionRightToLeft() {
    Configuration config = getResources().getConfiguration();

    boolean isRightToLeft = false;
    // Below API 17 getLayoutDirection is unavailable, so the method returns false there whatever
    // the locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
        isRightToLeft = true;
      else
        isRightToLeft = false;
    }

    return isRightToLeft;
  }

  /**
   * Checks the mobile network first and then Wi-Fi; it returns true only when one of them is in
   * the CONNECTED state. No other network types are checked, and any exception gives false.
   */
  public boolean isNetworkAvailable(final Context context) {
    boolean status = false;
    try {
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (netInfo != null
          && netInfo.getState() == android.net.NetworkInfo.State.CONNECTED) {
        status = true;
      } else {
        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netInfo != null
            && netInfo.getState() == android.net.NetworkInfo.State.CONNECTED)
          status = true;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      status = false;
    }
    return status;

  }

  /**
   * Recursively replaces each TextView's text with mLanguage.getText of its current text, and also
   * each EditText's hint. Buttons count because they are TextViews. A root that is not a ViewGroup
   * is left unchanged, and children of TextViews are not visited.
   */
  public void initLanguage(View rootView) {
    if (rootView != null && rootView instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
        View child = ((ViewGroup) rootView).getChildAt(i);
        if (child instanceof TextView) {

          TextView textView = (TextView) child;
          if (textView.getText() != null)
            textView.setText(mLanguage.getText(textView.getText().toString()));

          if (child instanceof EditText) {
            EditText editText = (EditText) child;
            if (editText.getHint() != null)
              editText.setHint(mLanguage.getText(editText.getHint().toString()));
          }
        } else if (child instanceof ViewGroup) {
          initLanguage((ViewGroup) child);
        }
      }
    }
  }

  /**
   * Toggle version of the search bar. Closing hides the custom view and the keyboard, restores the
   * search icon and shows tvTitle again. Opening does the same work as handleMenuSearch. Both
   * branches expect an action bar, a prepared mSearchAction and a tvTitle view.
   */
  public void handleMenuSearch_copy() {
    ActionBar action = getSupportActionBar();
    if (isSearchOpened) { //test if the search is open

      action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
      action.setDisplayShowTitleEnabled(false);

      //hides the keyboard
      InputMethodManager imm = (InputMethodManager) getSystemService(
          Context.INPUT_METHOD_SERVICE);
      // Uses the window token of the current etSearch, which was bound by the previous opening.
      imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

      //add the search icon in the action bar
      mSearchAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_search));
      findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
      isSearchOpened = false;
    } else { //open the search entry

      action.setDisplayShowCustomEnabled(true); //enable it to display a
      // custom view in the action bar.

      findViewById(R.id.tvTitle).setVisibility(View.GONE);

      // The toolbar is given as parent only to get layout params (attach is false); setCustomView
      // then attaches the view to the action bar.
      View searchView = LayoutInflater.from(this).inflate(R.layout.search_bar, mToolbar, false);
      initLanguage(searchView);
      action.setCustomView(searchView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//add the custom view to the action bar
      action.setDisplayShowTitleEnabled(false);
      // Every opening inflates a new bar, so etSearch and its listeners are new objects each time.
      etSearch = (AutoCompleteTextView) action.getCustomView().findViewById(R.id.edtSearch); //the text editor

      etSearch.setAdapter(mTotalSearchResultAdapter);
      etSearch.addTextChangedListener(new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Debounce: each edit posts a check 2000 ms later. For example, typing "a" then "ab"
        // quickly posts two checks; the first sees "ab" differs from "", records it and searches,
        // and the second sees the same text and does nothing.
        @Override
        public void afterTextChanged(final Editable editable) {
          //search two seconds after the text changed
          Handler h = new Handler();
          Runnable r = new Runnable(){
            @Override
            public void run(){
              //only search when the text differs from the last searched keys
              if(!mLastTotalSearchKeys.equals(etSearch.getText().toString())) {
                mLastTotalSearchKeys = editable.toString();
                doSearch(mLastTotalSearchKeys);
              }
            }
          };
          h.postDelayed(r, 2000);
        }
      });

      // The keyboard search action re-sends the last recorded keys rather than reading the box
      // directly, and it consumes only IME_ACTION_SEARCH.
      etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch(mLastTotalSearchKeys);
            return true;
          }
          return false;
        }
      });

      // Focus must be requested before showSoftInput, since that call acts on the focused editor.
      etSearch.requestFocus();

      //open the keyboard focused in the edtSearch
      InputMethodManager imm = (InputMethodManager) getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);

      //add the close icon
      mSearchAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));

      isSearchOpened = true;
    }
  }

  /**
   * Open-only version: builds the same bar, listeners and keyboard behaviour as the toggle's open
   * branch and sets isSearchOpened, but it has no close path.
   */
  public void handleMenuSearch() {
    ActionBar action = getSupportActionBar(); //get the actionbar

    action.setDisplayShowCustomEnabled(true); //enable it to display a
    // custom view in the action bar.

    findViewById(R.id.tvTitle).setVisibility(View.GONE);

    View searchView = LayoutInflater.from(this).inflate(R.layout.search_bar, mToolbar, false);
    initLanguage(searchView);
    action.setCustomView(searchView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//add the custom view to the action bar
    action.setDisplayShowTitleEnabled(false);
    etSearch = (AutoCompleteTextView) action.getCustomView().findViewById(R.id.edtSearch); //the text editor

    etSearch.setAdapter(mTotalSearchResultAdapter);
    etSearch.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(final Editable editable) {
        //search two seconds after the text changed
        Handler h = new Handler();
        Runnable r = new Runnable(){
          @Override
          public void run(){
            //only search when the text differs from the last searched keys
            if(!mLastTotalSearchKeys.equals(etSearch.getText().toString())) {
              mLastTotalSearchKeys = editable.toString();
              doSearch(mLastTotalSearchKeys);
            }
          }
        };
        h.postDelayed(r, 2000);
      }
    });

    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          doSearch(mLastTotalSearchKeys);
          return true;
        }
        return false;
      }
    });

    etSearch.requestFocus();

    //open the keyboard focused in the edtSearch
    InputMethodManager imm = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);

    //add the close icon
    mSearchAction.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));

    isSearchOpened = true;
  }

  /**
   * Checks run in order: network, the 15-second resend guard, an immediate-off expert, working
   * hours, call maintenance, then guest mode. The first failing check shows its own message and
   * stops. A null item is ignored. Free experts, with both prices at zero, are requested straight
   * away; others get a confirmation dialog first.
   */
  private void btnCallOnClick(User item) {
    if (item != null) {
      if (!isNetworkAvailable(this)) {
        ViewManager.getInstance().showMessage_notInternetAccessDialog(etSearch, mLanguage.getText("call"));
      } else if (m_isCallRequestAlreadySent()) {
        ViewManager.getInstance().showMessage_callRequestAlreadySent(etSearch);
      } else if (mExpertWorkingTimeController.isExpertImmediatelyOff(item)) {
        ViewManager.getInstance().showMessage_expertIsImmediatelyOff(this, item);
      } else if (!mExpertWorkingTimeController.isExpertInWorking(item)) {
        ViewManager.getInstance().showMessage_expertIsNotWorking(this, item);
      } else {
        // A new Maintenance is built here for the call check and is separate from the maintenance
        // field.
        Maintenance maintenance = new Maintenance(this, false);
        if(maintenance.isCall()){
          maintenance.showMaintenanceDialog();
        }else if (Social.getInstance(this).isGuestMode()) {
          // Guests are sent to login instead of placing a call.
          LoginActivity.startActivity(this);
        } else {
          if (item.getPrice() == 0 && item.getPricePerCall() == 0) {
            m_makeRequestForCall(item);
          } else {
            m_getCallRequestDialog(item);
          }
        }
      }
    }
  }

  /**
   * The message adds how long the user's credit lasts at this expert's per-minute price. Yes sends
   * the request and No cancels it.
   */
  private void m_getCallRequestDialog(final User item) {

    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
    alertDialog.setTitle("" + mLanguage.getText("user_dialog_title"));

    String maximumLengthToCallToExpert =  m_getMaximumLengthToCallToExpert(Social.getInstance(this).getCredit(), item.getPrice());
    alertDialog.setMessage(mLanguage.getText("user_dialog_message") + "\n\n" + maximumLengthToCallToExpert);

    alertDialog.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener()

    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        m_makeRequestForCall(item);
        alertDialog.dismiss();
      }
    });

    alertDialog.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener()

    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    alertDialog.show();
  }

  /**
   * Divides credit by the per-minute cost, using 1 when the cost is 0, and clamps negative results
   * to 0. Example: credit 150 at cost 2 gives 75 minutes, which is 60 or more, so it shows 1 hour
   * and 15 minutes. Credit 59 at cost 1 shows 59 minutes. Fractions are dropped by the int casts.
   */
  private String m_getMaximumLengthToCallToExpert(long credit, int costPerMin) {
    double maxLengthCallInMin = (double) credit / (costPerMin == 0 ? 1 : costPerMin);
    String rtValue;

    if (maxLengthCallInMin < 0)
      maxLengthCallInMin = 0;

    if (maxLengthCallInMin < 60) {
      // The format strings come from the language table and must accept one int for minutes, or
      // two ints for hours and minutes.
      String format = mLanguage.getText("format_max_call_length_in_min");
      rtValue = String.format(format, (int) maxLengthCallInMin);
    } else {
      String format = mLanguage.getText("format_max_call_length_in_hours");
      int hour = (int) (maxLengthCallInMin / 60);
      int min = (int) (maxLengthCallInMin % 60);
      rtValue = String.format(format, hour, min);
    }

    return rtValue;
  }

  private void m_makeRequestForCall(User item) {
    // The timestamp is set before the request goes out, so the resend guard blocks new taps for 15
    // seconds whatever the outcome.
    mNow = new Date().getTime();

    new CallRequestWebserviceOld(this).makeRequest(
        item.getUuid(),
        null,
        new CallRequestWebserviceOld.OnCallRequestListener() {
          // The service's error key is translated through mLanguage before it is shown.
          @Override
          public void onWebServiceError(String expertUuid, String errorKey) {
            Alert.with(BaseActivity.this)
                .enableSwipeToDismiss()
                .enableVibration()
                .setDuration(5000L)
                .enableProgress(true)
                .error(mLanguage.getText(errorKey));
          }

          @Override
          public void onSuccess() {
            if (mExpert != null) {
              CallWaitingActivity.startCallWaitingActivity(
                  BaseActivity.this,
                  mExpert.getProfileImageIDLinks(),
                  mExpert.getFullName(),
                  mExpert.getShortBio());

            } else {
              // When no expert is set, a message is shown in the layout's lyLoadingSnackBar view,
              // so the current layout is expected to contain it.
              ViewManager.getInstance().showMessage_callingToExpert(
                  findViewById(R.id.lyLoadingSnackBar),
                  R.id.tvSnackBarMessage,
                  "");
            }
          }

          @Override
          public void onFailRequest(Exception e) {
            Alert.with(BaseActivity.this)
                .enableSwipeToDismiss()
                .enableVibration()
                .setDuration(5000L)
                .enableProgress(true)
                .error(mLanguage.getText("connection_error_in_receiving_data"));
          }

          @Override
          public void onWebServiceErrorCreditIsNotEnough(String expertUUID, String errorKey) {
            // Handling for insufficient credit is left entirely to ViewManager's dialog.
            ViewManager.getInstance().showCreditIsNotEnoughDialog(BaseActivity.this, expertUUID, errorKey);
          }
        });

    // This success alert appears as soon as the request is dispatched, without waiting for any
    // callback.
    Alert.with(this)
        .enableSwipeToDismiss()
        .setBackgroundResource(R.drawable.ic_success)
        .enableVibration()
        .setDuration(9000L)
        .enableProgress(true)
        .success(
            mLanguage.getText("call_request_sent"),
            mLanguage.getText("connecting_to_expert"));
  }

  /**
   * True while fewer than CALL_REQUEST_TIME milliseconds have passed since mNow.
   */
  private boolean m_isCallRequestAlreadySent() {
    return
        (mNow + CALL_REQUEST_TIME) > new Date().getTime();
  }


  /**
   * Sends the keys to the total expert search and fills the shared adapter with the response.
   */
  protected void doSearch(String keys) {

    new ExpertProfileWebService(this).makeRequestForTotalExpertSearch(keys, getApplicationContext() ,
        etSearch,
        new ExpertProfileWebService.OnWebserviceTotalSearchResultListener() {
      @Override
      public void onReceiveResults(String keys, ArrayList<User> users) {
        //ignore results for keys that no longer match the search box
        if (keys.equals(etSearch.getText().toString())) {
          mTotalSearchResultAdapter.clear();

          // An empty result still clears the list and adds the adapter's not-found entry, but the
          // dropdown is not opened explicitly in that case.
          if(users.size() == 0) {
            mTotalSearchResultAdapter.showNotFountAnyUser();
          }else {
            mTotalSearchResultAdapter.addAll(users);
            etSearch.showDropDown();
          }
        }
      }

      @Override
      public void onFail(Exception e) {
        // Failures are only logged; the dropdown keeps its previous contents.
        e.printStackTrace();
      }
    });
  }

  /**
   * The lySearch view is optional. When the layout has it, the view is made visible and its clicks
   * go to onSearchClick.
   */
  protected void m_init_lySearch() {
    View searchView = findViewById(R.id.lySearch);
    if (searchView != null) {
      searchView.setVisibility(View.VISIBLE);
      searchView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onSearchClick();
        }
      });
    }
  }



}
