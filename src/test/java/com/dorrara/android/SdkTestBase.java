/*
 * Base for SDK tests run under Robolectric. Before each test it grants network and phone-state
 * permissions and builds a started plain Activity. Its helpers start the SDK with fixed
 * credentials, drain the main looper, poll a condition, search a view tree and record dialog
 * callbacks.
 */
package com.dorrara.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: a game Activity with the permissions its manifest grants, and a listener that records. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final String APP_ID = "game1";
    public static final String APP_KEY = "appKey";
    public static final String SECRET = "secret";

    protected Activity activity;

    @Before
    public void setUpActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The grants are made before each test body, so an SDK built afterwards sees them.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected Dorrara start(Locale locale) {
        return new Dorrara(activity, APP_ID, APP_KEY, SECRET, false, locale);
    }

    public static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that goes through a background thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 20 seconds. A condition that already holds at the first call returns without
        // sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Idling after each sleep runs whatever background threads posted to the main thread,
            // so conditions that depend on those posts can become true.
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root itself can match. The search is depth-first pre-order, so list indexes follow
        // tree order.
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** Records what a dialog reports. */
    public static class Recorder implements Dorrara.DialogListener {
        public Bundle completed;
        public DorraraError error;
        public int cancels;

        public void onComplete(Bundle values) {
            // A null result is stored as an empty Bundle, so completed being non-null always means
            // onComplete ran.
            completed = values == null ? new Bundle() : values;
        }

        public void onError(DorraraError e) {
            error = e;
        }

        public void onCancel() {
            cancels++;
        }
    }
}
