/*
 * Tests SDK calls that reach the test server started by ServerTestBase: payment list caching,
 * token refresh, API requests, purchases and device uploads. Each test starts a Dorrara and
 * triggers work that runs off the test thread. It then polls with waitFor until a request reaches
 * the server or a Recorder or listener callback fires. Requests of earlier tests may still arrive,
 * so most checks keep only requests whose parameter carries a value unique to the test, such as a
 * locale or a player id.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.dorrara.android.payment.GooglePlayInAppBillingHelper;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.push.DorraraPush;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServerRequestsTest extends ServerTestBase {

    /**
     * Opens the same private preferences file the SDK caches payment lists in, so a test can read
     * the stored JSON or overwrite it.
     */
    private SharedPreferences paymentPrefs() {
        return activity.getSharedPreferences(Dorrara.PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * start returns before the lists are stored. Waiting for both flags makes the later checks on
     * cached JSON and on request counts independent of thread timing.
     */
    private Dorrara startWithLists(Locale locale) throws Exception {
        final Dorrara dorrara = start(locale);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dorrara.isPaymentInfoSharePrefSet() && dorrara.isPaymentItemInfoSharePrefSet();
            }
        });
        return dorrara;
    }

    @Test
    public void startStoresBothListsAndKeepsThemWhileFresh() throws Exception {
        startWithLists(Locale.ITALY);
        assertEquals("it_IT", new JSONObject(paymentPrefs().getString(Dorrara.KEY_ITEM_NAME_JSON, null)).getString("lang"));
        // A second start in the same locale must not fetch again: after two it_IT starts there is
        // exactly one itemLists request and one productDetail request with that lang.
        startWithLists(Locale.ITALY);
        assertEquals(1, received("/game1/payment/itemLists", "lang", "it_IT").size());
        assertEquals(1, received("/game1/payment/productDetail", "lang", "it_IT").size());

        // Changing the locale fetches product details again (one de_DE request) but reuses the
        // item list that is still fresh from the Italian start (no de_DE request).
        startWithLists(Locale.GERMANY);
        assertEquals(0, received("/game1/payment/itemLists", "lang", "de_DE").size());
        assertEquals(1, received("/game1/payment/productDetail", "lang", "de_DE").size());

        // receive_ts is in seconds, hence the division of the millisecond clock by 1000. Two days
        // is 2 * 24 * 3600 = 172800 seconds before now.
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 24 * 3600;
        // Replaces the cached JSON with only a stale receive_ts, which makes the next start fetch
        // the item list again.
        paymentPrefs().edit().putString(Dorrara.KEY_JSON, "{\"receive_ts\":" + twoDaysAgo + "}").commit();
        startWithLists(Locale.GERMANY);
        assertEquals(1, received("/game1/payment/itemLists", "lang", "de_DE").size());
    }

    @Test
    public void logInUploadsDeviceDataAndBindsThePushRegistration() throws Exception {
        // A push registration id must already be stored before login, because login is expected to
        // bind it to the new user.
        activity.getSharedPreferences(DorraraPush.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(DorraraPush.KEY_REGISTER_ID, "reg1").commit();
        // logIn answers the login dialog with SessionTest.session, so the player is player1 and
        // the token is token1.
        SessionTest.logIn(start(Locale.US), "1");
        waitForRequest("devices/upload", "player_id", "player1");
        assertEquals("token1", waitForRequest("push/bindUser", "register_id", "reg1").getString("access_token"));
    }

    @Test
    public void resumeRefreshesAnExpiredTokenAndKeepsItOnFailure() throws Exception {
        final Dorrara dorrara = start(Locale.US);
        SharedPreferences prefs = dorrara.getSharedPref();
        // expires_in is an absolute time in milliseconds, as refreshTokenGetsANewToken shows. A
        // value of 1 is long past, so resume must call refreshToken rather than reuse "old".
        prefs.edit().putString("access_token", "old").putString("refresh_token", "refresh1").putLong("expires_in", 1).commit();
        dorrara.resumeSessionIfPossible();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dorrara.isSessionValid();
            }
        });
        // The refresh request uses the en_US path prefix and carries the saved refresh token.
        assertEquals("refresh1", server.received("/en_US/sns/refreshToken").get(0).params.getString("refresh_token"));
        assertEquals(dorrara.getAccessToken(), prefs.getString("access_token", null));
        assertFalse("old".equals(dorrara.getAccessToken()));

        // Without a refresh token a request is still sent, since the count goes from 1 to 2. The
        // instance keeps the old token, and the old token stays in preferences.
        prefs.edit().putString("access_token", "old").remove("refresh_token").putLong("expires_in", 1).commit();
        // A new instance is needed so that resume reads the edited preferences.
        final Dorrara failing = start(Locale.US);
        failing.resumeSessionIfPossible();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "old".equals(failing.getAccessToken());
            }
        });
        assertEquals(2, server.received("/en_US/sns/refreshToken").size());
        assertEquals("old", prefs.getString("access_token", null));

        prefs.edit().putString("refresh_token", "refresh2").commit();
        // The same refresh runs from a Robolectric service rather than the activity, with refresh2
        // restored, and the new token is again written back.
        final Dorrara service = new Dorrara(Robolectric.setupService(AdsAndLanguageTest.GameService.class), APP_ID, APP_KEY);
        service.resumeSessionIfPossible();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.isSessionValid();
            }
        });
        assertEquals(service.getAccessToken(), prefs.getString("access_token", null));
    }

    @Test
    public void refreshTokenGetsANewToken() throws Exception {
        Dorrara dorrara = start(Locale.US);
        Bundle result = dorrara.refreshToken("refresh1");
        assertEquals(32, result.getString("access_token").length());
        // The returned expires_in must lie more than 3,500,000 ms past the current clock, so it is
        // an absolute millisecond deadline rather than a duration.
        assertTrue(result.getLong("expires_in") > System.currentTimeMillis() + 3500 * 1000L);
        assertEquals("game1", server.received("/en_US/sns/refreshtoken").get(0).params.getString("game_id"));
    }

    @Test
    public void apiRequestsCarryBaseParamsAndLocale() throws Exception {
        // Built with the secret, a false flag, the Korean locale and app version 1.2. Every
        // request path then gets the /ko_KR prefix.
        Dorrara dorrara = new Dorrara(activity, APP_ID, APP_KEY, SECRET, false, Locale.KOREA, "1.2");
        // The server answers with the action path and, under result, the parameters it got, so the
        // base parameters app_version and sdk_version can be read back.
        JSONObject answer = new JSONObject(dorrara.request("sns/me"));
        assertEquals("/ko_KR/sns/me", answer.getString("action"));
        assertEquals("1.2", answer.getJSONObject("result").getString("app_version"));
        assertEquals("3", answer.getJSONObject("result").getString("sdk_version"));

        Bundle post = new Bundle();
        post.putString("message", "hi");
        dorrara.request("sns/backendFeed", post, Util.Method.post);
        assertEquals("hi", server.received("/ko_KR/sns/backendFeed").get(0).params.getString("message"));

        // One slot per graph call. The listeners fill the slots on another thread, and the wait
        // ends only when both are set.
        final String[] response = new String[2];
        DorraraGraphRequest graph = new DorraraGraphRequest(dorrara);
        // Graph paths such as /friends are sent under /ko_KR/sns, as the actions checked below
        // show.
        graph.request("/friends", answer(response, 0));
        graph.request("/me", answer(response, 1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return response[0] != null && response[1] != null;
            }
        });
        assertEquals("/ko_KR/sns/friends", new JSONObject(response[0]).getString("action"));
        assertEquals("/ko_KR/sns/me", new JSONObject(response[1]).getString("action"));
    }

    /**
     * Writes the response into one array slot. An error leaves the slot null, so the wait in the
     * caller is never satisfied.
     */
    private static DorraraGraphRequest.DorraraGraphRequestListener answer(final String[] responses, final int index) {
        return new DorraraGraphRequest.DorraraGraphRequestListener() {
            public void onRequestComplete(String path, String resp) {
                responses[index] = resp;
            }

            public void onRequestError(Exception e) {
            }
        };
    }

    @Test
    public void chooserIsBuiltFromTheFetchedList() throws Exception {
        Dorrara dorrara = startWithLists(Locale.FRANCE);
        new PaymentOption(activity, dorrara, "user1", "gem", new Recorder()).showDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser shows 5 payment options, built from the lists fetched and cached for fr_FR.
        assertEquals(5, find(dialog.getWindow().getDecorView(), ListView.class).get(0).getAdapter().getCount());
    }

    @Test
    public void googlePlayPurchaseIsRecordedAndVerified() throws Exception {
        Dorrara dorrara = start(Locale.US);
        dorrara.setBase64PublicKey("publicKey");
        final Recorder recorder = new Recorder();
        // markPaid lets the next purchase of gem succeed. Without it the flow reports an error, as
        // the unpaid case below shows.
        IabHelper.markPaid("gem");
        new GooglePlayInAppBillingHelper(dorrara, "buyer7", recorder).startFlow("gem", null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.completed != null;
            }
        });
        // A successful flow calls prePayment once and then record once, both with the buyer's
        // snid.
        assertEquals(1, received("/game1/googlewallet/prePayment", "snid", "buyer7").size());
        assertEquals(1, received("/game1/googlewallet/record", "snid", "buyer7").size());
        String paymentSig = recorder.completed.getString("payment_sig");
        // The payment_sig given to the caller is signed with SECRET, and its error field is
        // "false".
        assertEquals("false", Dorrara.parseSignedRequest(paymentSig, SECRET).getString("error"));

        dorrara.verifyTransaction("buyer7", paymentSig);
        // verifyTransaction posts a signedRequest to payment/verify. Decoding it with the same
        // secret gives a transaction id starting "GPA." and the buyer's snid.
        Bundle verify = Util.decodeSignedRequest(waitForRequest("payment/verify", "appId", APP_ID).getString("signedRequest"), SECRET);
        assertTrue(verify.getString("transactionId").startsWith("GPA."));
        assertEquals("buyer7", verify.getString("snid"));

        Recorder unpaid = new Recorder();
        // No purchase was marked, so the error arrives before startFlow returns and no wait is
        // needed.
        new GooglePlayInAppBillingHelper(dorrara, "user1", unpaid).startFlow("gem", null);
        assertNotNull(unpaid.error);

        // This instance signs with a secret the server was not started with. The flow ends with an
        // error and never completes.
        Dorrara otherSecret = new Dorrara(activity, APP_ID, APP_KEY, "otherSecret", false, Locale.US);
        otherSecret.setBase64PublicKey("publicKey");
        final Recorder unrecorded = new Recorder();
        IabHelper.markPaid("gem");
        new GooglePlayInAppBillingHelper(otherSecret, "buyer8", unrecorded).startFlow("gem", null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unrecorded.error != null;
            }
        });
        assertNull(unrecorded.completed);
    }

    @Test
    public void verifyIsSkippedForAFailedResult() throws Exception {
        Bundle failed = new Bundle();
        failed.putString("error", "true");
        start(Locale.US).verifyTransaction("user1", Util.generateSignedRequest(failed, SECRET));
        // No request is expected, so there is nothing to wait for. A fixed 300 ms sleep gives any
        // request time to arrive before checking that none did.
        Thread.sleep(300);
        assertTrue(server.received("payment/verify").isEmpty());
    }

    @Test
    public void deviceDataIsPosted() throws Exception {
        new DataCollection(activity, APP_ID, "player9").collection();
        Bundle data = waitForRequest("devices/upload", "player_id", "player9");
        // The upload carries platform "1" and a device model and resolution.
        assertEquals("1", data.getString("platform"));
        assertNotNull(data.getString("device_model"));
        assertNotNull(data.getString("device_resolution"));

        // READ_PHONE_STATE is denied to both the application and the telephony manager. The upload
        // must still be sent for player10.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        new DataCollection(activity, APP_ID, "player10").collection();
        waitForRequest("devices/upload", "player_id", "player10");
    }
}
