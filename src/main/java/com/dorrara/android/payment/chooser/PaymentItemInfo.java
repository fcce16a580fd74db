/*
 * Looks up a purchasable item's name, price or currency by product id in a JSON catalogue cached
 * in SharedPreferences. The JSON string is read once in the constructor. Each getter re-parses its
 * "items" array and searches it with getItem. When nothing was cached, the getters return an empty
 * string and ask Dorrara to fetch item info instead.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrara.android.Dorrara;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentItemInfo{
private Activity act;
private Dorrara mDorrara;
private String json; 
private JSONArray items;


public PaymentItemInfo(Activity act, Dorrara dorrara){
	this.act = act;
	mDorrara = dorrara;
	json = readSharePref();
}

public String getCurrency(String itemId){
	String temp = "";
	if (json != null){
		try {
			items = new JSONObject(json).optJSONArray("items");
			if(getItem(itemId) != null) temp = getItem(itemId).optString("currency");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}else{
		mDorrara.getPaymentItemInfo();
	}
	return temp;
}

/**
 * A linear search on the "productId" field that returns null when nothing matches. It needs items
 * to have been set by a getter's parse first.
 */
public JSONObject getItem(String itemId) throws Exception{
	for(int i = 0; i < items.length(); i++) {
		JSONObject item = items.getJSONObject(i);
		if (item.optString("productId").equals(itemId)) {
			return item;
		}
	}
	return null;
}

public String getName(String itemId){
	String temp = "";
	if (json != null){
		try {
			items = new JSONObject(json).optJSONArray("items");
			if(getItem(itemId) != null) temp = getItem(itemId).optString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}else{
		mDorrara.getPaymentItemInfo();
	}
	return temp;
}

public String getPrice(String itemId){
	String temp = "";
	if (json != null){
		try {
			items = new JSONObject(json).optJSONArray("items");
			if(getItem(itemId) != null) temp = getItem(itemId).optString("price");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}else{
		mDorrara.getPaymentItemInfo();
	}
	return temp;
}

 public String readSharePref() {
	 final String Item_Payment_filename = "ITEM_PAYMENT_METHOD";
	 final String ITEM_PAYMENT_NAME_JSON = "PAYMENT_ITEM_NAME_JSON";
	 SharedPreferences ItemSettings = act.getSharedPreferences(Item_Payment_filename, Context.MODE_PRIVATE);
	 // Returns null when the key is absent, which the getters treat as nothing cached yet.
	 return ItemSettings.getString(ITEM_PAYMENT_NAME_JSON, null);
  }
 
}
