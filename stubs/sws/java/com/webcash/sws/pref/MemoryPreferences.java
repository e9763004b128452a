// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// one in-memory key/value store shared by the whole app.
package com.webcash.sws.pref;

import java.util.HashMap;

public class MemoryPreferences {
    public static final HashMap<String, Object> values = new HashMap<String, Object>();

    private static final MemoryPreferences INSTANCE = new MemoryPreferences();

    private MemoryPreferences() {
    }

    public static MemoryPreferences getInstance() {
        return INSTANCE;
    }

    public static void put(String key, Object value) {
        values.put(key, value);
    }

    /** "" when the key is missing or null, otherwise the value as text. */
    public static String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static Object getObject(String key) {
        return values.get(key);
    }
}
