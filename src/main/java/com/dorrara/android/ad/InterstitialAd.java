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
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorrara.android.Util;
import com.dorrara.android.tool.CloseButton;

/**
 * Dialog that hosts a web ad. It opens only once the ad page has reported through the DorraraSDK
 * bridge that the server displays it, and only while the device is online.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InterstitialAd extends Dialog {

	private static final String TAG = "Dorrara Popup Ad";
	
	private Handler mHandler = new Handler();

	// auto show the Ad to user as default
	private boolean mAutoShow = true;
	
	// use for auto show. true if the Ad should show as soon as loaded.
	private boolean mShowing = false;
	
	// true if the Ad is loaded, false otherwise
	private boolean mIsAdLoadFinish = false;
	
	// true if the server decides to display the Ad
	private boolean serverDisplayAd = false;
	
	private Context mContext;
	private CloseButton crossIcon; // the cross icon of Ad
	private WebView mWebView; // the main content of Ad
	private int closeButtonId = 5678; // the ID of cross icon
	private int CloseCrossDelay = 3000; // the delay of showing the cross icon

	public InterstitialAd(Context context, String url, String gameId) {
		super(context, android.R.style.Theme_Translucent);
		this.mContext = context;
		
		// init ad size
		int screenSize = getScreenDpi();
		// Both screen helpers call requestWindowFeature, which must run before setContentView
		// below, so these calls have to stay ahead of it.
		int screenShorten = getScreenshortenEdge();
    	// The shorter edge is in pixels and adSize is used as pixels for the web view. For
    	// example, 480 gives 375.
    	int adSize = getAdSize(screenShorten);
		
    	// build request url
		Bundle params = new Bundle();
		params.putString("game_id", gameId);
		params.putString("device", "android");
		// The "width" parameter carries the density in dpi, while "screen_width" carries the
		// shorter edge in pixels.
		params.putString("width", screenSize + "");
		params.putString("screen_width", screenShorten + "");
		String adUrl = url + "?" + Util.encodeUrl(params);
		
		// set up the dialog
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(layParams);
		relativeLayout.setPadding(0, 0, 0, 0);

		// set up the web view
		layParams = new RelativeLayout.LayoutParams(adSize, adSize);
		layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mWebView = new WebView(mContext);
		mWebView.setId(1234);
		mWebView.setLayoutParams(layParams);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setBackgroundColor(Color.WHITE);
		
		WebSettings settins = mWebView.getSettings();
		settins.setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.addJavascriptInterface(
				new PopupAdJavaScriptInterface(mContext), "DorraraSDK");
		
		
		// set up the cross Icon
		crossIcon = new CloseButton(mContext);
		crossIcon.setId(closeButtonId);
		// random the position of the cross icon
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) crossIcon
				.getLayoutParams();
		// Left or right corner is picked by the parity of the clock, roughly half the time each.
		// The negative margins push the icon 15dp outward and 7dp above the web view's top edge.
		if (System.currentTimeMillis() % 2 == 0) {
			buttonParams.setMargins(crossIcon.dp2px(-15),
					crossIcon.dp2px(-7), 0, 0);
			buttonParams.addRule(RelativeLayout.ALIGN_LEFT,
					mWebView.getId());

		} else {
			buttonParams.setMargins(0, crossIcon.dp2px(-7),
					crossIcon.dp2px(-15), 0);
			buttonParams.addRule(RelativeLayout.ALIGN_RIGHT,
					mWebView.getId());
		}

		buttonParams.addRule(RelativeLayout.ALIGN_TOP, mWebView.getId());

		// Kept hidden so the ad cannot be closed at once; show() reveals it after CloseCrossDelay
		// milliseconds.
		crossIcon.setVisibility(View.GONE);
		crossIcon.setLayoutParams(buttonParams);
		crossIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				crossIcon.setVisibility(View.GONE);
				mWebView.reload();
				// prevent the Ad from showing up next reload
				mShowing = false;
				mAutoShow = false;
				InterstitialAd.this.dismiss();
			}
		});

		// add the views
		relativeLayout.addView(mWebView);
		relativeLayout.addView(crossIcon);
		setContentView(relativeLayout);

		// load the Ad
		mWebView.loadUrl(adUrl);
	}
	
	/**
	 * Using the shorten edge of the screen to determine the
	 * size of the Ad.
	 * 
	 * the lengths of the edge of Ad is 250, 375 or 500.
	 * 
	 * @param shorten the shorten edge of the screen
	 */
	private int getAdSize(int shorten) {
		// The smallest size is 250 even when the edge is shorter. For example, 720 gives 500, 400
		// gives 375 and 320 gives 250.
		int adSize = 250;
		
		if(shorten >= 500) {
			adSize = 500;
		}else if(shorten >= 375) {
			adSize = 375;
		}
		
		return adSize;
	}
	
	/**
	 * Get the density on current screen
	 */
	private int getScreenDpi() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.densityDpi;
	}
	
	/**
	 * Get the shorten edge of the device
	 */
	private int getScreenshortenEdge() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// The smaller of width and height, so the result is the same in portrait and landscape.
		return (display.getWidth() < display.getHeight()) ? display.getWidth() : display.getHeight();
	}
	
	/**
	 * Same as setAutoShow.
	 */
	public void setAuthShow(boolean auto) {
		setAutoShow(auto);
	}
	
	/**
	 * Show the Ad as soon as it loaded.
	 * 
	 * Set false if you want to call showAd() to control
	 * the time of showing an Ad. And the default value is true.
	 */
	public void setAutoShow(boolean auto) {
		this.mAutoShow = auto;
	}
	
	@Override
	public void show() {
		Util.log("serverDisplayAd", serverDisplayAd + "");
		// When offline nothing is shown and no cross icon is scheduled.
		if(!Util.isOnline(mContext)) {
			Util.log(TAG, "No Network connection for user");
			return;
		}
		
		if(serverDisplayAd) {
			super.show();
			// Each call posts its own runnable, so the cross appears 3000 ms after every show.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					crossIcon.setVisibility(View.VISIBLE);
				}
			}, CloseCrossDelay);
		}else {
    		Util.log(TAG, "Server didn't display the ad?");
    	}
	}

	/**
	 * Records the request so a later page callback can honour it. Showing happens here only if the
	 * page already finished loading, and false hides the dialog.
	 */
	public  void showAd(boolean is) {
		mShowing  = is;
		Util.log("mIsAdLoadFinish", mIsAdLoadFinish + "");
		Util.log("mShowing", mShowing + "");
		if (is) {
			if (mIsAdLoadFinish) {
				show();
			}
		} else {

			hide();

		}
	}

	/**
	 * communicate with javascript
	 */
	class PopupAdJavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		PopupAdJavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Called by the ad page to report whether the server displays the ad;
		 * shows the ad if auto show or showAd(true) is set.
		 */
		@JavascriptInterface
		public void showAd(String msg) {
			Util.log("Dorrara Popup Ad Javascript Interface", "loaded Ad? " + msg);
			// Only the exact string "false" leaves the flag unset. Once true, nothing here sets it
			// back.
			if (!msg.equals("false")) {
				serverDisplayAd = true;
			}else {
				Log.i(TAG, "The AD is hidden by server.");
			}
			// With neither flag set, the server answer is only stored until showAd(true) is
			// called.
			if (mAutoShow || mShowing) {
				
				// open UI thread to show the Ad
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						show();
					}
				});
				Util.log(TAG, "show");
			}

		}
	}
	
	/**
	 * Handle url loading event
	 */
	class MyWebViewClient extends WebViewClient {

		/**
		 * Every navigation goes to an external app, and returning true keeps the ad page in the
		 * web view. If no app handles the link, it is only logged.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Util.log(TAG, "no app opens " + url);
			}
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
			Util.log(TAG, "page finish: " + url);
			// begin to show the Ad
			mIsAdLoadFinish = true;
		}
	}
}
