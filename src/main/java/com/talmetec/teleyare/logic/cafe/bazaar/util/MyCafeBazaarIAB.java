package com.talmetec.teleyare.logic.cafe.bazaar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talmetec.teleyare.R;

/**
 * Wraps IabHelper for the Cafe Bazaar billing flow and reports every outcome through
 * MyCafeBazaarIABListener. Setup starts in the constructor and is asynchronous, so purchase and
 * consume calls rely on it having already succeeded.
 */
public class MyCafeBazaarIAB {
	private static final String TAG = "TrivialDrive";
	public static final int REQUEST_CODE_FOR_ACTIVITY_IAB = 10001;

	// does the user have the premium upgrade?
	private boolean mIsPremium = false;

	// does the user have an active subscription to the infinite gas plan?
	private boolean mSubscribedToInfiniteCredit = false;

	// test SKU for credit on Cafe Bazaar
	private static final String SKU_CREDIT_TEST = "credit_100";

	// credit SKUs on Cafe Bazaar
	private static final String SKU_CREDIT_10000 = "credit_10000";
	private static final String SKU_CREDIT_20000 = "credit_20000";
	private static final String SKU_CREDIT_50000 = "credit_30000";

	// SKU for the subscription
	private static final String SKU_INFINITE_CREDIT = "infinite_credit";
	
	// SKU for the premium feature
	private static final String SKU_PREMIUM = "premium";

	// The helper object
	private IabHelper mHelper;

	/**
	 * Created once in the constructor and reused for every purchase, consume and inventory query.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

	private final MyCafeBazaarIABListener mMyCafeBazaarIABListener;
	private static final int MAX_CREDIT = Integer.MAX_VALUE;
	private final Context mContext;
	private int mCredit;

	public MyCafeBazaarIAB(Context context, MyCafeBazaarIABListener myCafeBazaarIABListener) {
		mContext = context;
		mMyCafeBazaarIABListener = myCafeBazaarIABListener;
		mPurchaseFinishedListener = m_getPurchaseFinishedListener();
		mConsumeFinishedListener = m_getOnConsumeFinishedListener();
		mGotInventoryListener = m_getQueryInventoryFinishedListener();

		// runs once the helper setup has succeeded
		m_startSetup(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Buy gas button ed.");
				// The inventory query started just before never sets this flag; only a finished
				// subscription purchase does.
				if (mSubscribedToInfiniteCredit) {
					complain("No need! You're subscribed to infinite gas. Isn't that awesome?");
				} else {
					// Turns on the wait state; the inventory, consume and error callbacks turn it
					// off.
					mMyCafeBazaarIABListener.onPleaseWait(true);
					Log.d(TAG, "Launching purchase flow for gas.");
				}
			}
		});
	}

	private void m_startSetup(final Runnable onSetupOK) {
		String base64EncodedPublicKey = mContext.getString(R.string.cafe_bazaar_base64_key);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// Failure is reported before the disposal check, so onSetupError can still fire
				// after onDestroy.
				if (!result.isSuccess()) {
					mMyCafeBazaarIABListener.onSetupError(result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of
				// stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// The query is asynchronous, so onSetupOK normally runs before its result arrives
				// and the wait state it sets is then cleared by the inventory callback.
				mHelper.queryInventoryAsync(mGotInventoryListener);
				onSetupOK.run();
			}
		});
	}

	/**
	 * Every purchase shares one request code, so results are told apart by SKU, not by code. The
	 * payload sent here must match the string resource that verifyDeveloperPayload checks for the
	 * same SKU.
	 */
	public void buyCredit_Credit_100T(Activity activity) {
		String payload = mContext.getString(R.string.payload_credit_test);
		mHelper.launchPurchaseFlow(activity, SKU_CREDIT_TEST, REQUEST_CODE_FOR_ACTIVITY_IAB, mPurchaseFinishedListener, payload);
	}

	public void buyCredit_10000T(Activity activity) {
		String payload = mContext.getString(R.string.payload_credit_10000);
		mHelper.launchPurchaseFlow(activity, SKU_CREDIT_10000, REQUEST_CODE_FOR_ACTIVITY_IAB, mPurchaseFinishedListener, payload);
	}

