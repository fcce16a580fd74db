package com.dorrara.android.push;

import android.content.Context;

/**
 * The push registration of this device, as the push service stores it when it registers the device.
 */
public class DorraraPush {

	public static final String PREF_NAME = "DORRARA_PUSH";
	public static final String KEY_REGISTER_ID = "register_id";

	public static String getRegisterId(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_REGISTER_ID, null);
	}
}
