/*
 * Shared constants for the share menu: target names, their app package IDs and the request codes
 * 1010 to 1017. A static map from each request code back to its name is filled once, when the
 * class loads.
 */
package com.dorrara.android.share;

import java.util.HashMap;
import java.util.Map;

public class ShareListString 
{
	/**
	 * ShareListItem's constructor compares against these names, which also serve as keys for
	 * MText.getText.
	 */
	public static final String whatsapp = "whatsapp";
	public static final String wechat = "We Chat";
	public static final String line = "Line";
	public static final String kakaoT = "Kakao Talk";
	public static final String facebook = "Facebook";
	public static final String twitter = "Twitter";
	public static final String weibo = "Weibo";
	public static final String more = "more";
	
	/**
	 * Unlike the names above, these are not final, so they can be reassigned at runtime.
	 */
	public static String whatsapp_package = "com.whatsapp";
	public static String weChat_package = "com.tencent.mm";
	public static String weibo_package = "com.sina.weibo";
	public static String kakao_package = "com.kakao.talk";
	public static String twitter_package = "com.twitter.android";
	public static String Line_package = "jp.naver.line.android";
	public static String Facebook_package = "com.facebook.katana";
	
	public static int FACEBOOK_SHARE_MID = 1010;
	public static int WECHAT_SHARE_MID = 1011;
	public static int WEIBO_SHARE_MID = 1012;
	public static int KAKAO_SHARE_MID = 1013;
	public static int LINE_SHARE_MID = 1014;
	public static int TWITTER_SHARE_MID = 1015;
	public static int WHATSAPP_SHARE_MID = 1016;
	public static int OTHERS_SHARE_MID =1017;
	
	private static Map<Integer,String> map = new HashMap<Integer,String>();
	
	static
	{
		map.put(FACEBOOK_SHARE_MID, facebook);
		map.put(WECHAT_SHARE_MID, wechat);
		map.put(WEIBO_SHARE_MID, weibo);
		map.put(KAKAO_SHARE_MID, kakaoT);
		map.put(LINE_SHARE_MID, line);
		map.put(TWITTER_SHARE_MID, twitter);
		map.put(WHATSAPP_SHARE_MID, whatsapp);
		map.put(OTHERS_SHARE_MID, more);
	}
	
	
	public static String getNameByKey(int key)
	{
		// Returns the name for a request code, for example "Line" for 1014, and null for any code
		// outside 1010 to 1017.
		return map.get(key)!=null?map.get(key):null;
		
	}
}
