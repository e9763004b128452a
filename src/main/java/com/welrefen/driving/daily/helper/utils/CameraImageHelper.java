/*
 * Loads a photo from a file Uri into a bitmap and sends the camera app an intent to write a photo
 * to a given Uri. dispatchCapture records the activity and target Uri in static fields and starts
 * the capture with request code 9997. loadResizedBitmap then decodes that file. It shrinks large
 * images, rotates them, and applies the EXIF orientation. When EXIF asks for a turn, it writes the
 * turned image back over the same file.
 */
package com.welrefen.driving.daily.helper.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.webcash.sws.image.BitmapUtil;
import com.webcash.sws.image.ExifUtil;
import com.webcash.sws.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

public final class CameraImageHelper {
    private static Activity captureActivity;
    /**
     * Public and static, so the target Uri set by dispatchCapture can still be read after the
     * camera activity returns.
     */
    public static Uri pendingUri;

    /**
     * Returns null if any step throws, for example an unreadable path or a failed decode. On
     * success, the returned bitmap is never one that this method recycled.
     */
    public static Bitmap loadResizedBitmap(Uri fileUri) {
        try {
            String filePath = fileUri.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap;

            // This first decode reads only the width and height, so the full image is not yet
            // loaded into memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // Both sides are divided by 1024 and the smaller quotient is used. For a 4000x3000
            // image this gives min(3, 2) = 2, which halves each side. Images under 1024 on either
            // side give 0, which the decoder treats as 1, meaning no scaling.
            int sampleSize = Math.min(imageWidth / 1024, imageHeight / 1024);

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPurgeable = true;

            bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
            Logger.info("TEST", "fileUri:" + fileUri);
            Logger.info("TEST", "filePath:" + fileUri.getPath());
            Bitmap rotatedBitmap = BitmapUtil.rotate(bitmap, BitmapUtil.getRotationDegrees(bitmap.getWidth(), bitmap.getHeight()));
            // The original is recycled only when rotate produced a different object, because
            // recycling a bitmap that is also the result would leave the caller with an unusable
            // bitmap.
            if (!bitmap.isRecycled() && bitmap != rotatedBitmap) {
                bitmap.recycle();
            }

            ExifInterface exif = new ExifInterface(fileUri.getPath());
            int exifOrientationValue = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotate = ExifUtil.exifToDegrees(exifOrientationValue);
            Bitmap cacheBitmap = BitmapUtil.rotate(rotatedBitmap, rotate);

            // Rewriting the file makes what is stored on disk match the turned image that is
            // returned. When no EXIF turn is needed, the file is left untouched.
            if (rotate != 0) {
                File fileCacheItem = new File(fileUri.getPath());
                FileOutputStream fos = new FileOutputStream(fileCacheItem);
                cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }

            return cacheBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both arguments are kept in static fields before the intent fires, so a later call replaces
     * the earlier values.
     */
    static void dispatchCapture(Activity activity, Uri uri) {
        CameraImageHelper.captureActivity = activity;
        CameraImageHelper.pendingUri = uri;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
        activity.startActivityForResult(cameraIntent, 9997);
    }
}
