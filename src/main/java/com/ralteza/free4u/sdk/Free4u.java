package com.ralteza.free4u.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class Free4u {
    static boolean DEBUG = false;

    private static final String TAG = "Ralteza-Free4u";

    private static final String RESPONSE_OK = "OK";

    public static interface ReportCallback {
        public void onComplete(boolean hasError);
    }

    /**
     * Returns null when no user id has been stored.
     */
    private static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(Config.USER_ID, null);
    }

    /**
     * Reports an error at once, without any request, when no user id is stored. Otherwise it
     * reports after the request: success only when the body is exactly "OK". A null result after
     * failed retries counts as an error. The callback may be null.
     */
    public static final void reportFinishTask(Context context, String task_id, final ReportCallback callback) {
        if (DEBUG) Log.v(TAG, "start reportFinishTask");
        String user_id = getUserId(context);
        if (TextUtils.isEmpty(user_id)) {
            if (DEBUG) Log.v(TAG, "user id is empty");
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }

        final String device_id = Util.getDeviceId(context);
        final String app_id = Util.getPackageName(context);
        final String platform = Config.DEFAULT_PLATFORM;
        // The same millisecond timestamp is sent as a parameter and fed into the signature, so
        // both must use this one value.
        final String time = System.currentTimeMillis() +"";

        RequestParams params = new RequestParams();
        params.put(Config.DEVICE_ID, device_id);
        params.put(Config.APP_ID, app_id);
        params.put(Config.PLATFORM, platform);
        params.put(Config.USER_ID, user_id);
        params.put(Config.TASK_ID, task_id);
        params.put(Config.TIME, time);
        // The signature covers exactly the values placed in params above, passed in this argument
        // order.
        String sig = Util.generateSig(platform, user_id, time, device_id, task_id, app_id);
        params.put(Config.SIG, sig);
        Request.execute(Config.URL_CALLBACK_APP, params, Request.HttpMethod.GET, new Request.Callback() {

            @Override
            public void onComplete(String response) {
                if (callback != null) {
                    boolean hasError = true;
                    if (RESPONSE_OK.equals(response)) {
                        hasError = false;
                    }
                    callback.onComplete(hasError);
                }
            }
        });
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }
}
