/*
 * Runs a Google Play in-app purchase through IabHelper and reports it to the Dorrara payment
 * server. startFlow signs a pre-payment notice, sets up billing, then launches the purchase with
 * an MD5 remark as developer payload. A successful purchase is consumed. After the consume, the
 * order id, product id and payload are signed and recorded, and the server reply reaches the
 * dialog listener as payment_sig. A failed setup, purchase or consume reports a DorraraError to
 * that listener. handleActivityResult forwards activity results to IabHelper, and dispose releases
 * it so that later startFlow calls return early.
 */
package com.dorrara.android.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.Dorrara;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Purchase;

public class GooglePlayInAppBillingHelper {
	private static final String TAG = "GooglePlayBillingHelper";
	private Dorrara mDorrara;
	private Dorrara.DialogListener mDialogListener;
	private String mSnid;
	/**
	 * Set to null by dispose. startFlow and dispose test for null before using it.
	 */
	IabHelper mHelper;

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a missing key throws IllegalArgumentException
	 * before any field is set. The helper registers itself with dorrara as the last step, so only
	 * a fully built helper is registered.
	 */
	public GooglePlayInAppBillingHelper(Dorrara dorrara, String snid, Dorrara.DialogListener listener) {
		String base64PublicKey = dorrara.getBase64PublicKey();
		if(TextUtils.isEmpty(base64PublicKey)) {
			throw new IllegalArgumentException("base64PublicKey is empty, please user Dorrara.setBase64PublicKey() set");
		}
		mDorrara = dorrara;
		mSnid = snid;
		mDialogListener = listener;
		mHelper = new IabHelper(mDorrara.getActivity(), base64PublicKey);
		if (Util.getDebug()) {
			mHelper.enableDebugLogging(true);
		}
		mDorrara.setGooglePlayInAppBillingHelper(this);
	}
	
	/**
	 * Signs orderId, productId and remark with the app secret key and sends them with snid by GET
	 * to base + appId + "/googlewallet/record". The host comes from the static
	 * Dorrara.paymentSandBox flag, not from Payment.isSandbox.
	 */
	private void postToPaymentServer(Purchase purchase) {
		Util.log(TAG, "start post result to Dorrara server");
		Bundle data = new Bundle();
		data.putString("orderId", purchase.getOrderId());
		data.putString("productId", purchase.getSku());
		data.putString("remark", purchase.getDeveloperPayload());
		
		String signedRequest = Util.generateSignedRequest(data, mDorrara.getSecretKey()); 
		
		String baseUrl = Dorrara.paymentSandBox ? Payment.PAYMENT_URL_SANDBOX : Payment.PAYMENT_URL;
		String url = baseUrl + mDorrara.getAppId() + "/googlewallet/record";
        Bundle params = new Bundle();
        params.putString("snid", mSnid);
        params.putString("signedRequest", signedRequest);
        new AsyncRequest(url, Util.Method.get, params) {
            protected void onPostExecute(String response) {
            	super.onPostExecute(response);
            	Util.log(TAG, "response from Dorrara payment server : " + response);
            	// A non-null reply is passed on unchanged as payment_sig with the normal callback
            	// type. A null reply becomes an error.
            	if(response != null) {
                    Bundle b = new Bundle();
                    b.putString("payment_sig", response);
                    b.putString("callback_type", Payment.CallBackType_Normal);
                    if(mDialogListener != null) {
                    	mDialogListener.onComplete(b);
                    }
            	} else if(mDialogListener != null) {
            		mDialogListener.onError(new DorraraError("failed to record the purchase"));
            	}
            }
        }.execute();
	}
	
	/**
	 * Uses the same signing and URL scheme as the record call, but with the prePayment endpoint.
	 * The reply is only logged, and the purchase flow does not wait for it.
	 */
	private void prePostToServer(String productId, String remark) {
		Util.log(TAG, "start pre-post to Dorrara server");
		Bundle data = new Bundle();
		data.putString("productId", productId);
		data.putString("remark", remark);
		
		String signedRequest = Util.generateSignedRequest(data, mDorrara.getSecretKey()); 
		
		String baseUrl = Dorrara.paymentSandBox ? Payment.PAYMENT_URL_SANDBOX : Payment.PAYMENT_URL;
		String url = baseUrl + mDorrara.getAppId() + "/googlewallet/prePayment";
        Bundle params = new Bundle();
        params.putString("snid", mSnid);
        params.putString("signedRequest", signedRequest);
        new AsyncRequest(url, Util.Method.get, params) {
            protected void onPostExecute(String response) {
            	super.onPostExecute(response);
            	Util.log(TAG, "response from Dorrara payment server : " + response);
            }
        }.execute();
	}
	
	/**
	 * Safe to call twice, because the second call finds mHelper already null.
	 */
	public void dispose() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
        }
	}
	
	/**
	 * Returns whatever IabHelper reports about handling the result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void startFlow(final String productId, OnFinishedListener listener) {
		if(mHelper == null) {
			Util.log(TAG, "can not start folw, because this has disposed");
			return;
		}
		Util.log(TAG, "start payment flow");
		Util.log(TAG, "start setup");
		// the remark is sent as developer payload and echoed back on record
		final String remark = Util.md5(mSnid + productId + System.currentTimeMillis());
		// Sent before billing setup, so the server hears of the remark even when setup later
		// fails.
		prePostToServer(productId, remark);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Util.log(TAG, "finished setup: " + result);
				if (result.isSuccess()) {
					Util.log(TAG, "launch purchase flow");
					// 10001 is the request code that IabHelper expects back through
					// handleActivityResult.
					mHelper.launchPurchaseFlow(mDorrara.getActivity(), productId, 10001, mIabPurchaseFinishedListener, remark);
				} else if (mDialogListener != null) {
					mDialogListener.onError(new DorraraError(result.getMessage()));
				}
			}
		});
	}
	
	/**
	 * Reads mHelper when the callback fires, not when the field is built.
	 */
	IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Util.log(TAG, "finished purchase flow: " + result);
            if (result.isSuccess()) {
            	Util.log(TAG, "start consume");
				// The purchase is consumed before it is recorded, so the same product can be
				// bought again. The server record happens only in the consume callback.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (mDialogListener != null) {
				mDialogListener.onError(new DorraraError(result.getMessage()));
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
                Util.log(TAG, "finished consume: " + result);
				postToPaymentServer(purchase);
			} else if (mDialogListener != null) {
				mDialogListener.onError(new DorraraError(result.getMessage()));
			}
		}
	};
	
	public interface OnFinishedListener {
		public void onFinished();
	}
}
