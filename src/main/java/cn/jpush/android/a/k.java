package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

public final class k {

    // The message's JSON object under the key; a message without it is reported as unparsable (996).
    public static JSONObject a(Context context, String msgId, JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        if (value == null) {
            ServiceInterface.reportStatus(msgId, 996, context);
        }
        return value;
    }
}
