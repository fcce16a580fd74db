/*
 * Covers web payment dialogs that complete or cancel, the channel chooser built from stored item
 * lists, the more-options list, item name and price lookup, and Google Play billing errors.
 * storeLists writes two JSON documents into the payment preferences, each with receive_ts set to
 * the current epoch second. Dialogs are found through Robolectric shadows and clicked in place.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dorrara.android.payment.GooglePlayInAppBillingHelper;
import com.dorrara.android.payment.chooser.MorePaymentListBuilder;
import com.dorrara.android.payment.chooser.PaymentItemInfo;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.Purchase;
import com.dorrara.android.tool.CloseButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends SdkTestBase {

    private void storeLists() {
        // Epoch seconds, not milliseconds, go into receive_ts.
        long now = System.currentTimeMillis() / 1000;
        activity.getSharedPreferences(Dorrara.PAYMENT_SHAREDPREF_KEY, Context.MODE_PRIVATE).edit()
                .putString(Dorrara.KEY_JSON, "{\"receive_ts\":" + now + ",\"items\":[{\"id\":\"gem\",\"consumable\":1,\"regions\":["
                        + "{\"locale\":\"zh_HK\",\"channels\":[\"mycard\",\"paypal\"]},"
                        + "{\"locale\":\"ja_JP\",\"channels\":[\"googlewallet\"]}]}]}")
                .putString(Dorrara.KEY_ITEM_NAME_JSON, "{\"receive_ts\":" + now + ",\"lang\":\"en_US\",\"items\":["
                        + "{\"productId\":\"gem\",\"name\":\"Gems\",\"price\":\"30\",\"currency\":\"HKD\"}]}")
                .commit();
    }

    private static String loadedUrl() {
        return shadowOf(SessionTest.webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
    }

    private static ListView chooserList() {
        return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).get(0);
    }

    private static void click(ListView list, int position) {
        // Passes the position as both the position and the row id.
        list.performItemClick(null, position, position);
    }

    @Test
    public void webPaymentCompletesOnTheCompletePage() {
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        dorrara.payment("snid1", "mycard", "gem", recorder);
        String url = loadedUrl();
        assertTrue(url, url.startsWith("https://payment.store.example/game1/mycard/index?") && url.contains("snid=snid1"));
        // Reaching the complete url finishes the flow with callback_type 0 and the orderId query
        // value, 9, in the bundle.
        SessionTest.redirect("https://payment.store.example/game1/payment/complete?orderId=9");
        assertEquals("0", recorder.completed.getString("callback_type"));
        assertEquals("9", recorder.completed.getString("orderId"));
    }

    @Test
    public void webPaymentCloseAndBackCancel() {
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        dorrara.redeemCode("snid1", recorder);
        assertTrue(loadedUrl().startsWith("https://payment.store.example/payment/entercode?"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), CloseButton.class).get(0).performClick();
        // The close button cancels once.
        assertEquals(1, recorder.cancels);

        dorrara.payment("snid1", "paypal", "gem", recorder);
        ShadowDialog.getLatestDialog().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key on a second dialog cancels again, so the shared recorder counts 2.
        assertEquals(2, recorder.cancels);
    }

    @Test
    public void chooserFallsBackToZhHkAndStartsTheChoice() {
        storeLists();
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        new PaymentOption(activity, dorrara, "user1", "gem", recorder).showDialog();
        ListView list = chooserList();
        // en_US has no region in the stored list, and the chooser is expected to use zh_HK's
        // channels, giving four entries in all.
        assertEquals(4, list.getAdapter().getCount());
        click(list, 3);
        // Entry 3 leads to the support site, and entry 0 leads to the mycard payment page with the
        // product id.
        assertTrue(loadedUrl(), loadedUrl().startsWith("https://support.store.example/site/service?"));
        new PaymentOption(activity, dorrara, "user1", "gem", recorder).showDialog();
        click(chooserList(), 0);
        assertTrue(loadedUrl(), loadedUrl().startsWith("https://payment.store.example/game1/mycard/index?"));
        assertTrue(loadedUrl().contains("productId=gem"));
    }

    @Test
    public void moreOptionsListAndItemInfo() {
        storeLists();
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        ArrayList<PaymentOption> options = new ArrayList<PaymentOption>();
        options.add(new PaymentOption(activity, dorrara, "user1", "gem", "Gems", recorder));
        options.add(new PaymentOption(activity, dorrara, "user1", "coin", "Coins", recorder));
        new MorePaymentListBuilder(activity, dorrara, options, recorder).show();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        click(chooserList(), 0);
        // Picking the first option closes the more-options list and opens a chooser with four
        // entries for that product.
        assertTrue(!more.isShowing());
        assertEquals(4, chooserList().getAdapter().getCount());

        PaymentItemInfo info = new PaymentItemInfo(activity, dorrara);
        assertEquals("Gems", info.getName("gem"));
        assertEquals("30", info.getPrice("gem"));
        assertEquals("HKD", info.getCurrency("gem"));
        // A product that is missing from the names list yields an empty name.
        assertEquals("", info.getName("coin"));
    }

    @Test
    public void googlePlayNeedsAKeyAndFailsUnpaid() throws Exception {
        storeLists();
        Dorrara dorrara = start(Locale.JAPAN);
        Recorder recorder = new Recorder();
        try {
            // Without a base64 public key, the helper constructor throws IllegalArgumentException.
            new GooglePlayInAppBillingHelper(dorrara, "user1", recorder);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        dorrara.setBase64PublicKey("publicKey");
        new PaymentOption(activity, dorrara, "user1", "gem", recorder).showDialog();
        // With a key set and the Japan locale, the first chooser entry is expected to end in an
        // error mentioning not paid.
        click(chooserList(), 0);
        assertTrue(recorder.error.getMessage(), recorder.error.getMessage().contains("not paid"));

        Recorder consume = new Recorder();
        Field field = GooglePlayInAppBillingHelper.class.getDeclaredField("mConsumeFinishedListener");
        field.setAccessible(true);
        // The private consume listener is read by reflection and handed to a fresh IabHelper. Its
        // consumeAsync is expected to report Nothing to consume for this purchase.
        IabHelper.OnConsumeFinishedListener consumed = (IabHelper.OnConsumeFinishedListener) field
                .get(new GooglePlayInAppBillingHelper(dorrara, "user1", consume));
        new IabHelper(activity, "publicKey").consumeAsync(new Purchase("GPA.1", "gem", "remark"), consumed);
        assertTrue(consume.error.getMessage(), consume.error.getMessage().contains("Nothing to consume"));
    }
}
