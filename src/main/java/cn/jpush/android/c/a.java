/*
 * Builds the intent that opens a message: it parses the message's E string as an intent URI, falls
 * back to the app's launch intent, and then to a bare main-action intent for the package.
 */
package cn.jpush.android.c;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URISyntaxException;

public final class a {

    // The message's own intent: its uri option, else the app's launch intent.
    public static Intent a(Context context, cn.jpush.android.a.c message, boolean clearTop) {
        Intent intent = null;
        if (!TextUtils.isEmpty(message.E)) {
            try {
                intent = Intent.parseUri(message.E, 0);
            } catch (URISyntaxException e) {
                // An unparsable URI is treated like an empty one, so the launch-intent fallback
                // applies.
                intent = null;
            }
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // NEW_TASK lets the intent start from any context, including one that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }
}
