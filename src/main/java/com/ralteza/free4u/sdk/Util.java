/*
 * Device-id and package lookups plus an MD5 signature helper. generateSig joins a fixed salt with
 * the given values and hashes the result to lowercase hex through md5FromApps.
 */
package com.ralteza.free4u.sdk;

import android.content.Context;
import android.provider.Settings;

import com.dorrara.robo.RoboUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String md5FromApps(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive and %02x pads each byte to two
                // digits, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // the salt first, then the values in the order given
    public static String generateSig(String... values) {
        // Values are joined with no separator, so ("ab", "c") and ("a", "bc") sign the same.
        StringBuilder sb = new StringBuilder(RoboUtil.FREE4U_SIG);
        for (String value : values) {
            // A null value appends the text "null".
            sb.append(value);
        }
        return md5FromApps(sb.toString());
    }
}
