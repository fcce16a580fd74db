/*
 * Shows a full-screen translucent dialog hosting a WebView that loads a given URL and turns
 * certain redirect URLs into listener callbacks. onCreate builds a frame holding a dimmed
 * background, a padded WebView container, a progress bar and a close button. The WebView and close
 * button stay invisible until a page finishes loading. The inner WebViewClient intercepts
 * navigation: a callback URL carries a signed request that is checked against the app key and
 * mapped to onComplete, onCancel or onError, share-success pages report completion with a sharing
 * type, and other external links go to another app. Closing with the button or back key sets a
 * flag so dismiss also fires onCancel.
 */
package com.dorrara.android;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorrara.android.tool.CloseButton;

import java.io.IOException;

public class MDialog extends Dialog {
    private String mUrl;

    private String TAG = "DorraraDialog";
    /**
     * URLs containing this substring are kept inside the WebView by shouldOverrideUrlLoading.
     */
    static final String DISPLAY_STRING = "touch";
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    private Dorrara.DialogListener mListener;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private FrameLayout mContent;
    private String mAppKey;

    private CloseButton mCrossImage;

    private Dorrara mDorrara;
    /**
     * When true, dismiss also reports onCancel. Only the close button and back key set it, so
     * dismissals that follow a callback result do not also report a cancel.
     */
    private boolean mRunCancelCallback = false;
    private Context mContext;


