/*
 * Parses a JSON reply holding error_code and data: a positive error_code is stored as the error,
 * otherwise data is read. Null input sets code 1, and a parse failure or a missing field sets code
 * 2.
 */
package com.ralteza.free4u.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    private String mData;
    private int mErrorCode = 0;

    private static final int ERROR_CODE_NULL = 1;
    private static final int ERROR_CODE_JSON = 2;

    public Response(String json) {
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                int errorCode = object.getInt("error_code");
                // Zero or negative codes count as success, so hasError returns false for them.
                if (errorCode > 0) {
                    mErrorCode = errorCode;
                } else {
                    this.mData = object.getString("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mErrorCode = ERROR_CODE_JSON;
            }
        } else {
            mErrorCode = ERROR_CODE_NULL;
        }
    }

    public boolean hasError() {
        return mErrorCode != 0;
    }

    public String getData() {
        return mData;
    }
}
