/*
 * Stand-in for the JPush service and its server, which can't be had here. It keeps the status
 * reports it is given (995 shown, 996 unparsable, 1014 dropped, 1020 a resource failed, 1021 the
 * page failed) so that a caller can read them back, and answers the device's push id with the
 * registration id that the push service stored for the SDK.
 */
package cn.jpush.android.service;

import android.content.Context;

import com.dorrara.android.push.DorraraPush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceInterface {

    /** What was reported, in order: "msgId:code", or "msgId:code:detail". */
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    public static void reportStatus(String msgId, int code, Context context) {
        reported.add(msgId + ":" + code);
    }

    public static void reportStatusDetail(String msgId, int code, String detail, Context context) {
        reported.add(msgId + ":" + code + ":" + detail);
    }

    /** The device's push id. */
    public static String h(Context context) {
        return DorraraPush.getRegisterId(context);
    }
}
