// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// bitmap rotation helpers.
package com.webcash.sws.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** The bitmap turned clockwise by degrees; 0 (or null bitmap) returns the same bitmap. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Always 0: the only caller (CameraImageHelper) applies the EXIF rotation right after, so no extra turn is wanted. */
    public static int getRotationDegrees(int width, int height) {
        return 0;
    }
}
