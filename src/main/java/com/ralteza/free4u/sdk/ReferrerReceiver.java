/*
 * Handles the referrer broadcast by URL-decoding the "referrer" extra, splitting it into key/value
 * pairs and recomputing a signature from task_id and user_id. Only when from and the signature
 * both match does it store user_id in the SDK's private preferences and report the task finished
 * through Free4u.reportFinishTask, logging the outcome.
 */
package com.ralteza.free4u.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "ReferrerReceiver";
    /**
     * Splits on "&" and then "=", dropping any piece without exactly one "="; a later duplicate
     * key overwrites an earlier one, so "a=1&b&a=2" gives {a=2}, and null gives an empty map.
     */
    private static HashMap<String, String> parseReferrer(String referrer) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (referrer != null) {
            String[] pairs = referrer.split("&");
            for (String str: pairs) {
                String[] ss = str.split("=");
                if (ss.length == 2) {
                    params.put(ss[0], ss[1]);
                }
            }
        }
        return params;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive");
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }

        try {
            referrer = URLDecoder.decode(referrer, "UTF-8");
            // A second decode runs only when the first leaves no "&", which covers a referrer that
            // arrived encoded twice; if decoding throws, the last successfully decoded text is
            // kept.
            if (!referrer.contains("&")) { // 多解一次
                referrer = URLDecoder.decode(referrer, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.v(TAG, "referrer=" + referrer);
        HashMap<String, String> params = parseReferrer(referrer);
        if (!params.isEmpty()) {
            String user_id = params.get(Config.USER_ID);
            String from = params.get("from");
            String task_id = params.get(Config.TASK_ID);
            String sig = params.get(Config.SIG);
            Log.v(TAG, "from=" + from);
            Log.v(TAG, "userId=" + user_id);
            Log.v(TAG, "taskId=" + task_id);
            Log.v(TAG, "sig=" + sig);
            // The order is salt, task_id, user_id and must match the sender's; a missing key is
            // concatenated as the text "null".
            String sig1 = "YOUR_SIG_SALT" + task_id + user_id; // 严格按照参数的顺序生成
            String sigValue =  Util.md5FromApps(sig1);
            // from must equal the same literal as Config.FROM, and sig sits on the right so a
            // missing sig just fails the match.
            if (from != null && from.equals("ralteza") && sigValue.equals(sig)) {
                SharedPreferences prefs = context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
                prefs.edit().putString(Config.USER_ID, user_id).commit();
                Log.v(TAG, "put in sharedPref");
                Free4u.reportFinishTask(context, task_id, new Free4u.ReportCallback() {

                    @Override
                    public void onComplete(boolean hasError) {
                        // report错误检测
                        if (hasError) {
                            Log.v(TAG, "has error");
                        } else {
                            Log.v(TAG, "success send to free4u server!");
                        }
                    }
                });
            }
        }
    }

}
