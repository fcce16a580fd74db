/*
 * Builds the ordered share targets for one menu, once, in the constructor. Facebook appears when
 * the share params allow it and Weibo always appears; WhatsApp, Line and WeChat appear only when
 * installed, and a More entry comes last. getShareArrayList() returns that same list.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;

import java.util.ArrayList;

public class CNShareArrayList implements ShareArrayList
{
	private ArrayList<ShareListItem> list;
	private Activity act;

	public CNShareArrayList(Context context,Dorrara _mDorrara,Bundle _params, Dorrara.DialogListener _listener)
	{
		list  = new ArrayList<ShareListItem>();
		// The context must be an Activity, or this cast throws ClassCastException.
		act = (Activity) context;
		
		if (Util.isFBShareShow(_params))
			list.add(new ShareListItem((Activity) context, ShareListString.facebook, _mDorrara, _params, _listener));
		
		// Weibo is listed even when it is absent, flagged as not installed so that ShareListItem
		// falls back to mDorrara's feed dialog.
		if (Util.checkApplicationExist(act, ShareListString.weibo_package))
			list.add(new ShareListItem((Activity) context, ShareListString.weibo, _mDorrara, _params, _listener));
		else
			list.add(new ShareListItem((Activity) context, ShareListString.weibo, _mDorrara, _params, _listener, false));
		
		if (Util.checkApplicationExist(act, ShareListString.whatsapp_package))
			list.add(new ShareListItem((Activity) context, ShareListString.whatsapp, _mDorrara, _params, _listener));
		
		if (Util.checkApplicationExist(act, ShareListString.Line_package))
			list.add(new ShareListItem((Activity) context, ShareListString.line, _mDorrara, _params, _listener));
		
		if (Util.checkApplicationExist(act, ShareListString.weChat_package))
			list.add(new ShareListItem((Activity) context, ShareListString.wechat, _mDorrara, _params, _listener));
		
		// More is always added last, so the list is never empty.
		list.add(new ShareListItem((Activity) context, ShareListString.more, _mDorrara, _params, _listener));
	}
	
	@Override
	public ArrayList<ShareListItem> getShareArrayList() 
	{
		return list;
	}

}
