// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// thin static wrapper around android.util.Log.
package com.webcash.sws.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "SWS";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
