/*
 * Reads a JSON string field, giving null when the key is absent or JSON null.
 */
package com.elralor.util;

import org.json.JSONObject;

public class JsonUtil {
    public static String optStringOrNull(JSONObject obj, String key) {
        if (obj.isNull(key)) {
            return null;
        }

        return obj.optString(key, null);
    }
}
