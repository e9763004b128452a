// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// persistent string settings kept in one private SharedPreferences file.
package com.webcash.sws.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceDelegator {
    private static final String FILE_NAME = "sws_preferences";
    private static PreferenceDelegator instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PreferenceDelegator(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application, so a new application (as each test has) starts empty. */
    public static synchronized PreferenceDelegator getInstance(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null || instance.context != app) {
            instance = new PreferenceDelegator(app);
        }
        return instance;
    }

    /** "" when the key is missing. */
    public String get(String key) {
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
