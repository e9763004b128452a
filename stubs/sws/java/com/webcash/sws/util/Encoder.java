// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// Base64 text of a byte array.
package com.webcash.sws.util;

import android.util.Base64;

public final class Encoder {
    private Encoder() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
