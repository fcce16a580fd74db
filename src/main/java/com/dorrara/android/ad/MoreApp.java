/*
 * Shows a full-screen translucent dialog that loads a web page of apps, requested from the given
 * url with language, package name, device, platform and publisher as query parameters. The page
 * reports back through the "DorraraSDK" JavaScript bridge: showHTML records whether the server
 * content loaded and then calls show() on the UI thread, while hideDialog hides the dialog with a
 * toast if no success was reported. show() keeps the web view gone until that success flag is set,
 * so the centered progress bar stays visible. Links tapped in the page open in other apps instead
 * of in the web view.
 */
package com.dorrara.android.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

@SuppressWarnings("deprecation")
public class MoreApp extends Dialog {
	private static final String TAG = "MoreApp";
	public static final String PLATFORM_TW_MOBILE = "tw_mobile";
	public static final String PLATFORM_GOOGLEPLAY = "googleplay";

	private Context mContext;
	private ProgressBar mBar;
	private WebView mWebView;

	private boolean serverLoadFinish = false;
	/**
	 * Read once in the constructor, so changing it later takes effect only through setPlatForm,
	 * which reloads the page.
	 */
	private String mPlatform = PLATFORM_GOOGLEPLAY;
	/**
	 * The bare address and the mutable parameter Bundle are kept so setPlatForm can rebuild the
	 * request with a changed platform.
	 */
	private String mUrl;
	private Bundle mParams;
	

	
	@SuppressLint("SetJavaScriptEnabled")
	public MoreApp(Context context, String lang, String url) {
		super(context, android.R.style.Theme_Translucent);
		// Must run before setContentView further down, because Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = context;

		// set up the dialog
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(layParams);
		relativeLayout.setPadding(0, 0, 0, 0);

		// set up the progress bar
		layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBar = new ProgressBar(mContext);
		mBar.setLayoutParams(layParams);
		relativeLayout.addView(mBar);

		// set up the web view
		layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(layParams);
		WebSettings settins = mWebView.getSettings();
		settins.setJavaScriptEnabled(true);

		// The page reaches MoreGameJavaScriptInterface as a global JavaScript object named
		// "DorraraSDK".
		mWebView.addJavascriptInterface(new MoreGameJavaScriptInterface(), "DorraraSDK");
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mWebView.setWebViewClient(new MyWebViewClient());
		
		// append parameters
		Bundle params = new Bundle();
		params.putString("lang", lang);
		params.putString("app_id", mContext.getPackageName());
		params.putString("device", "android");
		params.putString("platform", mPlatform);
		params.putString("publisher", "dorrara");
		mUrl = url;
		mParams = params;
		// The encoded parameters are joined after a "?", so url is expected to be the bare address
		// without its own query string.
		url = url + "?" + Util.encodeUrl(params);

		mWebView.loadUrl(url);

		relativeLayout.addView(mWebView);
		setContentView(relativeLayout);
	}
	
	/**
	 * Set up the App channel.
	 * 
	 * It has PLATFORM_TW_MOBILE and PLATFORM_GOOGLEPLAY
	 * as default. 
	 * 
	 * @param platform platform of the App
	 */
	public void setPlatForm(String platform) {
		this.mPlatform = platform;
		// the page was loaded with the platform at construction: load it again with this one
		mParams.putString("platform", mPlatform);
		mWebView.loadUrl(mUrl + "?" + Util.encodeUrl(mParams));
	}
	
	
	/**
	 * Show the more game dialog if network is connected;
	 * the web view is hidden until the server page has loaded.
	 * Otherwise only log the connection error.
	 */
	@Override
	public void show() {
    	if(Util.isOnline(mContext)) {
    		// The progress bar was added before the web view and lies beneath it, so it shows only
    		// while the web view is gone.
    		if(this.serverLoadFinish) {
    			mWebView.setVisibility(WebView.VISIBLE);
    		}else {
    			mWebView.setVisibility(WebView.GONE);
    		}
    		super.show();
    	}else {
    		Util.log("DorraraMoreGame", "No Network connection for user");
    	}
    }
	/**
	 * For JavaScript communicating with Java code
	 */
	class MoreGameJavaScriptInterface {

		/**
		 * Called by the more game page to report whether it loaded.
		 */
		@JavascriptInterface
		public void showHTML(String html) {
			Util.log(TAG, "run javascript function");
			// Only the exact string "true" sets the flag; any other value leaves it unchanged, yet
			// show() is still called below.
			if (html.equals("true")) {
				serverLoadFinish = true;
			}else {
				Log.i(TAG, "The Server didn't load!");
			}
			// Bridge calls do not arrive on the UI thread, so dialog work is posted through the
			// Activity; mContext must therefore be an Activity.
			Util.log(TAG, html);
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					show();
				}
			});

			Util.log(TAG, "show");
		}
		
		/**
		 * For server to decide hide the dialog or keep going.
		 */
		@JavascriptInterface
		public void hideDialog() {
			// After showHTML("true") has been received, this call does nothing.
			if (!serverLoadFinish) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mContext, MText.getText("Network Problem! Please try again later!"),
								Toast.LENGTH_SHORT).show();
						// hide() keeps the dialog and its loaded web view for a later show(),
						// unlike dismiss().
						MoreApp.this.hide();
					}
				});
			}
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				// Every link the page navigates to goes to an ACTION_VIEW intent; when no app can
				// handle it the failure is only logged.
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Util.log(TAG, "no app opens " + url);
			}
			// Returning true stops the web view from loading the link itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Util.log(TAG, "page started " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only logs; readiness is signalled by showHTML from the page, not by this callback.
			Util.log(TAG, "page finished " + url);
		}
	}
}
