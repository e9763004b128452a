/*
 * Compresses a bitmap to PNG bytes and returns Encoder's string form of them, or null when any
 * step throws, including on a null bitmap.
 */
package com.welrefen.driving.daily.helper.upload;

import android.graphics.Bitmap;

import com.webcash.sws.util.Encoder;

import java.io.ByteArrayOutputStream;

public final class BitmapEncoder {
    public static String encodeBitmap(Bitmap bitmap) {
        String encoded = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // PNG is lossless, so Android ignores the quality value 70.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
            byte[] b = baos.toByteArray();
            encoded = Encoder.encode(b);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encoded;
    }
}
