/*
 * Turns a JSON array into a list of its elements as strings via optString; a null array yields an
 * empty list.
 */
package cn.jpush.android.util;

import java.util.ArrayList;

import org.json.JSONArray;

public final class JsonUtils {

    public static ArrayList toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
