/*
 * Stand-in for Google Play in-app billing, which can't be had here.
 * It answers unpaid: a purchase fails unless a test's own call to markPaid(sku) has paid for that product.
 */
package com.dorrara.android.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_ERROR_BASE = -1000;

    private static final Set<String> sPaid = new HashSet<String>();

    private boolean mSetupDone = false;

    /**
     * The public key is ignored here; no purchase signature is ever checked.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next purchase of this product is paid for. */
    public static void markPaid(String sku) {
        sPaid.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Reports success at once, unlike the Play billing helper, which first binds to the billing
     * service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR_BASE, "Billing not set up."), null);
        } else if (!sPaid.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid: " + sku), null);
        } else {
            Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), sku, extraData);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (sPaid.remove(purchase.getSku())) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(IABHELPER_ERROR_BASE, "Nothing to consume for sku " + purchase.getSku()));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, whereas the real helper returns true for its own request code.
        return false;
    }

    public void dispose() {
        mSetupDone = false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
