/*
 * Builds the ordered share targets for one menu, once, in the constructor. Facebook appears when
 * the share params allow it and Twitter always appears; Kakao Talk, WhatsApp and WeChat appear
 * only when installed, and a More entry comes last. getShareArrayList() returns that same list.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;

import java.util.ArrayList;

public class KRShareArrayList  implements ShareArrayList
{
	private ArrayList<ShareListItem> list;
	private Activity act;

	public KRShareArrayList(Context context,Dorrara _mDorrara,Bundle _params, Dorrara.DialogListener listener)
	{
		list  = new ArrayList<ShareListItem>();
		// The context must be an Activity, or this cast throws ClassCastException.
		act = (Activity) context;
		
		if (Util.isFBShareShow(_params))
			list.add(new ShareListItem((Activity) context, ShareListString.facebook, _mDorrara, _params, listener));
		
		// Twitter is listed even when it is absent, flagged as not installed so that ShareListItem
		// falls back to mDorrara's feed dialog.
		if (Util.checkApplicationExist(act, ShareListString.twitter_package))
			list.add(new ShareListItem((Activity) context, ShareListString.twitter, _mDorrara, _params, listener));
		else
			list.add(new ShareListItem((Activity) context, ShareListString.twitter, _mDorrara, _params, listener, false));
		
		if (Util.checkApplicationExist(act, ShareListString.kakao_package))
			list.add(new ShareListItem((Activity) context, ShareListString.kakaoT, _mDorrara, _params, listener));
		
		if (Util.checkApplicationExist(act, ShareListString.whatsapp_package))
			list.add(new ShareListItem((Activity) context, ShareListString.whatsapp, _mDorrara, _params, listener));
		
		if (Util.checkApplicationExist(act, ShareListString.weChat_package))
			list.add(new ShareListItem((Activity) context, ShareListString.wechat, _mDorrara, _params, listener));
		
		// More is always added last, so the list is never empty.
		list.add(new ShareListItem((Activity) context, ShareListString.more, _mDorrara, _params, listener));
		
		
	}
	
	@Override
	public ArrayList<ShareListItem> getShareArrayList() 
	{
		return list;
	}

}
