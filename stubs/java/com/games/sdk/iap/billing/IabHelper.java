package com.games.sdk.iap.billing;

/*
 * Stand-in for Google Play in-app billing. Nothing here takes a payment: setup succeeds, the
 * inventory holds no purchase, and every purchase flow ends unpaid with
 * BILLING_RESPONSE_RESULT_USER_CANCELED. Listeners are called at once, on the calling thread.
 */

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final String base64PublicKey;
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        setupDone = true;
        listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkReady();
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        checkReady();
        Log.i("IabHelper", "purchase of " + sku + " (" + extraData + ") not paid");
        listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                "Not paid: the billing stand-in takes no payment"), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkReady();
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                + purchase.getSku()));
    }

    /**
     * Always false; the library's IabHelper returns true for its purchase request code and
     * completes the purchase flow from the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        disposed = true;
    }

    /**
     * The library throws IllegalStateException when it is not set up or is disposed, and throws
     * IabAsyncInProgressException only while another async operation runs.
     */
    private void checkReady() throws IabAsyncInProgressException {
        if (!setupDone || disposed) {
            throw new IabAsyncInProgressException("IabHelper is not set up");
        }
    }
}
