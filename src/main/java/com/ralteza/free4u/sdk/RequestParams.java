/*
 * Collects string parameters in insertion order and renders them as a form-encoded query. Keys and
 * values are URL-encoded as UTF-8 and joined with "=" and "&".
 */
package com.ralteza.free4u.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // Putting a key again replaces its value but keeps the key's original position.
        mParams.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as empty, e.g. key "a" with null gives "a="; a space in a
                // value is encoded as "+".
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
