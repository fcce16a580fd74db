/*
 * Represents one purchasable item whose payment channels depend on the user's locale. showDialog
 * loads the cached payment catalogue from SharedPreferences, finds the item by id, picks the
 * channel list for the current locale or the zh_HK fallback, and opens a PaymentChooserBuilder
 * with those channels. If no catalogue is cached, it shows a wait toast and calls
 * Dorrara.getPaymentInfo with itself, and no chooser opens on that call.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dorrara.android.Dorrara;
import com.dorrara.android.language.MText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOption{
private Activity act;
private Dorrara mDorrara;
private String userIdentity;
private String itemId;

private String displayName;
private String defaultLocale = "zh_HK";
private String locale;
private JSONArray channels;
private JSONObject item;
private JSONArray items;
private boolean consumable = true;
private Dorrara.DialogListener listener;
private boolean dataExist;

public PaymentOption(Activity act, Dorrara dorrara, String userIdentity,
		String item_id, String display_name, Dorrara.DialogListener listener_ins) {
	this.act = act;
	this.userIdentity = userIdentity;
	itemId = item_id;
	listener = listener_ins;
	mDorrara = dorrara;
	displayName = display_name;
	locale = mDorrara.getLocale();
	dataExist = false; 
}
/**
 * This constructor leaves displayName null, so getDisplayName returns null for options built this
 * way.
 */
public PaymentOption(Activity act, Dorrara dorrara, String userIdentity,
		String item_id, Dorrara.DialogListener listener_ins) {
	this.act = act;
	this.userIdentity = userIdentity;
	itemId = item_id;
	listener = listener_ins;
	mDorrara = dorrara;
	locale = mDorrara.getLocale();
	dataExist = false;
}

/**
 * Tries an exact locale match first, then makes a second pass for defaultLocale. For example,
 * locale "en_US" with regions zh_HK and zh_TW returns zh_HK's channels. With neither present, it
 * shows a toast and returns null.
 */
public JSONArray getChannels(String locale) throws JSONException{
	JSONArray regions = item.optJSONArray("regions");
	JSONArray channels;
	for (int i = 0;i<regions.length();i++)
	{
		JSONObject region = regions.getJSONObject(i);
		if(region.optString("locale").equals(locale)) {
			channels =region.optJSONArray("channels");
			return channels;
		}
	}
	for (int i = 0;i<regions.length();i++)
	{
		JSONObject region = regions.getJSONObject(i);
		if(region.optString("locale").equals(defaultLocale)) {
			channels =region.optJSONArray("channels");
			return channels;
		}
	}
	Toast.makeText(act, MText.getText("no payment method is supported"), Toast.LENGTH_SHORT).show();
	return null;
}

public String getDisplayName(){
	return displayName;
}

public JSONObject getItem(String itemId) throws JSONException {
	for(int i = 0; i<items.length(); i++)
	{
		JSONObject item = items.getJSONObject(i);
		if(item.optString("id").equals(itemId)){
			// A missing "consumable" field reads as 0, which makes the item non-consumable; any
			// non-zero value makes it consumable.
			consumable = (item.optInt("consumable") == 0 ? false : true);
			return item;
		}
	}
	Toast.makeText(act, MText.getText("item not found"), Toast.LENGTH_SHORT).show();
	return null;
}

public void readSharePref() {
	final String Item_Payment_filename = "ITEM_PAYMENT_METHOD";
	final String ITEM_PAYMENT_JSON = "PAYMENT_JSON";
	SharedPreferences ItemSettings = act.getSharedPreferences(
			Item_Payment_filename, Context.MODE_PRIVATE);
	String json = ItemSettings.getString(ITEM_PAYMENT_JSON, null);
	if (json != null) {
		try {
			items = new JSONObject(json).optJSONArray("items");
			if(getItem(itemId) != null){
				item = getItem(itemId);
				channels = getChannels(locale);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}else{
		Toast.makeText(act, MText.getText("Please Wait..."), Toast.LENGTH_SHORT).show();
	mDorrara.getPaymentInfo(true, this);
	}
}

public void showDialog(){
	// The data is reloaded on every call until channels are found once; after that, the earlier
	// channels are reused.
	if (!dataExist) readSharePref();
	if (channels != null) {
		dataExist = true;
		try {
			new PaymentChooserBuilder(act, mDorrara, channels, userIdentity, itemId, consumable, listener).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

}
