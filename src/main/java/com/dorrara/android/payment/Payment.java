/*
 * Opens the web payment dialogs and verifies signed transaction replies. The constructor fixes the
 * app id, a player id and a locale. The player id comes from the session when it is valid,
 * otherwise from the given snid. Each show method starts from getBaseParams, adds ids, and opens a
 * WebViewDialog against the live or sandbox host chosen by isSandbox. The static verifyTransaction
 * decodes a signed reply and, when its error field is "false", re-signs its transaction id with
 * snid and sends it to the verify endpoint, only logging the answer.
 */
package com.dorrara.android.payment;

import android.os.Bundle;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;

import java.util.Locale;

import org.json.JSONObject;

public class Payment {
	/**
	 * Values for the showcode parameter of showPayDialog.
	 */
	public static final String DIRECT_CHARGE = "0";
	public static final String SHOW_CODE = "1";

	public static final String PAYMENT_URL = "https://payment.store.example/";
	public static final String PAYMENT_URL_SANDBOX = "https://payment-sandbox.store.example/";
	private String mAppId;
	private String mSnid;
	private Dorrara mDorrara;
	private Locale mLocale;

	/**
	 * Paths appended to a base URL. WebViewDialog also searches page URLs for mComplete to detect
	 * the completion page.
	 */
	public static String mCheckTransaction = "payment/transactionsList";
	public static String mVerify = "payment/verify";
	public static String mComplete = "payment/complete";

	/**
	 * Values sent as callback_type. Normal marks a completion page or a recorded purchase, and
	 * checking marks a transaction verified through the JavaScript bridge.
	 */
	public static String CallBackType_Normal = "0";
	public static String CallBackType_Checking = "1";

	/**
	 * Affects only the URLs built by this class.
	 */
	boolean isSandbox = false;

	public Payment(Dorrara dorrara, String snid) {
		mDorrara = dorrara;
		mAppId = mDorrara.getAppId();
		if(mDorrara.isSessionValid()) {
			mSnid = mDorrara.getPlayerId();
		} else {
			mSnid = snid;
		}
		// For example, "zh_tw" gives language "zh" and country "TW". Parts after the second are
		// ignored, and a locale with no underscore becomes a language-only Locale.
		if(mDorrara.getLocale().contains("_")) {
			String[] ss = mDorrara.getLocale().split("_");
			String language = ss[0];
			String country = ss[1];
			mLocale = new Locale(language, country.toUpperCase());
		} else {
			mLocale = new Locale(mDorrara.getLocale());
		}
	}
	
	private Bundle getBaseParams() {
		Bundle bundle = new Bundle();
		
		// Falls back to the device locale if setLocale(null) was called. The lang value is
		// Locale.toString, such as "zh_TW".
		if(mLocale == null) {
			mLocale = Locale.getDefault();
		}
		bundle.putString("lang", mLocale.toString());
		return bundle;
	}
	
	private String getBaseUrl() {
		return isSandbox ? PAYMENT_URL_SANDBOX : PAYMENT_URL;
	}

	public void setIsSandBox(boolean value) {
		isSandbox = value;
	}

	public void setLocale(Locale locale) {
		mLocale = locale;
	}

	public void showEnterCodeDialog(Callback callback) {
		Bundle bundle = getBaseParams();
		// No appUniqueName is put here, so the dialog URL is base + "payment/entercode?" + params,
		// with no app segment.
		bundle.putString("appid", mAppId);
		bundle.putString("snid", mSnid);
		new WebViewDialog(mDorrara, mSnid, getBaseUrl(), "payment/entercode", bundle, callback).show();
	}

	public void showPayDialog(Callback callback) {
		// Empty path and null product. Because appUniqueName is set, the dialog opens base + appId
		// + "/" + "?" + params.
		showPayDialog(DIRECT_CHARGE, "", null, callback);
	}
	
	public void showPayDialog(String showCode, String url, String productId, Callback callback) {
		Bundle bundle = getBaseParams();
		bundle.putString("showcode", showCode);
		bundle.putString("snid", mSnid);
		bundle.putString("appUniqueName", mAppId);
		bundle.putString("productId", productId);
		
		String baseUrl;
		// url must be non-null. "cs" swaps in a fresh bundle holding only lang and drops
		// appUniqueName, so the support host gets "site/service?lang=...".
		if(url.equals("cs")) {
			url = "site/service";
			baseUrl = "https://support.store.example/";
			bundle = getBaseParams();
		} else if(url.equals("unfinishTransaction")){
			url = "payment/unfinishTransaction";
			baseUrl = getBaseUrl();
		} else if(!url.equals("")){
			url += "/index";
			baseUrl = getBaseUrl();
		} else {
			baseUrl = getBaseUrl();
		}
		
		new WebViewDialog(mDorrara, mSnid, baseUrl, url, bundle, callback).show();
	}

	/**
	 * The reply must decode with the secret key and carry error "false", otherwise nothing is
	 * sent. A payload without transactionId sends "", and JSON errors are printed and swallowed.
	 * Unlike the dialog's bridge, this request adds transfer=1.
	 */
	public static void verifyTransaction(final String mAppId, final String mSecretKey, String snid, final String baseUrl, String signedResponse) {
		Bundle bundle = Util.decodeSignedRequest(signedResponse, mSecretKey);
		if(bundle.getString("error").equals("false")) {
			String payload = bundle.getString("payload");
			try {
				JSONObject json = new JSONObject(payload);
				String transactionId = json.optString("transactionId");

		        Bundle param2 = new Bundle();
		        param2.putString("transactionId", transactionId);
	            param2.putString("snid", snid);
		        String signedRequest = Util.generateSignedRequest(param2, mSecretKey);

		        Bundle params3 = new Bundle();
				params3.putString("transfer", "1");
				params3.putString("appId", mAppId);
		        params3.putString("signedRequest", signedRequest);

		        new AsyncRequest(baseUrl + mVerify, Util.Method.get, params3) {
		            protected void onPostExecute(String response) {
		            	Util.log("PaymentVerify", "actionVerify: " + response);
		            }
		        }.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * onComplete receives a Bundle whose callback_type tells a normal completion from a checked
	 * one. onCancel follows the close button or the back key.
	 */
	public interface Callback {
		void onComplete(Bundle values);
		void onCancel();
		void onError(String errorCode, String errorMessage);
	}
}
