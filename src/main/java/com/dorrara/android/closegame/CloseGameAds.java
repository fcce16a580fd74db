/*
 * Loads the page into a JavaScript-enabled WebView when the object is built, with the game id and
 * the device as query parameters. Later calls to show put that same WebView inside an alert
 * dialog. Confirm, Cancel and backing out of that dialog are reported to the listener.
 */
package com.dorrara.android.closegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

/**
 * The exit-game ad: its page is loaded when the game starts and shown
 * when the player leaves the game.
 */
public class CloseGameAds {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	public CloseGameAds(Dorrara dorrara, Activity activity, String url, String appId) {
		Bundle params = new Bundle();
		params.putString("game_id", appId);
		params.putString("device", "android");

		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// "?" is always appended, so url must not carry a query of its own.
		mWebView.loadUrl(url + "?" + Util.encodeUrl(params));
	}

	public void show(Activity activity, final Dorrara.DialogListener listener) {
		// The WebView is reused on each show, so it is detached from any earlier dialog first;
		// Android refuses to add a view that already has a parent.
		if (mWebView.getParent() != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
		}
		new AlertDialog.Builder(activity)
		.setView(mWebView)
		.setPositiveButton(MText.getText("Confirm"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm reports completion with an empty bundle, while both Cancel and backing
				// out report onCancel.
				listener.onComplete(new Bundle());
			}
		})
		.setNegativeButton(MText.getText("Cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		})
		.show();
	}
}
