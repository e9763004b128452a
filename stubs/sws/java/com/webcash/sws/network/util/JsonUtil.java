// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// turns a request field map into a JSONObject.
package com.webcash.sws.network.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static Object toJson(HashMap<String, Object> map) throws JSONException {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