	public void zzzbuyCredit_20000T(Activity activity) {
		String payload = mContext.getString(R.string.payload_credit_20000);
		mHelper.launchPurchaseFlow(activity, SKU_CREDIT_20000, REQUEST_CODE_FOR_ACTIVITY_IAB, mPurchaseFinishedListener, payload);
	}

	public void zzzzbuyCredit_50000T(Activity activity) {
		String payload = mContext.getString(R.string.payload_credit_50000);
		mHelper.launchPurchaseFlow(activity, SKU_CREDIT_50000, REQUEST_CODE_FOR_ACTIVITY_IAB, mPurchaseFinishedListener, payload);
	}

	public void zzzupgradeApp(Activity activity) {
		Log.d(TAG, "Upgrade button ed; launching purchase flow for upgrade.");
		mMyCafeBazaarIABListener.onPleaseWait(true);

		String payload = "";

		mHelper.launchPurchaseFlow(activity, SKU_PREMIUM, REQUEST_CODE_FOR_ACTIVITY_IAB, mPurchaseFinishedListener, payload);
	}

	public void zzzbuyInfiniteGas(Activity activity) {
		// On devices without subscription support a dialog is shown and no purchase flow starts.
		if (!mHelper.subscriptionsSupported()) {
			complain("Subscriptions not supported on your device yet. Sorry!");
		} else {
			String payload = "";
			mMyCafeBazaarIABListener.onPleaseWait(true);
			Log.d(TAG, "Launching purchase flow for infinite gas subscription.");
			mHelper.launchPurchaseFlow(activity, SKU_INFINITE_CREDIT, "subs", REQUEST_CODE_FOR_ACTIVITY_IAB, mPurchaseFinishedListener, payload);
		}
	}

	// It's important to dispose of the helper here!
	public void onDestroy() {
		// Nulling the helper is what every callback checks to drop results that arrive after
		// disposal.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Passes the activity result to the helper.
	 * 
	 * @return true if the helper did not handle the result
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no helper the result is reported as handled (false), so the caller does nothing
		// with it.
		boolean notHandled = false;

		// Pass on the activity result to the helper for handling
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so the caller has to handle it
				notHandled = true;
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
		return notHandled;
	}

	private void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	private void alert(String message) {
		// Builds the dialog on mContext, which must be able to host a window, such as an Activity.
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		// The payload is compared with the same string resource used when the purchase for that
		// SKU was launched. Any other SKU, including premium and the subscription, returns false.
		String payload = p.getDeveloperPayload();

		// each credit SKU has its own payload string resource
		if (p.getSku().equals(SKU_CREDIT_TEST)) {
			return payload.equals(mContext.getString(R.string.payload_credit_test));
		} else if (p.getSku().equals(SKU_CREDIT_10000)) {
			return payload.equals(mContext.getString(R.string.payload_credit_10000));
		} else if (p.getSku().equals(SKU_CREDIT_20000)) {
			return payload.equals(mContext.getString(R.string.payload_credit_20000));
		} else if (p.getSku().equals(SKU_CREDIT_50000)) {
			return payload.equals(mContext.getString(R.string.payload_credit_50000));
		} else {
			return false;
		}

	}

	private void updatePremiumOrInfiniteListeners() {
		// The two flags are checked independently, so both callbacks can fire in one call.
		if (mIsPremium) {
			mMyCafeBazaarIABListener.onSuccessPremiumPayment();
		}
		if (mSubscribedToInfiniteCredit) {
			mMyCafeBazaarIABListener.onSuccessInfinitePayment();
		}
	}

	private IabHelper.OnIabPurchaseFinishedListener m_getPurchaseFinishedListener() {
		return new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null) {
					return;
				}

				// Every failure is reported as a user cancellation, whatever its cause.
				if (result.isFailure()) {
					mMyCafeBazaarIABListener.onPleaseWait(false);
					mMyCafeBazaarIABListener.onUserCanceledPayment(result);
					return;
				}

