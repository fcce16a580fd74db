/*
 * Drives the login, resume, logout, settings and sharing dialogs without a network. A test calls
 * an SDK method that opens a WebView dialog. It then hands the dialog's WebViewClient a callback
 * URL with a signed_request, as the page would after the user acts. The requests are signed with
 * APP_KEY, so the SDK's own verification and parsing run. Recorder captures completion, error and
 * cancel callbacks, and SharedPreferences are read back to check what was saved. The helpers are
 * static so other test classes can reuse a logged-in Dorrara.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrara.android.language.MText;
import com.dorrara.android.tool.CloseButton;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SessionTest extends SdkTestBase {

    /**
     * Values are strings, as they come from the page, with expires_in as a relative 3600. userType
     * is stored as given and later picks which sharing dialog opens.
     */
    static Bundle session(String userType) {
        Bundle b = new Bundle();
        b.putString("access_token", "token1");
        b.putString("refresh_token", "refresh1");
        b.putString("expires_in", "3600");
        b.putString("player_id", "player1");
        b.putString("user_type", userType);
        b.putString("sig", "sig1");
        return b;
    }

    /**
     * Signs with APP_KEY, the key the SDK checks callbacks against, then URL-encodes the result
     * because it becomes a query value.
     */
    static String callback(Bundle values) throws Exception {
        return "http://dorrara/callback?signed_request="
                + URLEncoder.encode(Util.generateSignedRequest(values, APP_KEY), "UTF-8");
    }

    /**
     * Takes the first WebView found in the dialog's view tree.
     */
    static WebView webView(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), WebView.class).get(0);
    }

    /** Answers the latest web dialog as its page would, by redirecting to the url. */
    static boolean redirect(String url) {
        // Only the newest dialog is answered, so each test must open its dialog right before
        // redirecting.
        WebView view = webView(ShadowDialog.getLatestDialog());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returns whether the client took the URL over instead of letting the WebView load it.
        return client.shouldOverrideUrlLoading(view, url);
    }

    static Dorrara logIn(Dorrara dorrara, String userType) throws Exception {
        dorrara.authorize(new Recorder());
        redirect(callback(session(userType)));
        return dorrara;
    }

    @Test
    public void startAppliesTheLocale() {
        start(Locale.JAPAN);
        // start sets both the SDK's text locale and the activity's resource configuration.
        assertEquals("ja_JP", MText.getLocaleStr());
        assertEquals(Locale.JAPAN, activity.getResources().getConfiguration().locale);
    }

    @Test
    public void logInSavesTheSessionFromTheSignedRedirect() throws Exception {
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        dorrara.authorize(recorder);
        String loaded = shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
        // The login page is loaded under the locale prefix and carries a login_sig parameter.
        assertTrue(loaded, loaded.startsWith("https://api.sdk.example/en_US/sns/login?"));
        assertTrue(loaded.contains("login_sig="));

        String url = callback(session("1"));
        assertTrue(redirect(url));
        assertEquals("player1", recorder.completed.getString("player_id"));
        // The signed request is everything after the first '='. The callback URL has no '=' before
        // signed_request's value, so this yields exactly that value, decoded.
        String signed = URLDecoder.decode(url.substring(url.indexOf('=') + 1), "UTF-8");
        // No log line may contain the signed request or the whole callback URL, which carry the
        // tokens.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(signed) || item.msg.contains(url));
        }
        assertTrue(dorrara.isSessionValid());
        SharedPreferences prefs = dorrara.getSharedPref();
        assertEquals("token1", prefs.getString("access_token", null));
        assertEquals("refresh1", prefs.getString("refresh_token", null));
        assertEquals("1", prefs.getString("user_type", null));

        Recorder again = new Recorder();
        // While a session is valid, authorize completes at once with the saved token, and no
        // redirect is needed.
        dorrara.authorize(again);
        assertEquals("token1", again.completed.getString("access_token"));
    }

    @Test
    public void logInReportsDenialErrorsAndClosing() throws Exception {
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        Bundle denied = new Bundle();
        denied.putString("error", "access_denied");
        dorrara.authorize(recorder);
        redirect(callback(denied));
        // access_denied counts as a cancel rather than an error, so cancels becomes 1.
        assertEquals(1, recorder.cancels);

        Bundle failed = new Bundle();
        failed.putString("error_type", "ServerError");
        dorrara.authorize(recorder);
        redirect(callback(failed));
        // The error_type value becomes the error message.
        assertEquals("ServerError", recorder.error.getMessage());

        dorrara.authorize(recorder);
        // The close button and the back key each add one cancel, taking the count to 2 and then 3.
        // None of the four attempts leaves a session.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CloseButton.class).get(0).performClick();
        assertEquals(2, recorder.cancels);
        dorrara.authorize(recorder);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(3, recorder.cancels);
        assertFalse(dorrara.isSessionValid());
        assertNull(recorder.completed);
    }

    @Test
    public void logInIgnoresARedirectSignedWithAnotherKey() throws Exception {
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        dorrara.authorize(recorder);
        // The redirect is still taken over (true), but it reports an error and stores no token.
        assertTrue(redirect("http://dorrara/callback?signed_request="
                + URLEncoder.encode(Util.generateSignedRequest(session("1"), "otherKey"), "UTF-8")));
        assertNull(recorder.completed);
        assertNotNull(recorder.error);
        assertFalse(dorrara.isSessionValid());
        assertNull(dorrara.getSharedPref().getString("access_token", null));
    }

    @Test
    public void logInDialogSurvivesLinksItCannotFollow() throws Exception {
        start(Locale.US).authorize(new Recorder());
        // With checkActivities on, startActivity throws when no activity resolves the intent. The
        // two checks show that the client consumes these foreign-scheme links instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(redirect("fb123://authorize?state=1"));
        assertTrue(redirect("skype:echo123?call"));
    }

    @Test
    public void resumeRestoresAValidSavedSession() throws Exception {
        logIn(start(Locale.US), "1");
        Dorrara restarted = start(Locale.US);
        // A new instance starts without a session until resume loads the one that logIn saved.
        assertFalse(restarted.isSessionValid());
        restarted.resumeSessionIfPossible();
        assertTrue(restarted.isSessionValid());
        assertEquals("player1", restarted.getPlayerId());
        assertEquals("token1", restarted.getAccessToken());
    }

    @Test
    public void logoutConfirmClearsAndCancelKeeps() throws Exception {
        Dorrara dorrara = logIn(start(Locale.TAIWAN), "0");
        Recorder recorder = new Recorder();
        dorrara.logout(recorder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The Taiwan locale gives the zh_TW confirmation text.
        assertTrue(message, message.startsWith("確定要登出嗎？\n登出後所有資料"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle runs the tasks the button posts to the main looper. Cancel reports one cancel and
        // keeps the session.
        idle();
        assertEquals(1, recorder.cancels);
        assertTrue(dorrara.isSessionValid());

        dorrara.logout(recorder);
        // Confirming clears the session both in memory and in preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(recorder.completed);
        assertFalse(dorrara.isSessionValid());
        assertNull(dorrara.getSharedPref().getString("access_token", null));
    }

    @Test
    public void logoutWithoutSessionShowsNothing() {
        start(Locale.US).logout(new Recorder());
        // Without a session, logout opens no confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsKeepsTheReturnedUserType() throws Exception {
        Dorrara dorrara = logIn(start(Locale.US), "0");
        Recorder recorder = new Recorder();
        dorrara.settings(recorder);
        assertTrue(shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl().contains("/account/setting?"));
        Bundle changed = new Bundle();
        changed.putString("user_type", "2");
        // The settings page answers with user_type 2, replacing the 0 from login in memory and in
        // preferences. Type 2 is not a guest.
        redirect(callback(changed));
        assertEquals("2", dorrara.getUserType());
        assertEquals("2", dorrara.getSharedPref().getString("user_type", null));
        assertFalse(dorrara.isGuest());
    }

    /**
     * User type 1 gets the dialogOnly page with no access token, and user type 2 gets the dialog
     * page with token1. The completion URL decides the reported channel: WEIBO_COMPLETE_URL gives
     * weibo and the tweet/complete URL gives twitter.
     */
    @Test
    public void feedDialogUsesDialogOnlyUnlessFacebookUser() throws Exception {
        Dorrara dorrara = logIn(start(Locale.US), "1");
        Recorder recorder = new Recorder();
        dorrara.feedDialog(new Bundle(), "weibo", recorder);
        String url = shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
        assertTrue(url, url.contains("/sns/dialogOnly?") && !url.contains("access_token") && url.contains("sns_type=weibo"));
        redirect(Dorrara.WEIBO_COMPLETE_URL + "?ok=1");
        assertEquals("weibo", recorder.completed.getString(Dorrara.SHARING_FEEDBACK_TYPE));

        Dorrara facebook = logIn(start(Locale.US), "2");
        facebook.appRequestsDialog(new Bundle(), recorder);
        url = shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
        assertTrue(url, url.contains("/sns/dialog?") && url.contains("access_token=token1") && url.contains("dialog_type=apprequests"));
        redirect("https://api.sdk.example/tweet/complete?x=1");
        assertEquals("twitter", recorder.completed.getString(Dorrara.SHARING_FEEDBACK_TYPE));
    }
}
