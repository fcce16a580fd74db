package com.dorrara.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * Gathers device attributes into a Bundle and posts them to the server on a background task.
 * Values withheld by permissions come through as empty strings, or the key is left out.
 */
public class DataCollection {
    private static final String TAG = "DataCollection";
    private Activity mActivity;
    private String mAppId;
    private String mPlayerId;
    public DataCollection(Activity activity, String appId, String playerId) {
        this.mActivity = activity;
        this.mAppId = appId;
        this.mPlayerId = playerId;
    }
    
    private Bundle getData() {
        Bundle bundle = new Bundle();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        bundle.putString("game_id", mAppId);
        bundle.putString("player_id", mPlayerId);
        bundle.putString("platform", "1"); // android
        bundle.putString("imei", getIMEI(mActivity));
        bundle.putString("device_brand", Build.BRAND);
        bundle.putString("device_model", Build.MODEL);
        bundle.putString("device_cpu", Build.CPU_ABI);
        bundle.putString("device_id", getUUID(mActivity).toString());
        bundle.putString("device_resolution", display.getWidth() + "X" + display.getHeight());
        bundle.putString("device_system_version", Build.VERSION.RELEASE);
        bundle.putString("device_mac", getMacAddress(mActivity));
        
        // Without READ_PHONE_STATE the device_number key is left out of the bundle entirely,
        // unlike imei and device_mac, which fall back to empty strings.
        if (mActivity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            bundle.putString("device_number", tm.getLine1Number());
        } else {
            Log.w(TAG, "app miss permission android.permission.READ_PHONE_STATE");
        }
        
        SensorManager sensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
        bundle.putString("accelerometer", sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? "1" : "0");
        bundle.putString("compass", sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null ? "1" : "0");
        return bundle;
    }
    
    /**
     * Never returns null. It returns "" when the permission is missing or the telephony service
     * reports no device id.
     */
    public static String getIMEI(Activity pActivity) {
        String imei = "";
        if (pActivity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) pActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getDeviceId()!=null) {
                imei = telephonyManager.getDeviceId().toString();
            }
        } else {
            Util.log("TAG", "No read phone status permission");
        }
        return imei;
    }

    /**
     * Returns "" when ACCESS_WIFI_STATE is not granted or there is no connection info. Otherwise
     * whatever getMacAddress reports is passed through.
     */
    public static final String getMacAddress(Activity activity) {
        String macAddress = "";
        if (activity.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        } else {
            Log.w(TAG, "app miss permission android.permission.ACCESS_WIFI_STATE");
        }
        return macAddress;
    }

    /**
     * Deterministic: the same ANDROID_ID, device id and SIM serial always give the same UUID.
     * Without READ_PHONE_STATE, both telephony parts become the text "null", because "" + null
     * concatenates to "null".
     */
    public static final UUID getUUID(Activity activity) {
        final TelephonyManager tm = (TelephonyManager) activity.getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        final boolean readPhoneState = activity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        final String tmDevice = "" + (readPhoneState ? tm.getDeviceId() : null);
        final String tmSerial = "" + (readPhoneState ? tm.getSimSerialNumber() : null);
        final String androidId = ""
                + android.provider.Settings.Secure.getString(
                        activity.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);

        // The most significant 64 bits come from androidId.hashCode(), an int widened to long. The
        // least significant bits are built from the device id and SIM serial hashes.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid;
    }
    
    /**
     * Does nothing when appId is null. Each call starts a separate upload task.
     */
    public void collection() {
        if (this.mAppId != null) {
            new CollectionTask().execute();
        }
    }
    
    private class CollectionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // getData runs on the background thread, so the display and system service lookups
            // happen there rather than on the main thread.
            Bundle bundle = getData();
            String res = null;
            try {
                res = Util.openUrl(Dorrara.getBaseUrl() + "devices/upload", Util.Method.post, bundle);
                Util.log(TAG, res);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return null;
        }
        
    }
}
