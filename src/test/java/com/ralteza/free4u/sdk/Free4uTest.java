/*
 * Tests the referrer receivers and Response parsing without a server. referrer builds the intent
 * the way the install broadcast carries it. A valid sig makes a receiver store the user id in
 * Config's preferences.
 */
package com.ralteza.free4u.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Free4uTest {

    public static Intent referrer(String taskId, String userId, String sig) throws Exception {
        String referrer = "from=ralteza&user_id=" + userId + "&task_id=" + taskId + "&sig=" + sig;
        // The query is URL-encoded twice, so a receiver has to undo two levels to read user_id,
        // task_id and sig.
        return new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", URLEncoder.encode(URLEncoder.encode(referrer, "UTF-8"), "UTF-8"));
    }

    public static String validSig(String taskId, String userId) {
        // sig is md5FromApps over the salt, then taskId, then userId. validSig("t1", "u2")
        // therefore signs for another user than the referrer names.
        return Util.md5FromApps("YOUR_SIG_SALT" + taskId + userId);
    }

    public static String storedUser(Context context) {
        return context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE).getString(Config.USER_ID, null);
    }

    @Test
    public void forwarderHandsAValidReferrerToFree4u() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver in the other package also leads to the user being stored.
        new com.dorrara.robo.ReferrerReceiver().onReceive(app, referrer("t1", "u1", validSig("t1", "u1")));
        assertEquals("u1", storedUser(app));
    }

    @Test
    public void wrongSigStoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ReferrerReceiver().onReceive(app, referrer("t1", "u1", validSig("t1", "u2")));
        // An intent without a referrer stores nothing and throws nothing.
        new ReferrerReceiver().onReceive(app, new Intent());
        assertNull(storedUser(app));
    }

    @Test
    public void responseGivesDataOrError() {
        // Only error_code 0 is success. A non-zero code, text that is not JSON and null all report
        // an error.
        Response ok = new Response("{\"error_code\":0,\"data\":\"done\"}");
        assertFalse(ok.hasError());
        assertEquals("done", ok.getData());
        assertTrue(new Response("{\"error_code\":3}").hasError());
        assertTrue(new Response("not json").hasError());
        assertTrue(new Response(null).hasError());
    }
}
