/*
 * Shows one expert's profile and lets the user call, message, request a callback, bookmark, share
 * or view the expert's calendar. onCreate finds the views, then gets the expert in one of four
 * ways: a passed User model, a deep link, an expert-number extra or a UUID extra. Every path ends
 * in m_init_ui_forExpertOf, which fills the views and starts the working-time and favorite
 * lookups. mExpert, mIsFavorite and mNow are shared by the click handlers and the web-service
 * callbacks. The static startActivity overloads build the launching Intent, and one of them
 * fetches the profile before opening the screen.
 */
package com.talmetec.teleyare.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.ExpertProfilePagerAdapter;
import com.talmetec.teleyare.classes.expert.CheckExpertIsFave;
import com.talmetec.teleyare.classes.expert.ToggleCustomerFaveExpert;
import com.talmetec.teleyare.components.ShowCaseView.CaseModel;
import com.talmetec.teleyare.components.ShowCaseView.ShowCaseView;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.expert.ExpertCallBackDialog;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.maintrance.Maintenance;
import com.talmetec.teleyare.views.ViewManager;
import com.x.caching.UltraBitmapDiskCacheDownloaderController;

import java.util.ArrayList;
import java.util.Date;

public class ExpertProfileActivity extends BaseActivity implements ExpertWorkingTimeController.CalendarListener {
	public static final String EXTRA_EXPERT = "EXTRA_EXPERT";
	public static final String EXTRA_EXPERT_NUMBER = "EXTRA_EXPERT_NUMBER";
	public static final String EXTRA_EXPERT_PHOTO_LINK = "EXTRA_EXPERT_PHOTO_LINK";
	public static final String EXTRA_EXPERT_UUID = "EXTRA_EXPERT_UUID";
	public final static String EXTRA_CAT_ID = "EXTRA_CAT_ID";
	/**
	 * Length of the window, in milliseconds, after a call request during which
	 * m_isCallRequestAlreadySent blocks another request: 15 × 1000 = 15000.
	 */
	protected static final long CALL_REQUEST_TIME = 15 * 1000;
	/**
	 * Transition name given to tvFullName in onCreate.
	 */
	protected static final String SHARED_ELEMENT_EXPERT_NAME = "UserActivity:expertName";
	protected static final String SHARED_ELEMENT_EXPERT_PHOTO = "UserActivity:expertPhoto";

	protected ListView listView;
	protected ViewGroup callCountBox;
	protected View lytCallRequest;
	protected View loadingView;

	protected TextView tvFullName;
	protected TextView tvShortBio;
	protected TextView tvTotalRate;
	protected TextView tvRegisterDate;
	protected TextView tvCall;
	protected TextView tvComments;
	protected TextView tvOldPrice;
	protected TextView tvPrice;
	protected TextView tvExpertCode;

	protected Button btnRequest;
	protected Button btnVideo;

	protected CircleButton btnCall;
	protected View btnCallback;
	protected View fabCallback;

	protected View btnMessage;
	protected View fabVideo;
	protected View fabMessage;
	protected Menu mMenu;

	protected RatingBar ratingBar;

	protected ImageView imgAvatarCircle;

	protected UltraBitmapDiskCacheDownloaderController mCacheURLController;
	/**
	 * The expert shown. It comes from the Intent or from a web-service response, and is replaced
	 * when a fuller profile arrives. Most handlers read it, so it is null until one of those
	 * sources supplies it.
	 */
	protected User mExpert;
	/**
	 * Time of the last call request in epoch milliseconds. It starts at 0, so no request counts as
	 * recent until m_makeRequestForCall sets it.
	 */
	protected long mNow = 0;
	/**
	 * Three states: null means the favorite lookup has not started, false means not a favorite or
	 * lookup pending, true means bookmarked.
	 */
	protected Boolean mIsFavorite = null;

	private ShowCaseView.Builder showCaseView;
	private Bitmap mExpertAvatar;
	private Context mContext;
	private String mCategoryId = null;
	protected View lyExpertInfoBar;

	private int catID = 0;

