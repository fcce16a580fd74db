package com.ralteza.free4u.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Runs one HTTP request on an AsyncTask with up to MAX_TRY attempts. It hands the body, or null,
 * to the callback on the main thread.
 */
public class Request {

    /**
     * Milliseconds. It is used as both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;
    private static final int MAX_TRY = 5;
    private static final String TAG = "Request";

    public static enum HttpMethod {
        GET, POST
    }

    public static interface Callback {
        public void onComplete(String response);
    }

    private final String mUrl;
    private final RequestParams mParams;
    private final HttpMethod mMethod;
    private final Callback mCallback;
    private AsyncRequestTask mAsyncRequestTask;

    public Request(String url, RequestParams params, HttpMethod httpMethod, Callback callback) {
        mUrl = url;
        mParams = params;
        mCallback = callback;
        mMethod = httpMethod;
    }

    public static final Request execute(String url, RequestParams params, HttpMethod httpMethod, Callback callback) {
        Request request = new Request(url, params, httpMethod, callback);
        request.execute();
        return request;
    }

    /**
     * GET sends no body, because the caller has already appended the params to the URL. POST
     * writes params as a form-encoded body using the platform default charset.
     */
    private static String openUrl(URL url, String params, HttpMethod method) throws IOException {
        BufferedReader in = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT);
            conn.setConnectTimeout(TIMEOUT);
            if (method == HttpMethod.POST) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();
                BufferedOutputStream out = new BufferedOutputStream(
                        conn.getOutputStream());
                out.write(params.getBytes());
                out.flush();
                out.close();
            }

            // A non-200 status is returned as text rather than thrown. The retry loop therefore
            // repeats only on IOException, never on an error status.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()), 512);
            } else if (conn.getErrorStream() != null) {
                in = new BufferedReader(new InputStreamReader(
                        conn.getErrorStream()), 512);
            } else {
                return ""; // an error status without a body
            }
            char[] buffer = new char[512];
            int read = -1;
            StringBuilder sb = new StringBuilder();
            while ((read = in.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void cancel() {
        if (mAsyncRequestTask != null) {
            mAsyncRequestTask.cancel(true);
        }
    }

    /**
     * Cancels any running task before starting a new one. A cancelled AsyncTask skips
     * onPostExecute, so its callback never fires.
     */
    public void execute() {
        if (mAsyncRequestTask != null) {
            mAsyncRequestTask.cancel(true);
        }
        mAsyncRequestTask = new AsyncRequestTask();
        mAsyncRequestTask.execute();
    }

    public class AsyncRequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            URL url = null;
            String s = mParams.toString();
            try {
                if (mMethod == HttpMethod.GET) {
                    url = new URL(mUrl + "?" + mParams.toString());
                } else { // post
                    url = new URL(mUrl);
                }
            } catch (MalformedURLException e) {
                // A malformed URL gives null at once, with no retries.
                return null;
            }
            if (url != null) {
                // The 2000 ms pause also follows the last failed attempt, so five failures add 10
                // s of sleep on top of the timeouts.
                for (int i=0; i< MAX_TRY; i++) {
                    try {
                        return openUrl(url, s, mMethod);
                    } catch (IOException e) {
                        e.printStackTrace(); // try again
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return null; // cancelled: no more tries
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.v(TAG, "result =" + result);
            if (mCallback != null) {
                mCallback.onComplete(result);
            }
        }

    }
}
