/*
 * Stand-in for Google Play in-app billing (see IabHelper): the outcome of a billing call.
 */
package com.dorrara.android.payment.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String toString() {
        return "IabResult: " + mMessage;
    }
}
