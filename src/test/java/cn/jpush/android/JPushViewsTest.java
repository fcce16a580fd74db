/*
 * Checks the display side. It covers the three outcomes expected from c.b: a PushActivity start, a
 * broadcast, or a start with the message's own uri. It also covers how PushActivity renders a page
 * or an image list, how GalleryDialogView's buttons and gallery report to a PreviewCallback, and
 * DbHelper's insert, query and delete of entries and texts. Under Robolectric, started activities
 * and broadcasts are read from the application shadow instead of being run.
 */
package cn.jpush.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.Gallery;

import cn.jpush.android.a.c;
import cn.jpush.android.message.DbHelper;
import cn.jpush.android.message.GalleryDialogView;
import cn.jpush.android.message.PreviewCallback;
import cn.jpush.android.message.ResourceInfo;
import cn.jpush.android.ui.PushActivity;

import com.dorrara.android.SdkTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JPushViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static ResourceInfo message(String msgId) {
        ResourceInfo info = new ResourceInfo();
        info.c = msgId;
        return info;
    }

    @Test
    public void showStartsPushActivityBroadcastsOrUsesTheOwnIntent() {
        ResourceInfo page = message("s1");
        page.B = 2;
        // With B set to 2 and no P, the expected result is a PushActivity start flagged with
        // from_push.
        c.b(app, page);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("from_push", false));

        ResourceInfo images = message("s2");
        images.P = new ArrayList<String>(Arrays.asList("/x/1.png"));
        // A non-empty P list is expected to go out as a broadcast with the show-message action and
        // the message category, not as an activity start.
        c.b(app, images);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("cn.jpush.android.intent.SHOW_MESSAGE", broadcast.getAction());
        assertTrue(broadcast.hasCategory("cn.jpush.android.category.MESSAGE"));

        ResourceInfo own = message("s3");
        own.E = "game://open/3";
        // With only E set, the started intent's data is that uri.
        c.b(app, own);
        assertEquals("game://open/3", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushActivityShowsThePageOrTheImages() {
        ResourceInfo page = message("s4");
        page.localPath = "file:///data/s4/s4";
        Intent intent = new Intent(app, PushActivity.class).putExtra(PushActivity.EXTRA_MESSAGE, page);
        // setup() drives the activity through create, start and resume, so onCreate has already
        // loaded the page.
        Activity activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        android.webkit.WebView view = SdkTestBase.find(activity.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
        assertEquals("file:///data/s4/s4", shadowOf(view).getLastLoadedUrl());

        ResourceInfo images = message("s5");
        images.P = new ArrayList<String>(Arrays.asList("/x/1.png"));
        intent = new Intent(app, PushActivity.class).putExtra(PushActivity.EXTRA_MESSAGE, images);
        activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        // The image case opens a dialog instead of a WebView. Child 1 of the gallery view is
        // clicked as its close control, which finishes the activity through the callback.
        Dialog preview = ShadowDialog.getLatestDialog();
        SdkTestBase.find(preview.getWindow().getDecorView(), GalleryDialogView.class).get(0).getChildAt(1).performClick(); // close
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryButtonsMoveAndCallBack() throws Exception {
        final List<String> calls = new ArrayList<String>();
        GalleryDialogView view = new GalleryDialogView(app, new ArrayList<String>(Arrays.asList("/x/1.png", "/x/2.png")), true, true);
        view.setCallback(new PreviewCallback() {
            public void onAction() {
                calls.add("action");
            }

            public void onClose() {
                calls.add("close");
            }

            public void onImageClick(Dialog dialog, boolean hasCallback) {
                calls.add("image " + hasCallback);
            }
        });
        view.show();
        Gallery gallery = SdkTestBase.find(view, Gallery.class).get(0);
        List<Button> buttons = SdkTestBase.find(view, Button.class);
        // Buttons are found in tree order: index 0 is the action button labelled View, followed by
        // previous and next.
        assertEquals("View", buttons.get(0).getText().toString());
        Button prev = buttons.get(1);
        Button next = buttons.get(2);
        next.performClick();
        // Running the main looper lets posted selection changes take effect before the position is
        // read.
        SdkTestBase.idle();
        assertEquals(1, gallery.getSelectedItemPosition());
        prev.performClick();
        SdkTestBase.idle();
        assertEquals(0, gallery.getSelectedItemPosition());

        // Clicking an image reports hasCallback true, and the action button then dismisses the
        // dialog, so the view is shown again before close is clicked.
        gallery.performItemClick(null, 0, 0);
        buttons.get(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        view.show();
        view.getChildAt(1).performClick(); // close
        // The callbacks must arrive exactly once each, in this order.
        assertEquals(Arrays.asList("image true", "action", "close"), calls);
    }

    @Test
    public void storeKeepsPairsAndTexts() {
        assertTrue(DbHelper.insertPair(app, "News", "http://x/1"));
        assertTrue(DbHelper.insertText(app, "hello"));
        Cursor entries = DbHelper.queryEntries(app);
        assertTrue(entries.moveToFirst());
        // The second argument of insertPair is read back from column 1 and the first from column
        // 2, so column order differs from argument order, with the id in column 0.
        assertEquals("http://x/1", entries.getString(1));
        assertEquals("News", entries.getString(2));
        int id = entries.getInt(0);
        entries.close();
        Cursor texts = DbHelper.queryTexts(app);
        assertTrue(texts.moveToFirst());
        assertEquals("hello", texts.getString(1));
        int textId = texts.getInt(0);
        texts.close();

        assertTrue(DbHelper.deleteById(app, id));
        // Deleting an id that is already gone returns false.
        assertFalse(DbHelper.deleteById(app, id));
        assertTrue(DbHelper.deleteTextById(app, textId));
        Cursor left = DbHelper.queryTexts(app);
        // After its only row is deleted, the texts table is empty.
        assertEquals(0, left.getCount());
        left.close();
    }
}
