/*
 * Shows a full-screen translucent dialog that loads a payment page in a WebView and turns page
 * events into Payment.Callback calls. The constructor builds the URL, and onCreate lays out a
 * padded WebView, a close button and a centred progress bar. The WebViewClient catches the
 * payment/complete URL, parses its query into a Bundle and completes once. mailto links become a
 * send intent. A JavaScript bridge named "Android" lets the page verify a transaction and complete
 * with the checking type. The close button, and the back key on the first page, report cancel.
 */
package com.dorrara.android.payment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;
import com.dorrara.android.tool.CloseButton;

public class WebViewDialog extends Dialog {
	/**
	 * mSecretKey both signs bridge requests and decodes their replies.
	 */
	private String mUrl, mBaseUrl, mAppId, mSnid, mSecretKey;
	private CloseButton mCrossImage;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private RelativeLayout mContent;
	private Payment.Callback mPaymentCallback;
	private Dorrara mDorrara;
	private String TAG = "DorraraPaymentDialog"; 
	private Context mContext;
	
	public WebViewDialog(Dorrara dorrara, String snid, String baseUrl, String path, Bundle param, Payment.Callback callback) {
		super(dorrara.getActivity(), android.R.style.Theme_Translucent);
		mDorrara = dorrara;
		mContext = mDorrara.getActivity();
		mPaymentCallback = callback;
		mBaseUrl = baseUrl;
		
		if(param.get("appUniqueName") == null) {
			mUrl = mBaseUrl + path + "?" + Util.encodeUrl(param);
		} else {
			mUrl = mBaseUrl + param.getString("appUniqueName") + "/" + path + "?" + Util.encodeUrl(param);
		}
		
		Log.i("mUrl", mUrl);
        mAppId = mDorrara.getAppId();
        mSnid = snid;
        mSecretKey = mDorrara.getSecretKey();

        if (mUrl == null) {
            throw new IllegalArgumentException("URL can not be null");
        }
	}
	
	/**
	 * Every query parameter of the completion URL reaches the callback. The dialog is dismissed
	 * even when no callback was given.
	 */
	private void onCallback(String url) {
		Util.log(TAG, "onCallback : " + url);
		Bundle values = Util.parseUrl(url);

		if(mPaymentCallback != null) {
			values.putString("callback_type", Payment.CallBackType_Normal);
			mPaymentCallback.onComplete(values);
		}
		
		dismiss();
	}

	private class DialogWebViewClient extends WebViewClient {
		/**
		 * Keeps onComplete to one call per dialog, although the completion URL can pass through
		 * both onPageStarted and shouldOverrideUrlLoading.
		 */
		private boolean overrided = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
			mCrossImage.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Util.log(TAG, "start : " + url);
			super.onPageStarted(view, url, favicon);
			mProgressBar.setVisibility(View.VISIBLE);

			// catch the completion page even when it is reached without a link click
			if(url.contains(Payment.mComplete) && !overrided) {
				// The direct call sets overrided and fires the callback. stopLoading then keeps
				// the completion page from rendering.
				shouldOverrideUrlLoading(view, url);
				mWebView.stopLoading();
			}
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Util.log(TAG, "onReceivedError: " + failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.log(TAG, "over: " + url);
			if(url.contains(Payment.mComplete) && !overrided) {
				overrided = true;
				onCallback(url);
			} else if(url.contains("mailto:")) {
				// Takes the text between the first and second colon as the recipient.
				String email = url.split(":")[1];
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				i.putExtra(Intent.EXTRA_SUBJECT, "M+ Payment enquiry");
				i.setType("text/plain");
				// The body carries the player id so that the enquiry can be matched to the
				// account.
				i.putExtra(Intent.EXTRA_TEXT, "UserId: " + mSnid);
				mContext.startActivity(i);
			} else {
				// Returning false lets the WebView load any other URL itself.
				return false;
			}
			return true;
		}
	}

	private class DialogWebChromeClient extends WebChromeClient {
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}
	
	public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }
        
        @JavascriptInterface
        public void getTransactionInfo(String transactionId) {
            Bundle param2 = new Bundle();
            param2.putString("transactionId", transactionId);
            param2.putString("snid", mSnid);
            String signedRequest = Util.generateSignedRequest(param2, mSecretKey);
            
            Bundle params3 = new Bundle();
            params3.putString("appId", mAppId);
            params3.putString("signedRequest", signedRequest);
            
            new AsyncRequest(mBaseUrl + Payment.mVerify, Util.Method.get, params3) {
                protected void onPostExecute(String response) {
					Bundle b = Util.decodeSignedRequest(response, mSecretKey);
					if(b.getString("error").equals("false")) {
						b = new Bundle();
						b.putString("callback_type", Payment.CallBackType_Checking);
						b.putString("payment_sig", response);
						mPaymentCallback.onComplete(b);
						dismiss();
					}
                }
            }.execute();
        }
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		mCrossImage = new CloseButton(mContext);

		mWebView = new WebView(mContext);
		// RelativeLayout treats any non-zero subject for ALIGN_PARENT_TOP/RIGHT as true, so this
		// id also pins the close button to the top-right.
		mWebView.setId(1234);
		mWebView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = mWebView.getSettings();
		// Required for the page scripts and the "Android" bridge.
		webSettings.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JavaScriptInterface(mContext), "Android");
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.setWebChromeClient(new DialogWebChromeClient());
		// The page callbacks touch mProgressBar, which onCreate assigns right after this method
		// returns. It must stay created in that same pass.
		mWebView.loadUrl(mUrl);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// The WebView is inset by 15dp, and the close button's -15dp left margin shifts it left.
		int padding = mCrossImage.dp2px(15);
		LinearLayout webViewContainer = new LinearLayout(getContext());
		webViewContainer.setPadding(padding, padding, padding, padding);
		webViewContainer.addView(mWebView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mContent.addView(webViewContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) mCrossImage.getLayoutParams();
		close.setMargins(mCrossImage.dp2px(-15), 0, 0, 0);
		close.addRule(RelativeLayout.ALIGN_PARENT_TOP, mWebView.getId());
		close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mWebView.getId());
		// Hidden until the first onPageFinished.
		mCrossImage.setVisibility(View.INVISIBLE);
		mCrossImage.setLayoutParams(close);
		mCrossImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPaymentCallback != null) {
					mPaymentCallback.onCancel();
				}
				WebViewDialog.this.dismiss();
			}
		});
		mContent.addView(mCrossImage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before content is added, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		RelativeLayout.LayoutParams FILL = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mContent = new RelativeLayout(mContext);
		mContent.setLayoutParams(FILL);
		mContent.setPadding(0, 0, 0, 0);

		setUpWebView();

		RelativeLayout.LayoutParams loading = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loading.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar = new ProgressBar(getContext());
		mProgressBar.setLayoutParams(loading);
		// Added after the WebView container, so the spinner draws above it.
		mContent.addView(mProgressBar);
		setContentView(mContent);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back steps through WebView history first. On the first page it reports cancel and falls
		// through to the default Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
			if(mPaymentCallback != null) {
				mPaymentCallback.onCancel();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
