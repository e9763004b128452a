/*
 * Rotates a bitmap by a fixed angle as a Glide bitmap transformation.
 */
package com.welrefen.driving.daily.helper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class RotateTransformation extends BitmapTransformation {
    private float angle = 0f;

    public RotateTransformation(Context context, float angle) {
        super(context);
        this.angle = angle;
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public final String getId() {
        return "rotate" + angle;
    }
}
