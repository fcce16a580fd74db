/*
 * Starts a share in one of two ways. showDialog() passes the Bundle and listener from the first
 * constructor to SharingListBuilder. ShowMessageDialog() sends the subject and message from the
 * string constructors straight to WhatsApp. dp2px() converts dp values to pixels using the screen
 * density.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;

public class ShareList
{
	private String subject;
	private String message;
	private Context context;
	private Dorrara.DialogListener listener;
	private Bundle params;
	private Dorrara mDorrara;
	
	public ShareList(Activity _act,Dorrara _mDorrara,Bundle _params, Dorrara.DialogListener _listener)
	{
		context = _act;
		listener = _listener;
		params = _params;
		mDorrara = _mDorrara;
		
		Util.log(" mShare", "mShare init");
	}
	
	/**
	 * Leaves params and listener null, and showDialog() would pass those nulls on to
	 * SharingListBuilder.
	 */
	public ShareList(Activity _act,Dorrara _mDorrara,String _subject, String _message)
	{
		context = _act;
		subject = _subject;
		message = _message;
		mDorrara = _mDorrara;
	}
	
	public ShareList(Activity _act,Dorrara _mDorrara,String _subject, String _message, Dorrara.DialogListener _listener)
	{
		context = _act;
		listener = _listener;
		subject = _subject;
		message = _message;
		mDorrara = _mDorrara;
		
		Util.log(" mShare", "mShare init");
	}
	
	public void ShowMessageDialog()
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		// Targets WhatsApp only; when WhatsApp is absent, startActivity throws
		// ActivityNotFoundException.
		i.setPackage("com.whatsapp");
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
	
	    i.putExtra(Intent.EXTRA_TEXT, message);
	    
	    context.startActivity(i);
	}

	public int dp2px(int value)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The cast truncates toward zero: 25 dp at density 1.5 gives 37.5, which is returned as
		// 37.
		return(int) (value * dm.density);
	}
	
	public void showDialog()
	{
		new SharingListBuilder(context, mDorrara, listener, params).show();
	}
}