    public MDialog(Dorrara dorrara, String url, Dorrara.DialogListener listener) {
        super(dorrara.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        mDorrara = dorrara;
        mContext = mDorrara.getActivity();
        mUrl = url;
        mListener = listener;
        mAppKey = mDorrara.getAppKey();

    }

    private void createCrossImage() throws IOException {
        mCrossImage = new CloseButton(mContext);

        mCrossImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks this dismissal as a user cancel so dismiss forwards onCancel to the
                // listener.
                MDialog.this.setRunCancelCallBack(true);
                MDialog.this.dismiss();
            }
        });

        //prevent user to click close button immediately
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the signed_request parameter from the query or fragment. The result is an empty bundle
     * when that parameter is absent or fails verification, and the callback handler treats an
     * empty bundle as an invalid request.
     */
    private Bundle parseCallbackUrl(String url) {
        Bundle bundle = new Bundle();
        url = Util.parseUrl(url).getString("signed_request");
        Util.log(TAG, "signed request : " + url);

        if (url != null) {
            bundle = Util.decodeSignedRequest(url, mAppKey);
        }

        return bundle;
    }

    /**
     * margin pads all four sides of the WebView's container; onCreate passes the value derived
     * from the close button's dp2px(15).
     */
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());

        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new mWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);

        //prevent user to click something on the dialog immediately
        //set View to VISIBLE when the webview finish loading
        mWebView.setVisibility(View.INVISIBLE);

        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);

        mContent.addView(webViewContainer);
    }

    /**
     * overrided keeps an intercepted result URL from being handled twice. onPageStarted and
     * onReceivedError can both see the same URL, and only the first of them forwards it to
     * shouldOverrideUrlLoading.
     */
    private class mWebViewClient extends WebViewClient {
        private boolean overrided = false;

        /**
         * These are the URLs that produce a listener result: the callback URL is matched by prefix
         * and the two share-completion pages by substring.
         */
        public boolean isOverrideURL(String url) {
            return url.startsWith("http://dorrara/callback") ||
                    url.contains("http://service.weibo.com/share/msuccess.php") ||
                    url.contains("tweet/complete?");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page. Revealing the WebView and close button only here stops
            // the user from interacting before the first load completes.
            mProgressBar.setVisibility(View.GONE);
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Util.log("Dorrara-WebView", "Webview loading URL: " + url);
            Util.log("Dorrara-WebView", "Start overrided? " + overrided);
            //switch the Yahoo login page to its mobile version
            if (url.startsWith("https://login.yahoo.com/config/login")) {
                // The login page is stopped and reloaded at its mobile address by swapping the URL
                // prefix. The rest of the URL, including its query, is kept.
                mWebView.stopLoading();
                String overrideURL = url.replace("https://login.yahoo.com/config/login", "https://mlogin.yahoo.com/");
                mWebView.loadUrl(overrideURL);
            }
            mProgressBar.setVisibility(View.VISIBLE);
            if (!isOverrideURL(url)) {
                super.onPageStarted(view, url, favicon);
            } else if (!overrided) {
                Util.log("Dorrara-WebView", "Webview in !overrided");
                shouldOverrideUrlLoading(view, url);
                overrided = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Util.log("Dorrara-WebView", "Webview error URL: " + failingUrl);
            Util.log("Dorrara-WebView", "Error overrided? " + overrided);
            // A load error on an ordinary URL ends the dialog with onError. An error on a result
            // URL is processed once as that result instead.
            if (!isOverrideURL(failingUrl)) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mListener.onError(new DorraraError(description, failingUrl, errorCode));
                dismiss();
            } else if (!overrided) {
                shouldOverrideUrlLoading(view, failingUrl);
                overrided = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.log("Dorrara-WebView", "Webview overriding URL: " + url);
            if (url.startsWith("fb")) {
                String scheme = url.split("://")[0];
                url = url.replace("#", "%23");
                Bundle values = Util.parseUrl(url, scheme);

                String urlNew = values.getString("redirect_uri");
                if (urlNew != null) {
                    urlNew = urlNew.replace("#access_token", "&access_token");

                    view.loadUrl(urlNew);
                }
                return true;

            } else if (url.startsWith("http://dorrara/callback")) {
                // Set here as well, so a later onPageStarted or onReceivedError for the same URL
                // does not process it again.
                overrided = true;
                Bundle values = parseCallbackUrl(url);
                Util.log(TAG, values + "");

                String action = values.getString("action");
                String redirectUrl = values.getString("redirect_url");
                // A clear_cookie action wipes WebView cookies and continues to redirect_url,
                // keeping the dialog open.
                if (action != null && action.equals("clear_cookie")) {
                    Util.clearCookies(mContext);
                    view.loadUrl(redirectUrl);
                    return true;
                } else {
                    // error_type is the fallback key when error is absent.
                    String error = values.getString("error");
                    if (error == null) {
                        error = values.getString("error_type");
                    }

                    // Four outcomes are possible. An empty bundle means the signed request was
                    // missing or failed verification, and a non-empty bundle without an error is
                    // success. The two access-denied values are a user cancel, and any other error
                    // is passed on as is.
                    if (error == null && values.isEmpty()) {
                        // no valid signed request: missing, malformed or signed with another key
                        mListener.onError(new DorraraError("invalid signed request"));
                    } else if (error == null) {
                        values.putString("sharingType","facebook");
                        mListener.onComplete(values);
                    } else if (error.equals("access_denied")
                            || error.equals("OAuthAccessDeniedException")) {
                        Util.log(TAG, "oncancel?");
                        mListener.onCancel();
                    } else {

                        Util.log(TAG, "onerror?");
                        mListener.onError(new DorraraError(error));
                    }

                    // Dismissing without setting the cancel flag means the listener is not also
                    // sent onCancel.
                    MDialog.this.dismiss();
                    return true;
                }

            } else if (url.contains("http://service.weibo.com/share/msuccess.php")) {
                Bundle values = new Bundle();
                values.putString("sharingType", "weibo");
                mListener.onComplete(values);
                dismiss();
                return true;
            } else if (url.contains("tweet/complete?")) {
                Bundle values = new Bundle();
                values.putString("sharingType", "twitter");
                mListener.onComplete(values);
                dismiss();
                return true;
            } else if (url.contains("dorrara")) {
                //for Dorrara-touch continue the url transfer
                return false;
            } else if (url.contains(DISPLAY_STRING)) {
                return false;
            } else if (url.contains("yahoo")) {
                return false;
            } else {
                //open links except parameters above in phone's default browser
                try {
                    // Every other link goes to an external app through ACTION_VIEW. Returning true
                    // keeps the WebView on its current page even when no app can open the link.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Util.log(TAG, "no app opens " + url);
                }
                return true;
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setLayoutParams(params);
        // Must run before addContentView at the end of onCreate; the framework rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());

        //create background view
        View backgroundView = new View(mContext);
        // Alpha 0x80 of 0xFF is about 50% black, dimming the activity behind the dialog.
        backgroundView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        mContent.addView(backgroundView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));

        /* Create the 'x' */
        try {
            createCrossImage();
        } catch (IOException e) {
            e.printStackTrace();
        }


        /* Add the container that contains the WebView and webViewContainer */
        int crossWidth = (int) (mCrossImage.dp2px(15));
        // The value from dp2px(15) becomes the padding of the WebView container.
        setUpWebView(crossWidth);

        // These are added after the WebView container, so the FrameLayout draws the progress bar
        // and close button above it.
        mContent.addView(mProgressBar);
        mContent.addView(mCrossImage);

        /* Add the content (webview, progressbar and cross) to page */
        addContentView(mContent, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));


    }

    @Override
    public void onBackPressed() {
        // The back key counts as a user cancel, so dismiss reports onCancel.
        setRunCancelCallBack(true);
        dismiss();
    }

    public void setRunCancelCallBack(boolean result) {
        mRunCancelCallback = result;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss runs first. onCancel follows only when the close button or back key set
        // the flag.
        if (mRunCancelCallback) {
            mListener.onCancel();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //for sdk level >= 5 (Android 2.0) this is handled by onBackPressed()
        if (Integer.parseInt(Build.VERSION.SDK) < 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back first walks the WebView history. Only when no history is left does the
        // key reach the default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
