/*
 * Counts game launches in private shared preferences and, on the launch whose count equals a
 * configured number, shows a localized dialog asking the player to rate the game on Google Play.
 * check() reads and bumps the stored counter and calls show() on a match. show() moves to the UI
 * thread, takes the texts for the current locale from getContentArray(), and opens the store page
 * for gameId when the confirm button is tapped.
 */
package com.dorrara.android.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

public class RatingAlert
{
	private Activity act;
	private String gameId;
	/**
	 * Launch number that triggers the dialog; check() compares it by equality only.
	 */
	private int dialogOpenCount;
	
	private String preferenceCounterKey = "gameOpenCount";
	
	public RatingAlert(Activity _act, String _gameID, int _openCount)
	{
		act = _act;
		gameId = _gameID;
		dialogOpenCount = _openCount;
	}
	
	public void check()
	{
		SharedPreferences settings = act.getSharedPreferences("mRatePreferences", Context.MODE_PRIVATE);
		// The very first call only seeds the counter with 1 and never shows the dialog, so an open
		// count of 1 is never reached.
		if (!settings.contains(preferenceCounterKey))
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(preferenceCounterKey, 1);
			editor.commit();
			
			// Init Counter
		}
		else
		{	
			SharedPreferences.Editor editor = settings.edit();
			int value = settings.getInt(preferenceCounterKey, 1);
			
			// The removal and the new value are committed one after the other, and commit() writes
			// each change before it returns.
			editor.remove(preferenceCounterKey).commit();
			editor.putInt(preferenceCounterKey, value + 1).commit();
 
			// The match must be exact, so the dialog appears once. With dialogOpenCount 3, the
			// first call stores 1, the second 2, and the third stores 3 and shows it; later calls
			// count on past it.
			if (value + 1 == dialogOpenCount)
				show();
		}
	}
	
	/**
	 * Returns the title, message, confirm and cancel labels at indexes 0 to 3. zh_TW and zh_HK
	 * share one set, any unmatched locale gets English, and a null argument throws
	 * NullPointerException.
	 */
	public String[] getContentArray(String mLanguage)
	{
		String[] content = new String[4];
		
		if (mLanguage.equals("zh_TW") || mLanguage.equals("zh_HK"))
		{
			content[0] = RatingAlertString.ALERT_TITLE_TW;
			content[1] = RatingAlertString.ALERT_CONTENT_TW;
			content[2] = RatingAlertString.ALERT_CONFIRM_TW;
			content[3] = RatingAlertString.ALERT_CANCEL_TW;
		}
		else if(mLanguage.equals("zh_CN"))
		{
			content[0] = RatingAlertString.ALERT_TITLE_CN;
			content[1] = RatingAlertString.ALERT_CONTENT_CN;
			content[2] = RatingAlertString.ALERT_CONFIRM_CN;
			content[3] = RatingAlertString.ALERT_CANCEL_CN;
		}
		else if(mLanguage.equals("ko_KR"))
		{
			content[0] = RatingAlertString.ALERT_TITLE_KR;
			content[1] = RatingAlertString.ALERT_CONTENT_KR;
			content[2] = RatingAlertString.ALERT_CONFIRM_KR;
			content[3] = RatingAlertString.ALERT_CANCEL_KR;
		}
		else if(mLanguage.equals("ja_JP"))
		{
			content[0] = RatingAlertString.ALERT_TITLE_JP;
			content[1] = RatingAlertString.ALERT_CONTENT_JP;
			content[2] = RatingAlertString.ALERT_CONFIRM_JP;
			content[3] = RatingAlertString.ALERT_CANCEL_JP;
		}
		else
		{
			content[0] = RatingAlertString.ALERT_TITLE_EN;
			content[1] = RatingAlertString.ALERT_CONTENT_EN;
			content[2] = RatingAlertString.ALERT_CONFIRM_EN;
			content[3] = RatingAlertString.ALERT_CANCEL_EN;
		}
		return content;
	}
	
	public void show()
	{
		Util.log("rating", "alert show rating");
		// Dialogs must be built on the UI thread, so check() may be called from another thread.
		act.runOnUiThread(new Runnable()
	     {
	         public void run()
	         {
	    
	        	 String mLanguage = MText.getLocaleStr();
	     		final String[] content = getContentArray(mLanguage);
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
		    	// The title is set only when it is non-empty.
		    	if (!content[0].equals("") || content[0].length() > 0)
		    		builder.setTitle(content[0]);
		    	builder.setMessage(content[1]);
		    	builder.setPositiveButton(content[2], new DialogInterface.OnClickListener()
		    	{
		    		public void onClick(DialogInterface dialog, int id)
		    		{
		    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + gameId));
		    			act.startActivity(intent);
		    		}
		    	});
		    	// Cancel does nothing beyond the dialog's own dismissal.
		    	builder.setNegativeButton(content[3], new DialogInterface.OnClickListener()
		    	{
		    		public void onClick(DialogInterface dialog, int id)
		    		{
		    			
		    		}
		    	});
		    	builder.show();
	         }
	     });
		
	}
	
}