	protected ExpertWorkingTimeController mExpertWorkingTimeController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_profile);
		// May be null when the screen is opened by expert number, UUID or deep link; later code
		// branches on this.
		mExpert = (User) getIntent().getSerializableExtra(EXTRA_EXPERT);
		mContext = getApplicationContext();

		// Tabs need the model (comment count, hasProduct), so without one they are built only once
		// a profile arrives.
		if (mExpert != null)
			mInitTabs();

		mCacheURLController = UltraBitmapDiskCacheDownloaderController.getInstance(Social.getInstance(getApplicationContext()).getCacheDir().getPath());

		// Created before m_init_btnCall, because getStateOfExpertColor asks this controller for
		// the expert's state.
		mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
		// This activity receives onOnlineExpert and onOfflineExpert when the registered expert's
		// working state changes.
		mExpertWorkingTimeController.addOnCalendarListener(this);

		ratingBar = (RatingBar) findViewById(R.id.expertRatingBar);
		tvCall = (TextView) findViewById(R.id.tvCall);
		callCountBox = (ViewGroup) findViewById(R.id.callCountBox);
		tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);
		tvComments = (TextView) findViewById(R.id.tvComment);
		tvShortBio = (TextView) findViewById(R.id.tvExpertSummary);
		tvTotalRate = (TextView) findViewById(R.id.tvTotalRate);
		tvRegisterDate = (TextView) findViewById(R.id.tvRegisterDate);

		loadingView = findViewById(R.id.loadingView);
		// btnMessage and fabMessage must be found before m_init_btnMessage below, which sets their
		// listeners.
		btnMessage = findViewById(R.id.btnMessage);
		tvExpertCode = (TextView) findViewById(R.id.tvExpertCode);
		fabMessage = findViewById(R.id.fabMessage);
		lytCallRequest = findViewById(R.id.lytCallRequest);
		tvPrice = (TextView) findViewById(R.id.tvPrice);

		// The avatar is bound before the name and buttons. It loads here when the passed model or
		// the photo-link extra carries a link, and otherwise once the profile arrives.
		m_init_imgAvatar();

		// Found before m_loadExpertDataFromWebservice, which hides this view when no model was
		// passed.
		tvFullName = (TextView) findViewById(R.id.tvFullName);
		ViewCompat.setTransitionName(tvFullName, SHARED_ELEMENT_EXPERT_NAME);

		m_init_btnCall();
		m_init_btnMessage();
		m_init_btnCallback();

		initActionBar();
		checkForUpdate();
		// Runs last because every branch reads or hides views found above.
		m_loadExpertDataFromWebservice();
	}

	/**
	 * Opens the store page of the package that isSkypeClientInstalled checks, in a new task so any
	 * Context can start it.
	 */
	public void goToMarket(Context myContext) {
		Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(myIntent);
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which is turned into
	 * false.
	 */
	public boolean isSkypeClientInstalled(Context myContext) {
		PackageManager myPackageMgr = myContext.getPackageManager();
		try {
			myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return (false);
		}
		return (true);
	}
	private void videoCall() {
		// Targets one fixed account with video enabled, and setComponent forces the intent to that
		// app's main activity rather than a chooser.
		Uri skypeUri = Uri.parse("skype:sample.expert?call&video=true");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
		myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
		startActivity(myIntent);
	}
	
	/**
	 * Both the inline button and the floating button open the same callback dialog.
	 */
	private void m_init_btnCallback() {
		btnCallback = findViewById(R.id.btnCallback);
		fabCallback = findViewById(R.id.fabCallback);

		btnCallback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallBack();
			}
		});

		fabCallback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallBack();
			}
		});

	}

	private void m_init_btnCall() {
		btnCall = (CircleButton) findViewById(R.id.btnCall);
		btnRequest = (Button) findViewById(R.id.btnRequest);
		// The label shows the formatted price only when a model exists. The loaders call this
		// method again after a profile arrives so the label and colors are updated.
		if (mExpert != null)
			btnRequest.setText(mLanguage.getText("call") + " (" + ViewManager.getInstance().getFormattedExpertPrice(mLanguage, mExpert) + ")");
		btnRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnCallOnClick();
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCallOnClick();
			}
		});

		// Colors the call buttons from the expert's current state; skipped without a model because
		// the controller needs one.
		if (mExpert != null)
			getStateOfExpertColor(mExpert, btnCall);

	}

	protected void m_init_btnMessage() {
		btnMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_init_checkChatPermission();
			}
		});
		fabMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_init_checkChatPermission();
			}
		});

	}

	/**
	 * Builds three tabs, plus a fourth shop tab only when the expert has products. The adapter is
	 * given tabLayout.getTabCount(), so pages and tabs always match at 3 or 4.
	 */
	public void mInitTabs() {
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		tabLayout.addTab(tabLayout.newTab().setText(mLanguage.getText("about_me")));
		// The key's text gets "(%d)" appended and is filled with the comment count, e.g. 7
		// comments gives the label followed by "(7)".
		String comment = mLanguage.getText("comments") + "(" + "%d" + ")";
		tabLayout.addTab(tabLayout.newTab().setText(String.format(comment, mExpert.getCountComments())));
		tabLayout.addTab(tabLayout.newTab().setText(mLanguage.getText("answers")));
		if (mExpert.hasProduct()) {
			tabLayout.addTab(tabLayout.newTab().setText(mLanguage.getText("shop")));
		}
		changeTabsFont(tabLayout);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		final ExpertProfilePagerAdapter adapter = new ExpertProfilePagerAdapter
				(getSupportFragmentManager(), tabLayout.getTabCount(), mExpert);
		viewPager.setAdapter(adapter);
		// The page listener and the tab listener sync swipes and tab taps in both directions.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_expert_profile, menu);
		// Kept so later callbacks can change the favorite icon or its progress view; it stays null
		// until the menu is created.
		this.mMenu = menu;
		menu.findItem(R.id.action_help).setTitle(mLanguage.getText("help"));
		// Guests cannot bookmark, so the item is hidden. Otherwise the icon is set here only if
		// the favorite lookup already finished, and the lookup's callback sets it when it finishes
		// later.
		if (Social.getInstance(this).isGuestMode()) {
			menu.findItem(R.id.action_favorite).setVisible(false);
		} else if (mIsFavorite != null) {
			m_init_menu();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Every item, including unknown ones, is reported as handled by returning true.
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_help:
				m_init_showCaseView();
				break;
			case R.id.action_calendar:
				m_onActionCalendarClick();
				break;
			case R.id.action_share:
				m_onActionShareClick();
				break;
			case R.id.action_favorite:
				m_makeRequestForAddOrRemoveFromFavoriteList();
				break;
		}

		return true;
	}

	@Override
	public void onOnlineExpert(User expert) {
		// refresh the call button color for the expert shown on this page
		getStateOfExpertColor(mExpert, btnCall);
		ViewManager.getInstance().showMessage_startWorkingTimeOfExpert(btnCall);
	}

	@Override
	public void onOfflineExpert(User expert) {
		// refresh the call button color for the expert shown on this page
		getStateOfExpertColor(mExpert, btnCall);
		ViewManager.getInstance().showMessage_finishWorkingTimeOfExpert(btnCall);
	}

	/**
	 * Swaps the favorite item for a progress layout while a request runs. It does nothing before
	 * the menu exists.
	 */
	private void setActionProgressBarVisibility(boolean show) {
		if (mMenu != null) {
			if (show) {
				mMenu.findItem(R.id.action_favorite).setActionView(R.layout.action_layout_progress);
			} else {
				mMenu.findItem(R.id.action_favorite).setActionView(null);
			}
		}
	}

	private void btnCallOnClick() {
		// Checks run in this order, and the first one that applies shows its message and stops: no
		// network, a request in the last 15 s, expert switched off, expert outside working time.
		// After those come maintenance and guest mode, which opens login.
		if (mExpert == null) return;
		if (!isNetworkAvailable(ExpertProfileActivity.this))
			ViewManager.getInstance().showMessage_notInternetAccessDialog(btnCall, mLanguage.getText("call"));
		else if (m_isCallRequestAlreadySent()) {
			ViewManager.getInstance().showMessage_callRequestAlreadySent(btnCall);
		} else if (mExpertWorkingTimeController.isExpertImmediatelyOff(mExpert)) {
			ViewManager.getInstance().showMessage_expertIsImmediatelyOff(ExpertProfileActivity.this, mExpert);
		} else if (!mExpertWorkingTimeController.isExpertInWorking(mExpert)) {
			ViewManager.getInstance().showMessage_expertIsNotWorking(ExpertProfileActivity.this, mExpert);
		} else {
			Maintenance maintenance = new Maintenance(ExpertProfileActivity.this);
			if (maintenance.isCall()) {
				maintenance.showMaintenanceDialog();
			} else if (Social.getInstance(ExpertProfileActivity.this).isGuestMode()) {
				LoginActivity.startActivity(ExpertProfileActivity.this);
			} else if (mExpert.getPrice() == 0 && mExpert.getPricePerCall() == 0) {
				m_makeRequestForCall();
			} else {
				m_getCallRequestDialog();
			}
		}
	}

	private void m_getCallRequestDialog() {
		// The title key comes from m_getCallTitleDialog so a subclass can change it. The message
		// ends with the maximum call length computed from the user's credit and the expert's
		// price.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ExpertProfileActivity.this);
		alertDialog.setTitle("" + mLanguage.getText(m_getCallTitleDialog()));
		long balance = Social.getInstance(getBaseContext()).getCredit();
		String App_message = m_getMaximumLengthToCallToExpert(balance, mExpert.getPrice());

		alertDialog.setMessage(mLanguage.getText("user_dialog_message") + "\n\n" + App_message);
		alertDialog.setPositiveButton(mLanguage.getText("yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_makeRequestForCall();
						alertDialog.dismiss();
					}
				});
		alertDialog.setNegativeButton(mLanguage.getText("no"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	protected String m_getCallTitleDialog() {
		return "user_dialog_title";
	}

	/**
	 * Callers set mIsFavorite before calling this, because the conditional unboxes it and a null
	 * would throw.
	 */
	private void m_init_menu() {
		if (mMenu != null)
			mMenu.findItem(R.id.action_favorite).setIcon(mIsFavorite ? R.drawable.ic_bookmark_dark_24dp : R.drawable.ic_bookmark_border_dark_24dp);
	}

	/**
	 * Divides credit by the price to get whole minutes, using 1 as divisor when the price is 0 so
	 * there is no division by zero. Example: credit 500, price 20 gives 25 minutes and the minute
	 * format with 25. Credit 1500, price 20 gives 75 minutes, which is 60 or more, so the hour
	 * format gets 1 hour and 75 % 60 = 15 minutes. Negative credit gives 0 minutes.
	 */
	private String m_getMaximumLengthToCallToExpert(long credit, int callPrice) {

		double callMinutes = (double) credit / (callPrice == 0 ? 1 : callPrice);

		if (callMinutes < 0) callMinutes = 0;
		if (callMinutes < 60) {
			String format = mLanguage.getText("format_max_call_length_in_min");
			return String.format(format,(int)callMinutes);
		} else {
			String format = mLanguage.getText("format_max_call_length_in_hours");
			int hour = (int) (callMinutes / 60);
			int min = (int) (callMinutes % 60);
			return String.format(format,hour, min);
		}
	}

	private void m_init_checkChatPermission() {
		// The permission arrives as a string. "true" opens the chat and "false" explains why chat
		// is not allowed; any other value does nothing.
		if (mExpert.hasChatPermission().equals("true")) {
			MessageActivity.startActivity(this, mExpert);

		} else if (mExpert.hasChatPermission().equals("false")) {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ExpertProfileActivity.this);
			alertDialog.setTitle("" + mLanguage.getText("start_conversation"));
			alertDialog.setMessage(mLanguage.getText("chat_dialog_permission"));
			alertDialog.setPositiveButton(mLanguage.getText("ok"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
			alertDialog.show();
		}

	}

	private void m_init_imgAvatar() {
		imgAvatarCircle = (ImageView) findViewById(R.id.imgAvatarCircle);

		View.OnClickListener onAvatarClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
		imgAvatarCircle.setOnClickListener(onAvatarClick);
		// Prefers the model's image link, then the photo-link extra sent by the startActivity
		// overloads. With neither, the avatar waits for m_init_ui_forExpertOf.
		if (mExpert != null && mExpert.getProfileImageIDLinks() != null) {
			m_init_expertPhotoUI(mExpert.getProfileImageIDLinks());
		} else if (getIntent().getStringExtra(EXTRA_EXPERT_PHOTO_LINK) != null) {
			m_init_expertPhotoUI(getIntent().getStringExtra(EXTRA_EXPERT_PHOTO_LINK));
		}
	}

	/**
	 * Fills every profile view from expert and makes it the current mExpert. It can run twice for
	 * one screen: once with a partial passed model and again with the fetched full profile.
	 */
	protected void m_init_ui_forExpertOf(User expert) {
		loadingView.setVisibility(View.GONE);
		tvFullName.setVisibility(View.VISIBLE);
		tvShortBio.setVisibility(View.VISIBLE);
		mToolbar.setVisibility(View.VISIBLE);
		mExpert = expert;
		if (expert.getProfileImageIDLinks() != null)
			m_init_expertPhotoUI(expert.getProfileImageIDLinks());
		tvCall.setText(ViewManager.getInstance().getFormattedTextOfCallCount(mLanguage, expert.getCountCalls()));
		tvFullName.setText(expert.getFullName());
		tvShortBio.setText(expert.getShortBio());
		// The call-count box is shown only when the model reports a call count.
		if (mExpert.isHasCallCount())
			callCountBox.setVisibility(View.VISIBLE);
		else
			callCountBox.setVisibility(View.GONE);

		// A nonzero old price is shown struck through in red next to the current price.
		if (expert.getOldPrice() != 0) {
			tvOldPrice.setText(String.format(mLanguage.getText("format_oldprice_expertprofile"), expert.getOldPrice()));
			tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tvOldPrice.setTextColor(Color.RED);
		}
		if (expert.getRegisterDate() != null) {
			// The register date is passed through Helper.ConvertLatinNumberToPesian1 and then
			// through mLanguage.getText before it is shown.
			tvRegisterDate.setText(String.format(mLanguage.getText(Helper.ConvertLatinNumberToPesian1(expert.getRegisterDate()))));
		}
		tvExpertCode.setText(String.format(Language.getInstance(getApplicationContext()).getText("format_expert_code"), expert.getExpertNumber()));

		// An average of 0 is treated as not rated yet; otherwise the average is shown with one
		// decimal against a fixed scale of 5.
		if (expert.getAverageRate() == 0) {
			tvTotalRate.setText(mLanguage.getText("without_rate"));
		} else {
			tvTotalRate.setText(String.format("%.1f  از %d", expert.getAverageRate(), 5));
		}
		tvPrice.setText(ViewManager.getInstance().getFormattedExpertPrice(mLanguage, expert));

		// The help tour runs automatically only the first time any profile is shown on this
		// install.
		if (m_isFirstShowingUserProfile()) {
			m_init_showCaseView();
		}

		// Registering with the controller is what later triggers onOnlineExpert and
		// onOfflineExpert for this expert.
		mExpertWorkingTimeController.registerExpertForOnlineOfflineStates(expert);

		// The favorite lookup runs only for signed-in users, and its null guard keeps a second
		// call from repeating the request.
		if (!Social.getInstance(ExpertProfileActivity.this).isGuestMode())
			m_makeRequestForGetFavoriteStateOfExpert(expert.getUuid());

		findViewById(R.id.lyRoot).setVisibility(View.VISIBLE);
	}

	private void m_init_expertPhotoUI(String userPhotoLink) {
		// The default avatar is shown while loading and on error, and the image is cropped to a
		// circle before it is placed in imgAvatarCircle.
		ImageDownloader.with(getApplicationContext())
				.url(userPhotoLink)
				.placeholder(R.drawable.ic_def_avatar_male)
				.error(R.drawable.ic_def_avatar_male)
				.circleBitmap()
				.into(imgAvatarCircle)
				.start();
	}

	protected void onCallBack() {
		final ExpertCallBackDialog.Builder expertCallBackDialog = new ExpertCallBackDialog.Builder(ExpertProfileActivity.this);
		expertCallBackDialog.setTitle(Language.getInstance(getApplicationContext()).getText("request_call_back"));
		expertCallBackDialog.setMessage(Language.getInstance(getApplicationContext()).getText("request_call_back_message"));
		expertCallBackDialog.setCancelable(true);
		// Requires mExpert; the callback button is active even while a profile is still loading.
		expertCallBackDialog.setExpertNum(mExpert.getExpertNumber());
		expertCallBackDialog.setExpertUUID(mExpert.getUuid());

		// The category ID is read from EXTRA_CAT_ID on each open and stored in catID, defaulting
		// to 0 when absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			catID = bundle.getInt(EXTRA_CAT_ID, 0);
		}
		expertCallBackDialog.setCatID(catID);

		expertCallBackDialog.setInputHint(Language.getInstance(getApplicationContext()).getText("request_hint_input_message"), 12);
		expertCallBackDialog.setInputTitle(Language.getInstance(getApplicationContext()).getText("request_title_input_message"));

		// The maximum-call-time spinner offers five choices, 10 to 50 minutes, each formatted
		// through the minute_%d key.
		ArrayList<String> strings = new ArrayList<String>();
		strings.add(String.format(Language.getInstance(getApplicationContext()).getText("minute_%d"), 10));
		strings.add(String.format(Language.getInstance(getApplicationContext()).getText("minute_%d"), 20));
		strings.add(String.format(Language.getInstance(getApplicationContext()).getText("minute_%d"), 30));
		strings.add(String.format(Language.getInstance(getApplicationContext()).getText("minute_%d"), 40));
		strings.add(String.format(Language.getInstance(getApplicationContext()).getText("minute_%d"), 50));

		ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<String>(ExpertProfileActivity.this, android.R.layout.simple_spinner_item, strings);
		expertCallBackDialog.setSpinner(Language.getInstance(getApplicationContext()).getText("maximum_call_time"), categoriesAdapter);

		expertCallBackDialog.setSendButton(Language.getInstance(getApplicationContext()).getText("send_request"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		expertCallBackDialog.setCancelButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		expertCallBackDialog.show();

	}

	private void getStateOfExpertColor(User expert, CircleButton fab) {// رنگ دکمه تماس را بر اساس وضعیت فعلی اکسپرت تعیین میکند
		// Case 0 recolors only the circle button, while the other handled states also restyle
		// btnRequest. Any state value other than 0, 1, 2 or 4 leaves both colors unchanged.
		switch (mExpertWorkingTimeController.getStateOfExpert(expert)) {
			case 0:
				fab.setColor(getResources().getColor(R.color.button_call_new));
				break;
			case 1:
				fab.setColor(getResources().getColor(R.color.offlineState));
				btnRequest.setBackgroundColor(getResources().getColor(R.color.offlineState));
				btnRequest.setTextColor(getResources().getColor(R.color.offlineTextState));
				break;
			case 2:
				fab.setColor(getResources().getColor(R.color.busyState));
				btnRequest.setBackgroundColor(getResources().getColor(R.color.busyState));
				break;
			case 4:
				fab.setColor(getResources().getColor(R.color.offDayState));
				btnRequest.setBackgroundColor(getResources().getColor(R.color.offDayState));
				btnRequest.setTextColor(getResources().getColor(R.color.offlineTextState));
				break;
		}
	}

	private void m_onActionCalendarClick() {
		if (mExpert != null)
			CalendarActivity.startActivity(ExpertProfileActivity.this, mExpert);
	}

	protected void m_init_showCaseView() {
		// Posted to btnCall so the tour is built after layout, when the target views have
		// positions. Any exception, such as a menu item view not yet present, is printed and the
		// tour is skipped.
		btnCall.post(new Runnable() {
			@Override
			public void run() {

				try {

					ArrayList<CaseModel> caseModels = new ArrayList<>();
					// Each step pairs a title and help text with a string ID and a target view;
					// btnRequest is the target of both the first and last steps.
					caseModels.add(new CaseModel(mLanguage.getText("call"), mLanguage.getText("call_button_help"), "ExpertCase-0", btnRequest));
					caseModels.add(new CaseModel(mLanguage.getText("message"), mLanguage.getText("message_button_help"), "MainTab-1", btnMessage));
					caseModels.add(new CaseModel(mLanguage.getText("request_call_back"), mLanguage.getText("callback_button_help"), "MainTab-2", btnCallback));
					caseModels.add(new CaseModel(mLanguage.getText("calendar"), mLanguage.getText("calendar_button_help"), "MainTab-3", findViewById(R.id.action_calendar)));
					caseModels.add(new CaseModel(mLanguage.getText("favorite"), mLanguage.getText("favorite_button_help"), "MainTab-4", findViewById(R.id.action_favorite)));
					caseModels.add(new CaseModel(mLanguage.getText("expert_price"), mLanguage.getText("price_content_help"), "MainTab-6", btnRequest));

					showCaseView = new ShowCaseView.Builder(ExpertProfileActivity.this).setRetryMode(true).show(caseModels);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the flag defaulting to true and writes false at once with apply(), so only the first
	 * call ever returns true.
	 */
	private boolean m_isFirstShowingUserProfile() {
		boolean isFirstTime;
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String IS_FIRST_RUN_OF_USER_PROFILE = "isFirstRunOfUserProfile";
		if (sharedpreferences.getBoolean(IS_FIRST_RUN_OF_USER_PROFILE, true)) {
			isFirstTime = true;
			sharedpreferences.edit().putBoolean(IS_FIRST_RUN_OF_USER_PROFILE, false).apply();
		} else {
			isFirstTime = false;
		}
		return isFirstTime;
	}

	/**
	 * Chooses the source of the expert in this order: passed model, a VIEW intent (deep link), the
	 * expert-number extra, the UUID extra. If none applies, the not-found dialog closes the
	 * screen.
	 */
	private void m_loadExpertDataFromWebservice() {
		Bundle extras = getIntent().getExtras();
		if (mExpert != null) {
			m_loadExpertProfile_byExpertModel(mExpert);
		} else {
			// Without a model, the name, bio and toolbar stay hidden until m_init_ui_forExpertOf
			// shows them.
			if (lyExpertInfoBar != null)
				lyExpertInfoBar.setVisibility(View.GONE);
			tvFullName.setVisibility(View.GONE);
			tvShortBio.setVisibility(View.GONE);
			mToolbar.setVisibility(View.GONE);
			if (m_isExtraWebLink()) {
				Intent intent = getIntent();
				// For a deep link the expert number is taken from the expertNum query parameter of
				// the Intent's data URI.
				String expertNumber = intent.getData()
						.getQueryParameter("expertNum");
				m_loadExpertProfile_byExpertNumber(expertNumber);
			} else if (m_isExtraExpertNumber(extras)) {
				String expertNumberExtra = extras.getString(EXTRA_EXPERT_NUMBER);
				m_loadExpertProfile_byExpertNumber(expertNumberExtra);
			} else if (m_isExtraUuid(extras)) {
				// The UUID lookup also sends the category ID, defaulting to 0, and keeps it in
				// catID for the callback dialog.
				catID = extras.getInt(EXTRA_CAT_ID, 0);
				String expertUUID = extras.getString(EXTRA_EXPERT_UUID, "");
				m_loadExpertProfile_byExpertUuid(expertUUID, catID);
			} else {
				m_showNotFoundExpertMessage();
			}
		}
	}

	private void m_loadExpertProfile_byExpertUuid(String expertUUID, int catID) {

		ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(this);
		expertProfileWebService.makeRequestForExpertProfile(catID, expertUUID, new ExpertProfileWebService.OnWebServiceExpertListener() {
			@Override
			public void onReceiveUserProfile(User expertModel) {
				// Tabs and the call button were skipped in onCreate for lack of a model, so they
				// are built here before the UI is filled.
				mExpert = expertModel;
				mInitTabs();
				m_init_btnCall();
				m_init_ui_forExpertOf(mExpert);
				// Closes any please-wait dialog left by the caller.
				ViewManager.getInstance().hidePleaseWaitDialog();
			}

			@Override
			public void onNotFoundExpert() {
				m_showNotFoundExpertMessage();
			}

			@Override
			public void onFail(Exception e) {
				// On failure the spinner is removed and a timeout message shown, leaving the
				// profile views hidden.
				loadingView.setVisibility(View.GONE);
				ViewManager.getInstance().showMessageErrorForTimeout(loadingView);
			}
		});

	}

	private void m_loadExpertProfile_byExpertNumber(String expertNumber) {
		ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(getApplicationContext());
		ExpertProfileWebService.OnWebServiceExpertListener onWebServiceExpertListener = new ExpertProfileWebService.OnWebServiceExpertListener() {
			@Override
			public void onReceiveUserProfile(User expert) {
				// Same sequence as the UUID path, but without closing a please-wait dialog.
				mExpert = expert;
				mInitTabs();
				m_init_btnCall();
				m_init_ui_forExpertOf(mExpert);
			}

			@Override
			public void onNotFoundExpert() {
				m_showNotFoundExpertMessage();
			}

			@Override
			public void onFail(Exception e) {
				loadingView.setVisibility(View.GONE);
				ViewManager.getInstance().showMessageErrorForTimeout(loadingView);
			}
		};
		expertProfileWebService.makeRequestForExpertProfile(expertNumber, onWebServiceExpertListener);
	}

	private void m_loadExpertProfile_byExpertModel(User expert) {
		// The passed model is drawn at once. If it lacks features, the profile is fetched by
		// category and UUID and the UI is drawn again over it.
		loadingView.setVisibility(View.GONE);
		m_init_ui_forExpertOf(expert);
		if (expert.getFeatures().size() == 0) // مدل اکسپرت ناقص است؛ پروفایل کامل از سرور گرفته میشود
		{
			ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(getApplication());
			expertProfileWebService.makeRequestForExpertProfile(expert.getCategoryID(), expert.getUuid(), new ExpertProfileWebService.OnWebServiceExpertListener() {
				@Override
				public void onReceiveUserProfile(User expertModel) {
					mExpert = expertModel;
					m_init_ui_forExpertOf(mExpert);
					ViewManager.getInstance().hidePleaseWaitDialog();
				}

				@Override
				public void onNotFoundExpert() {
				}

				@Override
				public void onFail(Exception e) {

				}
			});

		}
	}

	private void m_showNotFoundExpertMessage() {
		// Confirming the dialog finishes the activity, because nothing can be shown without an
		// expert.
		ViewManager.getInstance().showNotFoundExpertDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
	}

	private boolean m_isExtraExpertNumber(Bundle extras) {
		String expertNumberExtra = extras.getString(EXTRA_EXPERT_NUMBER);
		return expertNumberExtra != null;
	}

	private boolean m_isExtraWebLink() {
		// Any VIEW intent is treated as a deep link, whatever its extras.
		return Intent.ACTION_VIEW.equals(getIntent().getAction());
	}

	private boolean m_isExtraUuid(Bundle extras) {
		return extras.getString(EXTRA_EXPERT_UUID) != null;
	}

	private void m_makeRequestForGetFavoriteStateOfExpert(String expertUUID) {
		// Setting false before sending marks the lookup as started, so repeated UI refreshes send
		// it only once. The progress view is cleared only on success.
		if (mIsFavorite == null) {
			mIsFavorite = false;
			setActionProgressBarVisibility(true);
			CheckExpertIsFave checkExpertIsFave = new CheckExpertIsFave(this);
			checkExpertIsFave.sendRequest(expertUUID, Social.getInstance(getBaseContext()).getUserUuid(), new CheckExpertIsFave.Listener() {
				@Override
				public void onSuccess(CheckExpertIsFave.CheckfavoriteModel state) {
					setActionProgressBarVisibility(false);
					mIsFavorite = state.isState();
					m_init_menu();
				}

				@Override
				public void onError(String error) {

				}

				@Override
				public void onFail(Throwable t) {

				}
			});
		}
	}

	private void m_makeRequestForCall() {
		// The timestamp is taken before sending, so the 15 s block starts even if the request
		// later fails.
		mNow = new Date().getTime();
		CallRequestWebserviceOld callRequestWebservice_old = new CallRequestWebserviceOld(getBaseContext());
		// The category ID is sent as a string. The response picks one of four outcomes: error text
		// from a key, success that opens the call-waiting screen, connection failure, or a
		// not-enough-credit dialog.
		callRequestWebservice_old.makeRequest(mExpert.getUuid(), mExpert.getCategoryID() + "", new CallRequestWebserviceOld.OnCallRequestListener() {

			@Override
			public void onWebServiceError(String expertUuid, String errorKey) {
				Alert.with(ExpertProfileActivity.this)
						.enableSwipeToDismiss()
						.enableVibration()
						.setDuration(5000)
						.enableProgress(true)
						.error(mLanguage.getText(errorKey));
			}

			@Override
			public void onSuccess() {
				if (mExpert != null) {
					CallWaitingActivity.startCallWaitingActivity(ExpertProfileActivity.this, mExpert.getProfileImageIDLinks(), mExpert.getFullName(), mExpert.getShortBio());
				} else {
					ViewManager.getInstance().showMessage_callingToExpert(findViewById(R.id.lyLoadingSnackBar), R.id.tvSnackBarMessage, "");
				}
			}

			@Override
			public void onFailRequest(Exception exception) {
				Alert.with(ExpertProfileActivity.this)
						.enableSwipeToDismiss()
						.enableVibration()
						.setDuration(5000)
						.enableProgress(true)
						.error(mLanguage.getText("connection_error_in_receiving_data"));

			}

			@Override
			public void onWebServiceErrorCreditIsNotEnough(String expertUuid, String errorKey) {
				ViewManager.getInstance().showCreditIsNotEnoughDialog(ExpertProfileActivity.this, expertUuid, errorKey);
			}
		});
		// The success alert is shown as soon as the request is sent, without waiting for a
		// response.
		Alert.with(this)
				.enableSwipeToDismiss()
				.setBackgroundResource(R.drawable.ic_success)
				.enableVibration()
				.setDuration(9000)
				.enableProgress(true)
				.success(mLanguage.getText("call_request_sent"), mLanguage.getText("connecting_to_expert"));
	}

	private void m_makeRequestForAddOrRemoveFromFavoriteList() {
		setActionProgressBarVisibility(true);
		ToggleCustomerFaveExpert toggleCustomerFaveExpert = new ToggleCustomerFaveExpert(this);
		// The server decides whether this adds or removes the bookmark, and the icon and toast
		// follow the returned outcome. On error a snackbar shows the error key's text; on failure
		// only the progress view is cleared.
		toggleCustomerFaveExpert.sendRequest(mExpert.getUuid(), Social.getInstance(getBaseContext()).getUserUuid(), new ToggleCustomerFaveExpert.Listener() {
			@Override
			public void onFaved() {
				setActionProgressBarVisibility(false);
				mMenu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_bookmark_dark_24dp);
				Toast.makeText(getBaseContext(), mLanguage.getText(m_getAddToFavoriteExpertText()), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUnFaved() {
				setActionProgressBarVisibility(false);
				mMenu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_bookmark_border_dark_24dp);
				Toast.makeText(getBaseContext(), mLanguage.getText(m_getRemoveFromFavoriteText()), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String error) {
				setActionProgressBarVisibility(false);
				ViewManager.getInstance().showSnack(btnCall, mLanguage.getText(error));
			}

			@Override
			public void onFail(Throwable t) {
				setActionProgressBarVisibility(false);
			}
		});
	}

	private boolean m_isCallRequestAlreadySent() {
		// True while less than 15 s have passed since mNow. Example: request at 100000 and a click
		// at 110000 gives 115000 > 110000, so the click is blocked; at 116000 it is allowed. With
		// mNow 0 it is always false.
		return mNow + CALL_REQUEST_TIME > new Date().getTime();
	}

	protected void m_onActionShareClick() {
		ViewManager.getInstance().shareExpert(this, mExpert);
	}

	protected String m_getRemoveFromFavoriteText() {
		return "remove_expert_from_favorite";
	}

	protected String m_getAddToFavoriteExpertText() {
		return "add_expert_to_favorite";
	}


	/**
	 * Picks TelefunProfileActivity when isTeleFun is set, otherwise this class. The photo link,
	 * model and number are added as extras only when non-null, so the receiving loader sees only
	 * the sources the caller actually had.
	 */
	private static void startActivity(BaseActivity activity, View imgExpertPhoto, View tvExpertFullName, User expert, String expertNumber, boolean isTeleFun, String expertPhotoLink) {
		Class<?> cls;
		if (isTeleFun) {
			cls = TelefunProfileActivity.class;
		} else {
			cls = ExpertProfileActivity.class;
		}
		Intent intent = new Intent(activity, cls);

		if (expertPhotoLink != null) {
			intent.putExtra(EXTRA_EXPERT_PHOTO_LINK, expertPhotoLink);
		}
		if (expert != null)
			intent.putExtra(EXTRA_EXPERT, expert);
		if (expertNumber != null) {
			intent.putExtra(EXTRA_EXPERT_NUMBER, expertNumber);
		}

		activity.startActivity(intent);
	}

	public static void startActivity(BaseActivity activity, View imgExpertPhoto, View tvExpertFullName, User expert) {
		// The profile class is chosen from the model's own isTeleFun flag.
		startActivity(activity, imgExpertPhoto, tvExpertFullName, expert, null, expert.isTeleFun(), null);
	}

	public static void startActivity(BaseActivity activity, View imgExpertPhoto, String expertNumber, boolean isTeleFun, String expertPhotoLink) {
		startActivity(activity, imgExpertPhoto, null, null, expertNumber, isTeleFun, expertPhotoLink);

	}

	public static void startActivity(BaseActivity activity, View imgExpertPhoto, String expertNumber) {
		// Delegates to the fetching overload with no callback.
		startActivity(activity, imgExpertPhoto, expertNumber, null);
	}

	/**
	 * Shows a cancelable wait dialog and fetches the profile by number before opening the screen,
	 * so the new screen receives a full model.
	 */
	public static void startActivity(BaseActivity activity, View imgExpertPhoto, String expertNumber, Runnable onStartActivity) {
		final ProgressDialog pleaseWaitDialog = ViewManager.getInstance().showPleaseWaitDialog(activity);
		pleaseWaitDialog.setCancelable(true);
		ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(activity);
		ExpertProfileWebService.OnWebServiceExpertListener onWebServiceExpertListener = new ExpertProfileWebService.OnWebServiceExpertListener() {
			@Override
			public void onReceiveUserProfile(User expertModel) {
				// If the user cancelled the wait dialog, the response is ignored, the screen is
				// not opened and onStartActivity is not run.
				if (!pleaseWaitDialog.isShowing()) return;
				ViewManager.getInstance().hidePleaseWaitDialog();
				if (onStartActivity != null) {
					onStartActivity.run();
				}
				ExpertProfileActivity.startActivity(activity, imgExpertPhoto, null, expertModel, null, expertModel.isTeleFun(), null);
			}

			@Override
			public void onNotFoundExpert() {
				// On not found or failure, the callback still runs before the dialog is closed and
				// the message shown.
				if (onStartActivity != null) {
					onStartActivity.run();
				}
				ViewManager.getInstance().hidePleaseWaitDialog();
				ViewManager.getInstance().showNotFoundExpertDialog(activity, null);
			}

			@Override
			public void onFail(Exception e) {
				if (onStartActivity != null) {
					onStartActivity.run();
				}
				ViewManager.getInstance().hidePleaseWaitDialog();
				ViewManager.getInstance().showMessageErrorForTimeout(activity.findViewById(android.R.id.content));
			}
		};
		expertProfileWebService.makeRequestForExpertProfile(expertNumber, onWebServiceExpertListener);
		// Logged after the request is issued, so this line does not wait for the response.
		Log.i("expertCodeNumber", expertNumber);

	}
}
