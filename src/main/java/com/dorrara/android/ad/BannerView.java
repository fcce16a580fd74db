/*
 * Shows a banner ad in a WebView: the constructors enable JavaScript and hide scroll bars, a game
 * id is stored through either setter, and loadAd builds a query from it and loads the ad page
 * under Dorrara.getBaseUrl().
 */
package com.dorrara.android.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;

@SuppressLint("SetJavaScriptEnabled")
public class BannerView extends WebView {

	private static final String TAG = "BannerView";
	
	private Context mContext;
	private String mGameId;
	
	public BannerView(Context context) {
		this(context, null);
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Request an ad
	 */
	public void loadAd() {
		// Color 0 makes the background transparent, and it runs before the checks, so it applies
		// even when no request follows.
		this.setBackgroundColor(0);
		// A setter must run before loadAd, otherwise this throws.
		if(mGameId == null) {
			throw new IllegalArgumentException("please set game id first");
		}
		
		// When offline, this only logs and returns, so the view keeps whatever it showed before.
		if(!Util.isOnline(mContext)) {
			Util.log("DorraraBannerAd", "No Network connection for user");
			return;
		}
		
		Bundle params = new Bundle();
		params.putString("game_id", mGameId);
		params.putString("device", "android");
		String url = Dorrara.getBaseUrl() + "ad/index" + "?" + Util.encodeUrl(params);
		this.loadUrl(url);
	}
	
	/**
	 * Does the same as setGameId, since both write the single field that loadAd reads.
	 */
	public void setAppId(String gameId) {
		this.mGameId = gameId;
	}

	public void setGameId(String gameId) {
		this.mGameId = gameId;
	}
}
