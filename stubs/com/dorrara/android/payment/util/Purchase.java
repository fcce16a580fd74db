/*
 * Stand-in for Google Play in-app billing (see IabHelper): a paid purchase.
 */
package com.dorrara.android.payment.util;

public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String orderId, String sku, String developerPayload) {
        mOrderId = orderId;
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
