/*
 * Posts this device's stored push register id, the access token and the platform to the server's
 * bind-user endpoint, then logs the response or the failure.
 */
package com.dorrara.android.push;

import android.content.Context;
import android.os.Bundle;

import com.dorrara.android.Dorrara;
import com.dorrara.android.Util;

public class ServerUtilities {

	private static final String TAG = "ServerUtilities";
	public static final String BIND_USER_URL = "push/bindUser";

	/** Binds this device's push registration to the user of the access token. */
	public static void bindUser(Context context, String accessToken) {
		Bundle params = new Bundle();
		// Before the device has registered, getRegisterId gives null, and that null is still put
		// into the parameters.
		params.putString("register_id", DorraraPush.getRegisterId(context));
		params.putString(Dorrara.KEY_ACCESS_TOKEN, accessToken);
		params.putString("platform", "android");
		try {
			Util.log(TAG, Util.openUrl(Dorrara.getBaseUrl() + BIND_USER_URL, Util.Method.post, params));
		} catch (Exception e) {
			// Every exception is logged rather than rethrown, so the caller never learns that the
			// bind failed.
			Util.log(TAG, "bind user failed: " + e);
		}
	}
}
