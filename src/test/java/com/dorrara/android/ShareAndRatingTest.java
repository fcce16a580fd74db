/*
 * Tests the share chooser and the rating prompt. mShare shows an AlertDialog whose ListView holds
 * channels picked by locale and installed packages. Picking one either starts an activity for
 * result or opens a web dialog, and handleActivityResult then reports the channel. The helpers
 * read labels and click rows through the adapter, because the dialog is never laid out on screen.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ShareAndRatingTest extends SdkTestBase {

    private ListView shareChooser(Dorrara dorrara, Recorder recorder) {
        Bundle params = new Bundle();
        params.putString("name", "My game");
        params.putString("description", "Come and play");
        dorrara.mShare(params, recorder);
        return find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class).get(0);
    }

    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row's label is the first TextView in the view the adapter builds for it.
            names.add(find(adapter.getView(i, null, list), TextView.class).get(0).getText().toString());
        }
        return names;
    }

    private static void click(ListView list, int position) {
        // The row's position is also passed as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void shareChannelsFollowLocaleAndInstalledApps() {
        // zh_CN and en_US each get two channels. Once one more package is installed, the Korean
        // chooser gets a third channel between the first and the last.
        assertEquals("[微博, 更多]", names(shareChooser(start(Locale.CHINA), new Recorder())).toString());
        assertEquals("[Twitter, More]", names(shareChooser(start(Locale.US), new Recorder())).toString());

        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        shadowOf(activity.getPackageManager()).installPackage(kakao);
        assertEquals("[Twitter, 카카오톡, 더보기]", names(shareChooser(start(Locale.KOREA), new Recorder())).toString());
    }

    @Test
    public void shareChannelSendsIntentAndReportsTheResult() {
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        ListView list = shareChooser(dorrara, recorder);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 in en_US is the generic "More" share, and choosing it dismisses the chooser.
        click(list, 1);
        assertTrue(!chooser.isShowing());

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("Come and play", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Feeding back the request code that was used reports the channel as "more".
        dorrara.handleActivityResult(sent.requestCode, Activity.RESULT_OK, null);
        assertEquals("more", recorder.completed.getString(Dorrara.SHARING_FEEDBACK_TYPE));
    }

    @Test
    public void shareWithoutTheAppOpensItsWebDialogAndCancelReports() {
        Dorrara dorrara = start(Locale.US);
        Recorder recorder = new Recorder();
        // Row 0 with no matching app installed opens a web dialog whose URL carries the channel
        // and the form-encoded text.
        click(shareChooser(dorrara, recorder), 0);
        String url = shadowOf(SessionTest.webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
        assertTrue(url, url.contains("sns_type=twitter") && url.contains("text=Come+and+play"));

        shareChooser(dorrara, recorder);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The cancel is counted only after idle runs the posted work.
        idle();
        assertEquals(1, recorder.cancels);
    }

    @Test
    public void rateDialogShowsOnTheNthStartAndOpensTheStore() {
        Dorrara dorrara = start(Locale.JAPAN);
        dorrara.mRating("com.example.game", 3);
        dorrara.mRating("com.example.game", 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With a count of 3, the first two calls show nothing and the third shows the prompt. Its
        // positive button opens the store page for the package.
        dorrara.mRating("com.example.game", 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("それを評価してください！", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", store.getDataString());
    }
}
