/*
 * Represents one entry of the share menu. The constructor turns a target name from ShareListString
 * into a localized label, an icon file name and a request code, and reads the share subject and
 * text from the Bundle's name and description keys. sendMessage() performs the share when the
 * entry is chosen, either through mDorrara's feed dialog or through an ACTION_SEND intent aimed at
 * the target's app. isAppExist decides between these paths. The label is matched again later to
 * find the app package.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;
import com.dorrara.android.language.MText;

public class ShareListItem
{
	private String name;
	private String icon;
	private Activity act;
	private Dorrara.DialogListener listener;
	private String subject;
	private String message;
	private Bundle bundleParams;
	private Dorrara mDorrara;
	private boolean isAppExist;
	private int shareChannelId;
	
	/**
	 * Assumes the target app is installed.
	 */
	public ShareListItem(Activity _act, String _name,Dorrara _mDorrara,Bundle _params, Dorrara.DialogListener _listener)
	{
		this( _act,  _name, _mDorrara, _params,  _listener,true);
	}
	
	public ShareListItem(Activity _act, String _name,Dorrara _mDorrara,Bundle _params, Dorrara.DialogListener _listener,boolean _isAppExist)
	{
		act = _act;
		listener = _listener;
		
		// _params must not be null, and a missing key gives a null subject or message.
		subject = _params.getString("name");
		message = _params.getString("description");
		
		bundleParams = _params;
		mDorrara = _mDorrara;
		
		isAppExist = _isAppExist;
		
		if (_name.equals(ShareListString.whatsapp))
		{
			name = MText.getText(ShareListString.whatsapp);
			icon = "whatsapp_80X80.png";
			// This request code goes to startActivityForResult, and ShareListString.getNameByKey()
			// maps it back to the target name.
			shareChannelId = ShareListString.WHATSAPP_SHARE_MID;
		}
		else if (_name.equals(ShareListString.line))
		{
			name = MText.getText(ShareListString.line);
			icon = "line_80x80.png";
			shareChannelId = ShareListString.LINE_SHARE_MID;
		}
		else if (_name.equals(ShareListString.wechat))
		{
			name = MText.getText(ShareListString.wechat);
			icon = "weChat_80X80.png";
			shareChannelId = ShareListString.WECHAT_SHARE_MID;
		}
		else if (_name.equals(ShareListString.twitter))
		{
			name = MText.getText(ShareListString.twitter);
			icon = "twitter_80X80.png";
			shareChannelId = ShareListString.TWITTER_SHARE_MID;
		}
		else if (_name.equals(ShareListString.kakaoT))
		{
			name = MText.getText(ShareListString.kakaoT);
			icon = "kakao_80X80.png";
			shareChannelId = ShareListString.KAKAO_SHARE_MID;
		}
		else if (_name.equals(ShareListString.weibo))
		{
			name = MText.getText(ShareListString.weibo);
			icon = "weibo_80X80.png";
			shareChannelId = ShareListString.WEIBO_SHARE_MID;
		}
		else if (_name.equals(ShareListString.facebook))
		{
			name = MText.getText(ShareListString.facebook);
			icon = "fb_80X80.png";
			shareChannelId = ShareListString.FACEBOOK_SHARE_MID;
		}
		else 
		{
			// Any name not matched above, including ShareListString.more, becomes the More entry
			// with OTHERS_SHARE_MID.
			name = MText.getText("More");
			icon = "more_80X80.png";
			shareChannelId = ShareListString.OTHERS_SHARE_MID;
		}

	}
	
	public String getIcon()
	{
		return icon;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public void sendMessage()
	{
		Util.log("ShareListItem", "text name is 1 " + getName() );
		
		String mPackage = "";
		// Finds the package by comparing the localized label with each target's label again, so
		// this relies on MText.getText giving the same text both times. The More entry matches
		// none of them and keeps an empty package.
		if (getName().equals(MText.getText(ShareListString.whatsapp)))
			mPackage = ShareListString.whatsapp_package;
		else if (getName().equals(MText.getText(ShareListString.line)))
			mPackage = ShareListString.Line_package;
		else if (getName().equals(MText.getText(ShareListString.wechat)))
			mPackage = ShareListString.weChat_package;
		else if (getName().equals(MText.getText(ShareListString.twitter)))
			mPackage = ShareListString.twitter_package;
		else if (getName().equals(MText.getText(ShareListString.kakaoT)))
			mPackage = ShareListString.kakao_package;
		else if (getName().equals(MText.getText(ShareListString.weibo)))
			mPackage = ShareListString.weibo_package;
		else if (getName().equals(MText.getText(ShareListString.facebook)))
			mPackage = ShareListString.Facebook_package;
						
		if (isAppExist)
		{
			// Facebook goes through mDorrara's feed dialog with the original Bundle instead of an
			// intent.
			if (mPackage.equals(ShareListString.Facebook_package))
			{
				mDorrara.feedDialog(bundleParams, listener);
			}
			else
			{
				Bundle params = new Bundle();
				params.putString("sharingType", getName());
				
				Intent i = new Intent(Intent.ACTION_SEND);
				// With no package set, as for More, the system picks from any app that handles
				// text/plain.
				if (!mPackage.equals(""))
					i.setPackage(mPackage);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, getSubject());
			    i.putExtra(Intent.EXTRA_TEXT, getMessage());
			   
			    // shareChannelId is the request code (for example 1016 for WhatsApp), so the
			    // activity's result callback can tell the channels apart.
			    act.startActivityForResult(i,shareChannelId);
			}
		}
		else
		{	
			// For apps that are not installed, only Twitter and Weibo have a fallback. The message
			// goes to mDorrara's feed dialog under "text" for Twitter and under "title" for Weibo;
			// other targets do nothing.
			if (mPackage.equals(ShareListString.twitter_package))
			{
				Bundle params = new Bundle();
				params.putString("text", getMessage());
				
				mDorrara.feedDialog(params, "twitter", listener);
			}
			if (mPackage.equals(ShareListString.weibo_package))
			{
				Bundle params = new Bundle();
				params.putString("title", getMessage());
				mDorrara.feedDialog(params, "weibo", listener);
			}
		}
		
	}
}
