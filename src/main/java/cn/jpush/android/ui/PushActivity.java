/*
 * Displays the message handed over in the start intent. A non-empty P list goes to a gallery
 * dialog, which finishes the activity on its action or its close. Otherwise, or when building the
 * gallery throws IOException, a WebView shows either a ResourceInfo's local path (falling back to
 * its url) or the message's z text as HTML. A missing extra finishes the activity at once.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import cn.jpush.android.a.c;
import cn.jpush.android.message.GalleryDialogView;
import cn.jpush.android.message.PreviewCallback;
import cn.jpush.android.message.ResourceInfo;

import java.io.IOException;

// Shows the message it is started with: its downloaded images, otherwise its page.
public class PushActivity extends Activity {

    public static final String EXTRA_MESSAGE = "body"; // as c.b puts it

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read as a Serializable and cast, so whatever was stored under this key must
        // be a c instance.
        c message = (c) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        if (message == null) {
            finish();
            return;
        }
        if (message.P != null && message.P.size() > 0) {
            try {
                GalleryDialogView gallery = new GalleryDialogView(this, message.P, true, false);
                gallery.setCallback(new PreviewCallback() {
                    public void onAction() {
                        finish();
                    }

                    public void onClose() {
                        finish();
                    }

                    public void onImageClick(Dialog dialog, boolean hasCallback) {
                    }
                });
                gallery.show();
                // Returning here skips the WebView, so the activity sets no content view while the
                // dialog is showing.
                return;
            } catch (IOException e) {
                // no preview: show the page
            }
        }
        WebView page = new WebView(this);
        setContentView(page);
        if (message instanceof ResourceInfo) {
            ResourceInfo info = (ResourceInfo) message;
            // A set local path wins over the remote url.
            page.loadUrl(info.localPath != null ? info.localPath : info.url);
        } else {
            page.loadDataWithBaseURL(null, message.z, "text/html", "UTF-8", null);
        }
    }
}
