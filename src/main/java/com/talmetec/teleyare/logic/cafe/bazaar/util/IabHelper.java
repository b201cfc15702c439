// Stand-in for the app store's in-app billing helper (the store's billing service is not available
// here). It always answers unpaid: setup reports billing unavailable, no purchase ever completes,
// no consume succeeds, and the inventory holds nothing.
package com.talmetec.teleyare.logic.cafe.bazaar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Each listener is called synchronously on the calling thread before the method returns, so code
 * placed after a call runs after its callback.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Any code other than 0 makes IabResult.isFailure true, and this is the code that every
     * failing callback here carries.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String TAG = "IabHelper";

    /**
     * queryInventoryAsync hands over this same Inventory object on every call.
     */
    Inventory mInventory = new Inventory();
    /**
     * Only startSetup reads this flag.
     */
    private boolean mDebugLog = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mDebugLog) Log.d(TAG, "Billing service unavailable.");
        // The listener gets a failure result, so callers must check isFailure before they use
        // billing.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
    }

    public boolean subscriptionsSupported() {
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Unlike setup, this reports success and passes back mInventory, so callers go on to look
        // up purchases in it.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh done"), mInventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Treats the SKU as an in-app item.
        launchPurchaseFlow(activity, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // The listener gets a null purchase together with the failure, so it must not dereference
        // the purchase when the result fails.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller that this activity result was not handled here, so the
        // caller handles it itself.
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // Passes back the same purchase it was given, together with a failure result.
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
}
