// Stand-in written for this project for the unavailable in-house library com.webcash.sws:
// maps an EXIF orientation tag to a clockwise rotation in degrees.
package com.webcash.sws.image;

import android.media.ExifInterface;

public final class ExifUtil {
    private ExifUtil() {
    }

    public static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
