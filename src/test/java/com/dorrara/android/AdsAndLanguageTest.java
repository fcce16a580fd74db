/*
 * Drives the SDK's interstitial, banner, more-apps and exit dialogs, a start from a service
 * context, and localized texts, using the activity from SdkTestBase. An interstitial shows only
 * after its page calls showAd on the page's JavaScript interface, which reportAd invokes through
 * reflection before running the main looper. The locale checks show texts and API urls switching
 * when the SDK's locale is changed.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.webkit.WebView;

import com.dorrara.android.ad.BannerView;
import com.dorrara.android.ad.InterstitialAd;
import com.dorrara.android.ad.MoreApp;
import com.dorrara.android.language.MText;
import com.dorrara.android.tool.CloseButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AdsAndLanguageTest extends SdkTestBase {

    /**
     * A bare Service that serves only as a non-Activity context for starting the SDK; binding
     * returns null.
     */
    public static class GameService extends Service {
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void interstitialShowsOnceItsPageReportsAnAd() throws Exception {
        Dorrara dorrara = start(Locale.US);
        // The preloaded interstitial sits in a private field, so the test reads it by reflection.
        Field field = Dorrara.class.getDeclaredField("initInterstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(dorrara);
        WebView page = ad.findViewById(1234);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.sdk.example/en_US/ad/lrec?"));
        // Simulates the page finishing its load before popUpAd is called.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://api.sdk.example/en_US/ad/lrec");

        dorrara.popUpAd();
        // popUpAd alone does not show the ad; it shows only once the page reports an ad.
        assertFalse(ad.isShowing());
        reportAd(page);
        assertTrue(ad.isShowing());

        InterstitialAd auto = dorrara.getIntertitialAd();
        WebView autoPage = auto.findViewById(1234);
        reportAd(autoPage);
        assertTrue(auto.isShowing());
        find(auto.getWindow().getDecorView(), CloseButton.class).get(0).performClick();
        reportAd(autoPage); // the page that closing reloads
        // After the close, a fresh report on the reloaded page leaves the ad hidden.
        assertFalse(auto.isShowing());
        followUnknownLink(autoPage);
    }

    private static void reportAd(WebView page) throws Exception {
        Object js = shadowOf(page).getJavascriptInterface("DorraraSDK");
        Method showAd = js.getClass().getMethod("showAd", String.class);
        // The interface object is reached only by reflection, and setAccessible allows the call
        // even when its class is not public.
        showAd.setAccessible(true);
        showAd.invoke(js, "true");
        idle();
    }

    /** A link that no installed app opens leaves the page as it is. */
    private static void followUnknownLink(WebView page) {
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent, so the assert shows the link is consumed without an app to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "skype:echo123?call"));
    }

    @Test
    public void bannerNeedsAGameId() {
        BannerView banner = new BannerView(activity);
        try {
            // Loading before a game id is set must throw IllegalArgumentException.
            banner.loadAd();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        banner.setGameId(APP_ID);
        banner.loadAd();
        String url = shadowOf(banner).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.sdk.example/ad/index?") && url.contains("game_id=game1"));
    }

    @Test
    public void moreAppAndExitGameDialogs() {
        Dorrara dorrara = start(Locale.US);
        MoreApp more = dorrara.getMoreApp();
        more.setPlatForm(MoreApp.PLATFORM_TW_MOBILE);
        more.show();
        assertTrue(more.isShowing());
        String moreUrl = shadowOf(SessionTest.webView(more)).getLastLoadedUrl();
        assertTrue(moreUrl, moreUrl.contains("lang=en_US") && moreUrl.contains("platform=tw_mobile"));
        followUnknownLink(SessionTest.webView(more));

        Recorder recorder = new Recorder();
        dorrara.exitDialogShow(activity, recorder);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        String url = shadowOf(SessionTest.webView(exit)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.sdk.example/en_US/ad/closeGameAd?") && url.contains("game_id=game1"));
        // The negative button, the positive button and back each go through the looper. Cancels
        // accumulate on one recorder, so the count goes to 1 and then 2, with a completion in
        // between.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, recorder.cancels);
        dorrara.exitDialogShow(activity, recorder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(recorder.completed != null);
        dorrara.exitDialogShow(activity, recorder);
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(2, recorder.cancels);
    }

    @Test
    public void serviceStartNeedsNoActivity() {
        Service service = Robolectric.setupService(GameService.class);
        // Starts from a Service with the three-argument constructor, and the base params still
        // carry the game id.
        Dorrara dorrara = new Dorrara(service, APP_ID, APP_KEY);
        assertEquals(APP_ID, dorrara.getBaseParams().getString("game_id"));
    }

    @Test
    public void textsFollowTheLocale() {
        Dorrara dorrara = start(Locale.US);
        assertEquals("Cancel", MText.getText("Cancel"));
        // Switching to Korea changes the Cancel text and puts ko_KR into the profile API url.
        dorrara.setLocale(Locale.KOREA);
        assertEquals("취소", MText.getText("Cancel"));
        assertEquals("https://api.sdk.example/ko_KR/sns/me", dorrara.getApiUrl(Dorrara.getBaseUrl(), Dorrara.PROFILE_URL));
        dorrara.setLocale("zh_HK");
        assertEquals("確定", MText.getText("Confirm"));
        dorrara.setLocale("zh_CN");
        assertEquals("确定", MText.getText("Confirm"));
        // A key with no translation comes back unchanged.
        assertEquals("Paypal", MText.getText("Paypal"));
        dorrara.setLocale("fr_FR");
        // fr_FR has no texts of its own and falls back to the English ones.
        assertEquals("Confirm", MText.getText("Confirm"));

        // The configuration change sets both the JVM default locale and the locale of the
        // activity's resources.
        Dorrara.onConfigurationChanged(new Configuration(), activity, Locale.JAPAN);
        assertEquals(Locale.JAPAN, Locale.getDefault());
        assertEquals(Locale.JAPAN, activity.getBaseContext().getResources().getConfiguration().locale);
    }
}
