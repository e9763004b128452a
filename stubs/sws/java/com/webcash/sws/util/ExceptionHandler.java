// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// logs an exception and shows its message to the user as a Toast.
package com.webcash.sws.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class ExceptionHandler {
    private static final String TAG = "SWS";

    private ExceptionHandler() {
    }

    public static void handle(final Context ctx, final String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
        if (ctx == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
