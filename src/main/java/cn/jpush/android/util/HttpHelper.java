/*
 * Reads a URL over HttpURLConnection into memory. download repeats the private get up to the given
 * number of tries, while fetch makes one try and decodes the body as UTF-8. Both report failure as
 * null, which is the condition isFailure tests. Connect timeouts are passed in seconds and read
 * timeouts in milliseconds throughout.
 */
package cn.jpush.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHelper {

    // Downloads the url, trying up to the given number of times; null when every try failed.
    public static byte[] download(String url, int connectTimeoutSeconds, long readTimeoutMillis, int tries) {
        // With tries of 0 or less no request is made and null is returned; failed tries repeat at
        // once with no pause between them.
        for (int i = 0; i < tries; i++) {
            byte[] data = get(url, connectTimeoutSeconds, readTimeoutMillis);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    // One try at the page's text; see isFailure.
    public static String fetch(String url, int connectTimeoutSeconds, long readTimeoutMillis) {
        byte[] data = get(url, connectTimeoutSeconds, readTimeoutMillis);
        try {
            // A failed get stays null instead of being decoded.
            return data == null ? null : new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isFailure(String result) {
        return result == null;
    }

    private static byte[] get(String url, int connectTimeoutSeconds, long readTimeoutMillis) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Seconds become milliseconds here, e.g. 10 gives 10000, while the read timeout is
            // already in milliseconds and is only cast to int.
            conn.setConnectTimeout(connectTimeoutSeconds * 1000);
            conn.setReadTimeout((int) readTimeoutMillis);
            // Any status other than 200 is treated like an I/O error and gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the body in 4 KB chunks until end of stream, holding the whole body in memory.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // Errors collapse into null, so callers cannot tell a timeout from a refused
            // connection.
            return null;
        } finally {
            // Disconnect runs on every path, including the early return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
