/*
 * Tests reporting of finished tasks to /api/callback/app. A valid referrer broadcast or a direct
 * reportFinishTask call sends the task, user, app and device ids, and the callback tells whether
 * the answer was an error. Answers arrive on another thread, so one-slot arrays hold them for the
 * polled conditions.
 */
package com.ralteza.free4u.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.dorrara.android.SdkTestBase;
import com.dorrara.stub.StandInServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Free4uServerTest {
    private StandInServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(SdkTestBase.SECRET);
        app = RuntimeEnvironment.getApplication();
        // The reported device_id must equal this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3"); // as a device has
    }

    private Boolean[] report(String taskId) throws Exception {
        // null means no answer yet. Otherwise the slot holds the error flag.
        final Boolean[] hasError = new Boolean[1];
        Free4u.reportFinishTask(app, taskId, new Free4u.ReportCallback() {
            public void onComplete(boolean error) {
                hasError[0] = error;
            }
        });
        return hasError;
    }

    private void waitForAnswer(final Boolean[] hasError) throws Exception {
        SdkTestBase.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasError[0] != null;
            }
        });
    }

    /** The report of this task that reached the server, waiting for it when it is on its way. */
    private Bundle reported(final String taskId) throws Exception {
        final Bundle[] found = new Bundle[1];
        SdkTestBase.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Every request is scanned on each poll because other tests share the server, and
                // the last match wins.
                for (StandInServer.Received r : server.received("/api/callback/app")) {
                    if (taskId.equals(r.params.getString("task_id"))) {
                        found[0] = r.params;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void validReferrerReportsTheTask() throws Exception {
        new ReferrerReceiver().onReceive(app, Free4uTest.referrer("t-valid", "u1", Free4uTest.validSig("t-valid", "u1")));
        Bundle sent = reported("t-valid");
        assertEquals("u1", sent.getString("user_id"));
        assertEquals(app.getPackageName(), sent.getString("app_id"));
        assertEquals("a1b2c3", sent.getString("device_id"));
    }

    @Test
    public void reportNeedsAStoredUserAndReadsTheAnswer() throws Exception {
        Boolean[] noUser = report("t-no-user");
        // Without a stored user, no request is sent and the callback reports an error. The sleep
        // and idle let any request or posted callback run before the checks.
        Thread.sleep(300);
        SdkTestBase.idle();
        assertEquals(Boolean.TRUE, noUser[0]);
        for (StandInServer.Received r : server.received("/api/callback/app")) {
            assertTrue(!"t-no-user".equals(r.params.getString("task_id")));
        }

        app.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE).edit().putString(Config.USER_ID, "u1").commit();
        Boolean[] ok = report("t1");
        waitForAnswer(ok);
        assertEquals(Boolean.FALSE, ok[0]);

        // An empty task id is answered with an error.
        Boolean[] rejected = report("");
        waitForAnswer(rejected);
        assertEquals(Boolean.TRUE, rejected[0]);
    }
}