				// Verification runs before the SKU branches, so only SKUs that pass it reach them.
				if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. Authenticity verification failed.");
					mMyCafeBazaarIABListener.onPleaseWait(false);
					return;
				}

				Log.d(TAG, "Purchase successful.");

				// For credit SKUs the wait state is not cleared here; the consume callback clears
				// it.
				if (purchase.getSku().equals(SKU_CREDIT_TEST)) {
					Log.d(TAG, "Purchase is gas. Starting gas consumption.");

					mMyCafeBazaarIABListener.onSuccessIncreaseCreditPaymentInCafeBazaar(purchase);
				} else if (purchase.getSku().equals(SKU_CREDIT_10000)) {
					Log.d(TAG, "Purchase is gas. Starting gas consumption.");
					mMyCafeBazaarIABListener.onSuccessIncreaseCreditPaymentInCafeBazaar(purchase);
				} else if (purchase.getSku().equals(SKU_PREMIUM)) {
					// give user access to premium content and update the UI
					Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
					mIsPremium = true;
					updatePremiumOrInfiniteListeners();
					mMyCafeBazaarIABListener.onPleaseWait(false);
				} else if (purchase.getSku().equals(SKU_INFINITE_CREDIT)) {
					// give user access to infinite credit content and update the UI
					Log.d(TAG, "Infinite gas subscription purchased.");
					mSubscribedToInfiniteCredit = true;
					updatePremiumOrInfiniteListeners();
					mMyCafeBazaarIABListener.onPleaseWait(false);
				}
			}
		};

	}

	private IabHelper.OnConsumeFinishedListener m_getOnConsumeFinishedListener() {
		return new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				// if we were disposed of in the meantime, quit.
				if (mHelper == null) {
					return;
				}

				// On success the listener gets the purchase first, then saveData(0).
				if (result.isSuccess()) {
					Log.d(TAG, "Consumption successful. Provisioning.");

					mMyCafeBazaarIABListener.onSuccessConsume(purchase);

					mMyCafeBazaarIABListener.saveData(0);
				} else {
					complain("Error while consuming: " + result);
				}
				// The wait state is cleared on success and failure alike.
				mMyCafeBazaarIABListener.onPleaseWait(false);

				Log.d(TAG, "End consumption flow.");
			}
		};
	}

	private IabHelper.QueryInventoryFinishedListener m_getQueryInventoryFinishedListener() {
		return new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.d(TAG, "Query inventory finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}

				// Is it a failure?
				if (result.isFailure()) {
					mMyCafeBazaarIABListener.onPleaseWait(false);
					mMyCafeBazaarIABListener.onQueryInventoryError(result);

					return;
				}

				Log.d(TAG, "Query inventory was successful.");

				/*
				 * Check for items we own. Notice that for each purchase, we
				 * check the developer payload to see if it's correct! See
				 * verifyDeveloperPayload().
				 */

				// check for bought credits that still have to be consumed
				Purchase gasPurchase = inventory.getPurchase(SKU_CREDIT_TEST);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					Log.d(TAG, "We have gas. Consuming it.");
					mMyCafeBazaarIABListener.onConsumeAsync(gasPurchase);
					return;
				} else {
					gasPurchase = inventory.getPurchase(SKU_CREDIT_10000);
					if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
						Log.d(TAG, "We have gas. Consuming it for 10000$.");
						mMyCafeBazaarIABListener.onConsumeAsync(gasPurchase);
						return;
					}

				}
				// Reached only when no verified credit purchase was found for either checked SKU.
				mMyCafeBazaarIABListener.onEmptyQueryInventory();

				// no token consume needed
				updatePremiumOrInfiniteListeners();

				mMyCafeBazaarIABListener.onPleaseWait(false);

				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			}
		};
	}

	/**
	 * The result goes to mConsumeFinishedListener, which clears the wait state.
	 */
	public void consumeAsyncTEST(Purchase gasPurchase) {
		mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
	}

	public interface MyCafeBazaarIABListener {
		void onUserCanceledPayment(IabResult result);

		void onSetupError(IabResult result);

		void onQueryInventoryError(IabResult result);

		void saveData(int newCredit);

		void onEmptyQueryInventory();

		void onConsumeAsync(Purchase gasPurchase);

		void onSuccessConsume(Purchase gasPurchase);

		void onPleaseWait(boolean pleaseWait);

		void onSuccessPremiumPayment();

		void onSuccessInfinitePayment();

		void onSuccessIncreaseCreditPaymentInCafeBazaar(Purchase purchase);
	}

	private void cancelIabProgress() {
		if (mHelper != null) {
			mHelper.flagEndAsync();
		}
	}

}
