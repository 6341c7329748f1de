package com.syvetor.biwho.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON reads that fall back to a default instead of throwing. */
public class AndroidUtils {

    public static int getJsonInt(JSONObject obj, String key, int def) {
        return obj.optInt(key, def);
    }

    public static long getJsonLong(JSONObject obj, String key, long def) {
        return obj.optLong(key, def);
    }

    public static String getJsonString(JSONObject obj, String key, String def) {
        return obj.optString(key, def);
    }

    /** Never null: an empty array when the key is missing or not an array. */
    public static JSONArray getJsonArray(JSONObject obj, String key) {
        JSONArray array = obj.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
