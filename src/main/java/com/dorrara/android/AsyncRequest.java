/*
 * Runs one HTTP request off the UI thread through Util.openUrl, using a URL, method and parameter
 * bundle fixed at construction, and returns the response text as the task result. Any exception is
 * printed and the result becomes null; the pre- and post-execute hooks only call the superclass.
 */
package com.dorrara.android;

import android.os.AsyncTask;
import android.os.Bundle;

public class AsyncRequest extends AsyncTask<Void, Void, String> {

    private String TAG = "AsyncRequest";
    private String mUrl;
    private Util.Method mMethod;
    private Bundle mBundle;
    /**
     * Defaults to GET with an empty Bundle, so this constructor never hands openUrl a null bundle.
     */
    public AsyncRequest(String url) {
        this.mUrl = url;
        this.mMethod = Util.Method.get;
        this.mBundle = new Bundle();
    }
    public AsyncRequest(String url, Util.Method method) {
        this.mUrl = url;
        this.mMethod = method;
        this.mBundle = new Bundle();
    }
    public AsyncRequest(String url, Util.Method method, Bundle bundle) {
        this.mUrl = url;
        this.mMethod = method;
        this.mBundle = bundle;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = null;
        try {
            res = Util.openUrl(mUrl, mMethod, mBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
