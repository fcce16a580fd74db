/*
 * Checks that a string is an absolute http or https URL with a non-empty host.
 */
package cn.jpush.android.message;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {

    // A valid http or https URL.
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URL u = new URL(url);
            return (u.getProtocol().equals("http") || u.getProtocol().equals("https")) && u.getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
