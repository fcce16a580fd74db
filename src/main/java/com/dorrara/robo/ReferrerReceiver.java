/*
 * Fans one incoming broadcast out to other receivers. It reads this receiver's own manifest
 * meta-data, treats each entry's value as a class name, builds an instance of that class
 * reflectively and hands it the same context and intent.
 */
package com.dorrara.robo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

	// Forwards the broadcast to every receiver class named in this receiver's meta-data.
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ComponentName rcv = new ComponentName(context, "com.dorrara.robo.ReferrerReceiver");
			int flags = PackageManager.GET_META_DATA;
			// GET_META_DATA is what fills ai.metaData. If this receiver is not declared,
			// NameNotFoundException ends the method and nothing is forwarded.
			ActivityInfo ai = context.getPackageManager().getReceiverInfo(rcv,flags);
			Bundle metadata = ai.metaData;
			
			for (String receiver : metadata.keySet()) {
				// a receiver that can't be made is skipped; the others still get the referrer
				try {
					String classname = metadata.getString(receiver);
					Class<?> cls = Class.forName(classname);
					// Each named class must be a BroadcastReceiver with an accessible no-argument
					// constructor.
					BroadcastReceiver r = (BroadcastReceiver)(cls.newInstance());
					r.onReceive(context, intent);
					Log.i("PASS REFERRER TO...", classname);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
